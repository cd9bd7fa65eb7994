/*
 * Static helpers for logging under one shared tag, writing text or a JPEG bitmap to a file,
 * reading a file back as text, and checking for blank strings. Each file helper opens its own
 * stream, logs any exception at error level, closes the stream in a finally block and reports
 * failure through its return value instead of throwing.
 */
package no.tv2.android.lib.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils {

	public static void log(String logTitle, int logLevel, String logMessage) {
		// Messages below the level enabled for the shared tag are dropped, so nothing is written
		// for them.
		if (Log.isLoggable(Constants.LOG_TAG, logLevel)) {
			Log.println(logLevel, Constants.LOG_TAG, logTitle + " -> " + logMessage);
		}
	}

	public static void log(String logTitle, int logLevel, Exception e) {
		// The full stack trace is rendered into a string so it passes through the same level check
		// and tag as plain messages.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		
		log(logTitle, logLevel, sw.toString());
	}

	public static void logError(String logTitle, String logMessage) {
		log(logTitle, Log.ERROR, logMessage);
	}

	
	
	public static boolean writeTextToFile(String textToWrite, File destination) {
		BufferedOutputStream output = null;
		boolean success = false;
		try {
			output = new BufferedOutputStream(new FileOutputStream(destination));
			output.write(textToWrite.getBytes());
			success = true;
		} catch (Exception e) {
			success = false;
			Utils.log(Utils.class.getSimpleName(), Log.ERROR, e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
		return success;
	}

	public static boolean writeImageToFile(Bitmap bitmapToWrite, File destination){
		BufferedOutputStream output = null;
		boolean success = false;
		try {
			output = new BufferedOutputStream(new FileOutputStream(destination));
			// Quality 100 is the top of JPEG's 0–100 scale; success takes compress's own result,
			// so a false return without an exception still reports failure.
			success = bitmapToWrite.compress(Bitmap.CompressFormat.JPEG, 100, output);
		} catch (Exception e) {
			success = false;
			Utils.log(Utils.class.getSimpleName(), Log.ERROR, e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
		return success;
	}

	/**
	 * The text is read back as written, line breaks included; any read error returns null.
	 */
	public static String readStringFromFile(File sourceFile){
		String result = null;
		BufferedReader input = null;
		StringBuilder buf = new StringBuilder();
		try {
			input = new BufferedReader(new FileReader(sourceFile));
			char[] chunk = new char[4096];
			int n;
			// Reads in 4096-char chunks until read returns -1; n is the count actually filled, so
			// only that many chars are appended.
			while ((n = input.read(chunk)) != -1) {
			  buf.append(chunk, 0, n);
			}
			result = buf.toString();			
		} catch (Exception e) {
			result = null;
			Utils.log(Utils.class.getSimpleName(), Log.ERROR, e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
	
	public static boolean isNotBlank(String str) {
		// Whitespace-only strings count as blank: "  " trims to "", whose length is 0, giving
		// false.
		return (str != null && trimToEmpty(str).length() > 0);
	}

	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}	
}
