package com.renvorio.pacs.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class StreamUtil {

	private StreamUtil() {
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		try (in) {
			return in.readAllBytes();
		}
	}

	/**
	 * Copies the rest of the input to the output; neither is closed.
	 */
	public static void copyStreamSimple(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
	}
}
