/*
 * Reads a file through a RandomAccessFile: Open must succeed first, then GetLine, GetCh and PeekCh
 * read from the current position, and Close releases the file. I/O errors are printed rather than
 * thrown, and the readers report them as null or '\0'. FindFiles separately lists the .ini files
 * in a directory.
 */
package com.pelnelio.batteryestimator.iniparser;

import java.io.EOFException;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class FileReaderUtil {
	
	public class IniFilenameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			// Case-insensitive suffix match; e.g. "Cells.INI" is accepted and "cells.ini.bak" is
			// not.
			if (name != null && name.toLowerCase().endsWith(".ini")) return true;
			else return false;
		}
	}

	/**
	 * Each instance reads its own open file.
	 */
	RandomAccessFile fileAccess;
	
	public FileReaderUtil()
	{
	}
	
	//Open
	public Boolean Open(String filename)
	{
		File file = new File(filename);

		// A missing file returns false without trying to open it.
		if (file.exists()){
			try {
				fileAccess = new RandomAccessFile(filename,"r");
				if (fileAccess != null)
					return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	//Close
	public void Close()
	{
		try {
			if (fileAccess != null)
				fileAccess.close();
		} catch (IOException x) {
			System.err.format("IOException: %s%n", x);
		}
	}
	
	//GetLine
	public String GetLine()
	{
		String line = null;
		try {
			// Returns null at end of file or when no file is open; RandomAccessFile.readLine turns
			// each byte into one char.
			if (fileAccess != null)
				line = fileAccess.readLine();

		} catch (IOException x) {
			System.err.format("IOException: %s%n", x);
		}
		return line;
	}
	
	//GetCh
	Character GetCh()
	{
		Character ch = '\0';
		byte b = 0;
		try {
			if (fileAccess != null) {
				b = fileAccess.readByte();
				// The cast sign-extends, so bytes 0x80 to 0xFF become chars from U+FF80 upward.
				ch = (char) b;
			}
		} catch (EOFException e) {
			// '\0' is the end-of-file marker, so callers cannot tell it apart from a real zero
			// byte.
			ch = '\0';
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ch;
	}
	
	//PeekCh
	Character PeekCh()
	{
		long filePos = 0;
		Character character = '\0';
		
		try {
			if (fileAccess != null)
				filePos = fileAccess.getFilePointer();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		character = GetCh();
		// At end of file nothing was consumed, so only a real read needs the position restored.
		if (character != '\0')
		{
			//there are characters left to read
			//move file position back to original
			try {
				fileAccess.seek(filePos);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return character;
	}
	
	double ToDouble(String valueStr){
		// Throws NumberFormatException on text that is not a number.
		return Double.parseDouble(valueStr);
	}

	//-----------------------------------------------------------
	//Find Files
	//Wildcards won't work
	public ArrayList<String> FindFiles(String path, String filter) {

		ArrayList<String> files = new ArrayList<String>();
		// An empty path means the current directory.
		if (path.length() == 0) {
			path = ".\\";
		}

		IniFilenameFilter filterIni = new IniFilenameFilter();
		File directoryPath = new File(path);
		File[] listOfFiles = directoryPath.listFiles(filterIni);
		//null when the path is not a readable directory
		if (listOfFiles == null) {
			return files;
		}
		
		for (int i=0; i < listOfFiles.length; i++){
			// Each entry is the directory path joined with the file name, e.g. "profiles\a.ini"
			// for path "profiles".
			files.add(listOfFiles[i].toString());
		}
		return files;
	}

}
