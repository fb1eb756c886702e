/*
 * Reads and writes INI-style text through IniData. LoadIniFile clears iniData, then pulls tokens
 * one at a time with GetWord, which skips whitespace and picks a token kind from its first
 * character. A section token sets the current section, a key name sets the current key under it,
 * and each string or number value is appended to that key. Operators and comments are read but
 * ignored, so "k = 1, 2" gives k two values. SaveIniFile walks iniData by index and writes each
 * section, key and value list back in the same syntax.
 */
package com.pelnelio.batteryestimator.iniparser;

public class IniParser 
{
	/**
	 * Carries one token from GetWord: its text and its kind.
	 */
	private class WordInfo
	{
		String word;
		WORD_TYPE type;
	}

	public enum WORD_TYPE
	{
		WT_SECTION,
		WT_KEYNAME,
		WT_OPERATOR_EQUAL,
		WT_OPERATOR_COMMA,
		WT_KEYVALUE_STR,
		WT_KEYVALUE_DEC,
		WT_COMMENT,
		WT_ENDOFFILE,
		WT_ERROR
	}
	
	public static String WHITE_SPACE	= " \t\r\n";
	/**
	 * Characters that may start a number token; IsNumber checks a single character against this
	 * set.
	 */
	public static String NUMBER			= ".+-0123456789";
	public static String OPERATOR		= ",=";
	public static String KEYNAME		= "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";

	/**
	 * Parsed contents; LoadIniFile clears it first, and SaveIniFile writes whatever it holds.
	 */
	public IniData iniData = new IniData();

	public Boolean LoadIniFile( String filename )
	{
		Boolean retVal = true;
		FileReaderUtil file = new FileReaderUtil();
		IniData.KeyValue value;
		WordInfo wordInfo = null;
		iniData.Clear();

		if ( file.Open(filename) )
		{
			// Keys seen before any section header are filed under this empty section name.
			String currentSection = new String();
			String currentKey = new String();
			String word = new String();
			do// parse the file
			{
				// The token text comes back in wordInfo.word; assigning to the word parameter
				// inside GetWord does not change this local.
				wordInfo = GetWord(file, word);
				value = new IniData.KeyValue();

				// process the word
				switch ( wordInfo.type )
				{
				case WT_SECTION:
					iniData.CreateSection(wordInfo.word);
					currentSection = wordInfo.word;
					break;
				case WT_KEYNAME:
					iniData.CreateKey(currentSection, wordInfo.word);
					currentKey = wordInfo.word;
					break;
				case WT_KEYVALUE_STR:
					value.bIsNumber = false;
					value.string = wordInfo.word;
					iniData.AddKeyValue(currentSection, currentKey, value);
					break;
				case WT_KEYVALUE_DEC:
					value.bIsNumber = true;
					if ( wordInfo.word.contains(",") ) {
						wordInfo.word = wordInfo.word.replace( ',',  ' ');
					}
					// A number token runs to the next whitespace, comma or equals sign, so
					// "2.5e-3" parses to 0.0025. Text such as "-" or "1.2.3" is not a number and
					// fails the load like any unrecognised token.
					try {
						value.value = Double.parseDouble(wordInfo.word);
					} catch (NumberFormatException e) {
						wordInfo.type = WORD_TYPE.WT_ERROR;
						retVal = false;
						break;
					}
					iniData.AddKeyValue(currentSection, currentKey, value);
					break;
				// Ends the loop, and the method then reports failure, although whatever was parsed
				// before the error stays in iniData.
				case WT_ERROR:
					retVal = false;
					break;
				default:
					break;
				}

			} while ( (wordInfo.type != WORD_TYPE.WT_ENDOFFILE) && (wordInfo.type != WORD_TYPE.WT_ERROR) );

			file.Close();
		}
		else
		{
			retVal = false;
		}

		// The same message is printed whether the file failed to open or failed to parse.
		if ( !retVal )
		{
			String str = new String("Error: Could not load " + filename + " because there was a parser error.");
			System.out.println(str);
		}

		return retVal;
	}

	public Boolean SaveIniFile( String filename )
	{
		Boolean retVal = false;
		FileWriterUtil file = new FileWriterUtil();
		String sectionName;
		String keyName;
		IniData.KeyValue value;

		if ( file.Open(filename) )
		{
			int numSections = iniData.GetNumSections();
			for ( int i = 0; i < numSections; i++ )
			{
				sectionName = iniData.GetSectionName(i);
				if ( sectionName != null )
				{
					// add the section to the file
					int numKeys = iniData.GetNumKeys(sectionName);
					// Each section is written as its bracketed name and a blank line, followed by
					// one line per key.
					file.AddStrLine(String.valueOf('[') + sectionName + ']');
					file.AddStrLine("");

					for ( int j = 0; j < numKeys; j++ )
					{
						// add the key to the file
						keyName = iniData.GetKeyName(sectionName, j);
						if ( keyName != null )
						{
							file.AddStr(keyName + " = ");
							int numKeyValues = iniData.GetNumKeyValues(sectionName, keyName);

							// add the key value to the file
							for ( int k = 0; k < numKeyValues; k++ )
							{
								value = iniData.GetKeyValue(sectionName, keyName, k);
								if ( value != null )
								{
									if ( value.bIsNumber )
										file.AddDec(value.value);
									else
									{
										// escape quotes so the reader can restore them
										String escaped = value.string.replace("\"", "\\\"");
										file.AddStr("\"" + escaped + "\"");
									}

									// The separator goes only between values, so the last value
									// has no trailing comma; the loader skips comma tokens.
									if ( k < (numKeyValues - 1) )
										file.AddStr(", ");
								}
							}
							file.AddStrLine("\r\n");
						}
					}
				}
			}

			file.Close();
			retVal = true;
		}

		return retVal;
	}

