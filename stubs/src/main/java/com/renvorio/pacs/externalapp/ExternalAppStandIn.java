/*
 * Stand-in for an external application that the viewer hands images to (a program of another
 * maker, e.g. a 3D or reporting workstation, that can't be had): the viewer starts it with the
 * folder of the exported images as its last argument. It lists the files of each folder it is
 * given and then works for ten seconds, so that the viewer sees it running meanwhile.
 */
package com.renvorio.pacs.externalapp;

import java.io.File;
import java.util.Arrays;

public class ExternalAppStandIn {

	public static void main(String[] args) throws InterruptedException {
		for (String arg : args) {
			File[] files = new File(arg).listFiles();
			if (files == null) {
				System.out.println("ExternalAppStandIn: no folder " + arg);
				continue;
			}
			Arrays.sort(files);
			System.out.println("ExternalAppStandIn: " + files.length + " files in " + arg);
			for (File file : files) {
				System.out.println("  " + file.getName());
			}
		}
		Thread.sleep(10000);
	}
}
