/*
 * Collects text in a memory buffer and writes all of it to the file set up by Open when Close is
 * called. Line methods end each line with "\r\n", and numbers are written with Double.toString.
 * Open creates the file if it is missing; nothing reaches the disk before Close.
 */
package com.pelnelio.batteryestimator.iniparser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileWriterUtil {

	private RandomAccessFile fileAccess;
	private String str = new String();
	private StringBuffer buffer = new StringBuffer();

	public void AddStrLine(String str) {
		buffer.append(str);
		buffer.append("\r\n");
	}

	public void AddStr(String str) {
		buffer.append(str);
	}

	public void AddDec(double value) {
		// Double.toString text, e.g. 2 becomes "2.0" and 0.1 becomes "0.1".
		buffer.append(Double.toString(value));
	}

	public void Close() {
		try {
			str = buffer.toString();
			if (fileAccess != null) {
				// Writes from position 0 because the file was just opened; writeBytes keeps only
				// the low byte of each char.
				fileAccess.writeBytes(str);
				//drop leftover content of a previously longer file
				fileAccess.setLength(str.length());
			}
		} catch (IOException e) {
			System.err.format("IOException: %s%n", e);
		}

		try {
			if (fileAccess != null)
				fileAccess.close();
		} catch (IOException x) {
			System.err.format("IOException: %s%n", x);
		}

	}

	public boolean Open(String filename) {
		try {
			File file = new File(filename);

			// if file doesn't exists, then create it
			if (!file.exists()) {
				Boolean created = file.createNewFile();
				if (!created)
					return false;
			}

			// Mode "rw" opens without truncating, which is why Close sets the length after
			// writing.
			fileAccess = new RandomAccessFile(file, "rw");
			if (fileAccess == null)
				return false;

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Same text as AddDec, at full Double.toString precision.
	 */
	public void AddDec3(double value) {
		buffer.append(Double.toString(value));
	}

	public void AddDec3Line(double value) {
		buffer.append(Double.toString(value));
		buffer.append("\r\n");
	}
}