	/**
	 * Returns one token. A 0 character from GetFirstCharacter means end of input and leaves the
	 * type WT_ENDOFFILE. For '[' and '"', the token is the text up to the matching ']' or '"',
	 * without the brackets or quotes.
	 */
	WordInfo GetWord( FileReaderUtil file, String word )
	{
		WORD_TYPE type = WORD_TYPE.WT_ENDOFFILE;
		String retWord = new String();
		WordInfo wordInfo = new WordInfo();

		Character ch = GetFirstCharacter(file);
		if ( ch != 0 )
		{
			if ( ch == '[' )// section
			{
				retWord = GetRestOfWord(file, ']');
				if ( retWord != null )
				{
					type = WORD_TYPE.WT_SECTION;
					word = retWord;
				}
				else
					type = WORD_TYPE.WT_ERROR;
			}
			else if ( ch == '=' )// operator equal
			{
				type = WORD_TYPE.WT_OPERATOR_EQUAL;
				word = ch.toString();
			}
			else if ( ch == ',' )// operator comma
			{
				type = WORD_TYPE.WT_OPERATOR_COMMA;
				word = ch.toString();
			}
			else if ( ch == '"' )// key value string
			{
				retWord = GetRestOfWord(file, '"');
				if ( retWord != null )
				{
					type = WORD_TYPE.WT_KEYVALUE_STR;
					word = retWord;
				}
				else
					type = WORD_TYPE.WT_ERROR;
			}
			else if ( ch == ';' )// comment
			{
				// The rest of the line is taken as the comment text; LoadIniFile does not store
				// it.
				type = WORD_TYPE.WT_COMMENT;
				word = file.GetLine();
				word = word.trim();
			}
			else if ( IsNumber(ch) || (ch == '-') )// key value can be a negative number
			{
				// key value number
				type = WORD_TYPE.WT_KEYVALUE_DEC;

				// A token starting with a digit, '.', '+' or '-' takes characters up to the next
				// whitespace or operator, so "-1.5," yields "-1.5".
				retWord = GetRestOfWord(file);
				word = ch + retWord;
			}
			else if ( IsKeyName(ch) )// key name
			{
				// A key name must start with a letter or underscore, but later characters may be
				// anything other than whitespace or an operator, so "key_2.a" is one name.
				type = WORD_TYPE.WT_KEYNAME;

				retWord = GetRestOfWord(file);
				word = ch + retWord;
			}
			else
			{
				// its an error
				type = WORD_TYPE.WT_ERROR;
			}
		}

		wordInfo.word = word;
		wordInfo.type = type;

		return wordInfo;
	}

	/**
	 * Uses Character.isWhitespace, so any Java whitespace counts, not only the characters in
	 * WHITE_SPACE.
	 */
	Boolean IsWhiteSpace( Character ch )
	{
		Boolean retVal = false;
		if ( Character.isWhitespace(ch) )
			retVal = true;

		return retVal;
	}

	Boolean IsNumber( Character ch )
	{
		Boolean retVal = false;
		if ( NUMBER.contains(ch.toString()) )
			retVal = true;
		
		return retVal;
	}

	Boolean IsOperator( Character ch )
	{
		Boolean retVal = false;
		String str = ch.toString();
		if ( OPERATOR.contains(str) )
			retVal = true;
		
		return retVal;
	}

	Boolean IsKeyName( Character ch )
	{
		Boolean retVal = false;
		String str = ch.toString();
		if ( KEYNAME.contains(str) )
			retVal = true;
		
		return retVal;
	}

	/**
	 * Returns the first character that is not whitespace, or 0 if the input ends first.
	 */
	char GetFirstCharacter( FileReaderUtil file )
	{
		// skip all white space
		Character character = file.GetCh();
		while ( (character != 0) && IsWhiteSpace(character) )
			character = file.GetCh();

		return character;
	}

	/**
	 * Collects characters until lastChar, which is consumed and left out of the result; if the
	 * input ends first, the text read so far is returned.
	 */
	String GetRestOfWord( FileReaderUtil file, char lastChar )
	{
		Character ch;
		// Starts as a non-backslash so the first character can never count as escaped.
		char prevCh = 'A';
		String retWord = new String();

		// read until the last character
		ch = file.GetCh();
		while ( ch != 0 )
		{
			// A quote after a backslash does not end the token: every backslash collected so far
			// is removed and the quote is kept, so the file text a\"b" yields a"b.
			if ( prevCh == '\\' && ch == '"')
			{
				char[] retCharWord = retWord.toCharArray();
				retWord.getChars(0, retWord.length() - 1, retCharWord, 0);
				String newString = new String(retCharWord);
				newString = newString.replace("\\","");
				retWord = newString;
			}
			else
			if ( ch == lastChar )
				break;

			retWord += ch;
			prevCh = ch;
			ch = file.GetCh();
		}

		return retWord;
	}

	/**
	 * Uses PeekCh so the whitespace or operator that stops the word stays unread for the next
	 * GetWord; "x=1" yields "x", then "=", then "1".
	 */
	String GetRestOfWord( FileReaderUtil file )
	{
		Character ch;
		String retWord = new String();

		// read until white space or an operator
		ch = file.PeekCh();
		while ( ch != 0 && !IsWhiteSpace(ch) && !IsOperator(ch) )
		{
			retWord += ch;
			file.GetCh();
			ch = file.PeekCh();
		}

		return retWord;
	}
}
