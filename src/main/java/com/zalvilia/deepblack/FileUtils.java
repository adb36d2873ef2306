/*
 * Copies one file to another by streaming it in 8 KB chunks, and reports the outcome as a boolean
 * instead of throwing.
 */
package com.zalvilia.deepblack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Copies a file; with overwrite false an existing target is left as it is.
	 */
	public static boolean copyFile(String from, String to, boolean overwrite) {
		// This check runs before anything is opened, so an existing target gives false without the
		// source being read.
		if (!overwrite && new File(to).exists()) return false;
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			// Any I/O failure, including a missing source, gives false, and a target that was
			// already opened may be left empty or partly written.
			return false;
		}
	}
}
