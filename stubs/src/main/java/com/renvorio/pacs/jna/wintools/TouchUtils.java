/*
 * Stand-in for the viewer's Windows tools over JNA (a Windows-only native library): the query
 * whether the monitor takes touch input. Java has no such query, so no touch input is reported.
 */
package com.renvorio.pacs.jna.wintools;

public class TouchUtils {

	public static boolean supportsTouchInput() {
		return false;
	}
}
