package com.pelnelio.batteryestimator;

import com.pelnelio.batteryestimator.iniparser.IniData;
import com.pelnelio.batteryestimator.iniparser.IniParser;
import com.pelnelio.batteryestimator.model.DischargeProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds all loaded and user-created discharge profiles in one list. Profile names are kept unique,
 * and read-only profiles cannot be deleted here.
 */
public class DischargeProfileList {
	public enum DISCHARGEPROFILEERROR { 
		ERROR_DISCHARGE_NONE, 
		ERROR_DISCHARGE_V1_LESS_THAN_V2, 
		ERROR_DISCHARGE_INVALID_VOLTAGE, 
		ERROR_DISCHARGE_INVALID_CURRENT, 
		ERROR_DISCHARGE_INVALID_TIME,
		ERROR_DISCHARGE_I1_LESS_THAN_I2,
		ERROR_DISCHARGE_Y_INT_NEGATIVE,
		ERROR_DISCHARGE_TIMESTEP_ZERO,
		ERROR_DISCHARGE_INVALID_LIMIT_VOLTAGE
	};
	
	/**
	 * Files with a higher version are rejected on load, and this value is written into every saved
	 * file.
	 */
	static double BATTERY_ESTIMATOR_VERSION = 1.2; //The current version which allows battery estimator to function properly
	static String READ_ONLY_STRING_MODIFIER = " (Read-only)";
	
	static double V_MAX_METRON = 3.8; //Maximum voltage in Volts for Metron Radio product line
	static double V_MAX = 3.6; //Maximum voltage in Volts
	static double V_MIN = .9; //Minimum voltage in Volts
	static double V_MINVOLTAGE_MAX = 4.0; //Maximum voltage in Volts
	static double V_MINVOLTAGE_MIN = .9; //Minimum voltage in Volts
	/**
	 * 500*1000 = 500,000 uA, which is 500 mA.
	 */
	static double I_MAX = 500*1000; //Max current in uA
	static double I_MIN = 0; //Min current in uA
	/**
	 * The product 36*60*60*1000 = 129,600,000 fits in an int. Only the sleep mode time is checked
	 * against this tighter bound.
	 */
	static double T_SLEEP_MAX = 36*60*60*1000; //Maximum time in sleep mode in msec
	/**
	 * The product 36*60*60*1000*1000 = 129,600,000,000 is past the int limit. The 36L keeps the
	 * multiplication in long so it doesn't wrap before widening to double.
	 */
	static double T_MAX = 36L*60*60*1000*1000; //Maximum time in msec
	static double T_MIN = 0; //Minimum time in msec

	public ArrayList<DischargeProfile> profileList = new ArrayList<DischargeProfile>();
	
	/**
	 * Returns name if it is free, else the first free "name (N)" with N counting from 2. A
	 * trailing " (digits)" is stripped first. name must not be empty, since its last character is
	 * read.
	 */
	String GenerateUniqueName (String name)
	{
		int count = 1;
		String uniqueName;
		char[] charArr = name.toCharArray();
		int length;
		
		//Check if this name already ends with the (N) where N might exceed count requiring parsing and removal of (N)
		if ((charArr[charArr.length - 1] == ')'))
		{
			//Find the ( in the name to see if there is a number with it
			for (int i = charArr.length - 1; i >= 1; i--)
			{
				// The loop stops at 1 so i - 1 stays in range. Only a "(" preceded by a space
				// counts as the start of a suffix.
				if (charArr[i] == '(' && charArr[i - 1] == ' ')
				{
					length = name.length();
					
					String number;
					String strKey = new String("0123456789");
					
					//Checking each character against the digits instead of the chance of integer parsing exceptions.
					//Also adjustment was made to only strip space+number if it is at the end of the filename.
					number = name.substring( i + 1, length - 1 );
					// Empty parentheses, as in "Foo ()", count as not a number and stay part of
					// the name.
					boolean isNumber = !number.isEmpty();
					for (char c : number.toCharArray())
					{
						if (strKey.indexOf(c) == -1)
							isNumber = false;
					}
					if (isNumber)
						name=name.substring(0, i - 1);
					// Only the right-most " (" is examined, whether or not it held a number.
					break;
				}
			}
		}
		
		String newName = new String(name);

		do 
		{
			if (FindProfile(newName) == -1) //No duplicate found, done
			{
				uniqueName = newName;
				return uniqueName;
			}
			else //Duplicate profile was found!
			{
				//So we test the name against name (2), name (3), until no duplicate found
				count++;
				// Built from the stripped base, so with "Foo" and "Foo (2)" present, duplicating
				// "Foo (2)" gives "Foo (3)" rather than "Foo (2) (2)".
				newName = String.format("%s (%d)", name, count);
			}
		} while (count != 0);
		
		return null;
	}
	
	/**
	 * Both bounds are inclusive, so ValidateRange(3.6, 0.9, 3.6) is true. NaN fails both
	 * comparisons and so passes.
	 */
	Boolean ValidateRange (double value, double min, double max)
	{
		Boolean retVal = true;
		if (value > max)
			retVal = false;
		else if (value < min)
			retVal = false;
		return retVal;
	}
	
	int GetLength()
	{
		return profileList.size();
	}

	/**
	 * Appends every non-Version section as a profile, all with the given read-only flag. The file
	 * is skipped if it cannot be read, its version is zero or its version is newer.
	 */
	void LoadProfilesFromFile (String filename, Boolean isReadOnly)
	{
		IniParser parser = new IniParser();
		DischargeProfile profile = null;
		String sectionName;
		double version = 0;
		Boolean valid = true;
		int diffVersion = -1;
		
		if (!parser.LoadIniFile(filename))
		{
			String msg = new String("Error: Could not load " + filename + ".");
			System.out.println(msg);
		}
		else
		{
			//Check for valid file with version section first
			version = parser.iniData.GetKeyValueDec(valid, true, "Version", "BatteryEstimatorVersion", 0);
			// A zero version is taken to mean the key was missing or unreadable, and nothing is
			// loaded.
			if (version == 0.0)
			{
				String msg = new String("Error: Could not load " + filename + " because the version could not be retrieved.");
				System.out.println(msg);
			}
			else //Valid version check
			{
				//Check for a matching or older version
				if (version > BATTERY_ESTIMATOR_VERSION) //Compare to hard coded current version
				{
					String msg = new String("Error: Could not load " + filename + " because the version is invalid " + Double.toString(version));
					System.out.println(msg);
				}
				else //Load profile information
				{
					//Parse file, all other sections except version should be profiles
					for (int i = 0; i < parser.iniData.GetNumSections(); i++)
					{
						sectionName = parser.iniData.GetSectionName(i);
		
						// Exact, case-sensitive match, so only a section named exactly "Version"
						// is skipped.
						if (sectionName != null)
							diffVersion = sectionName.compareTo("Version");
						
						//Found a section other than version, add it!
						if (sectionName != null && diffVersion != 0)
						{
							//Add this profile
							profile = new DischargeProfile();
		
							//Load values from .ini
							valid = true;
							profile.setName(sectionName);
							profile.setIsReadOnly(isReadOnly); //Read-only depends on which that the file was loaded as (files in plugin are read-only)
							profile.setDescription(parser.iniData.GetKeyValueStr(valid, true, sectionName, "Description", 0));
							profile.setV1(parser.iniData.GetKeyValueDec(valid, true, sectionName, "V1", 0));
							profile.setV2(parser.iniData.GetKeyValueDec(valid, true, sectionName, "V2", 0));
							profile.setUseMinVoltageLimit(parser.iniData.GetKeyValueBool(valid, true, sectionName, "UseMinVoltage", 0));
							profile.setMinVoltageLimit(parser.iniData.GetKeyValueDec(valid, true, sectionName, "MinSysVoltage", 0));
							// Each mode key holds three values: index 0 is current at V1, 1 is
							// current at V2, 2 is time. SaveProfilesToFile writes them in that
							// same order.
							profile.setActiveMode1CurrentAtV1(parser.iniData.GetKeyValueDec(valid, true, sectionName, "ActiveMode1", 0));
							profile.setActiveMode1CurrentAtV2(parser.iniData.GetKeyValueDec(valid, true, sectionName, "ActiveMode1", 1));
							profile.setActiveMode1Time(parser.iniData.GetKeyValueDec(valid, true, sectionName, "ActiveMode1", 2));
							profile.setActiveMode2CurrentAtV1(parser.iniData.GetKeyValueDec(valid, true, sectionName, "ActiveMode2", 0));
							profile.setActiveMode2CurrentAtV2(parser.iniData.GetKeyValueDec(valid, true, sectionName, "ActiveMode2", 1));
							profile.setActiveMode2Time(parser.iniData.GetKeyValueDec(valid, true, sectionName, "ActiveMode2", 2));
							profile.setIdleModeCurrentAtV1(parser.iniData.GetKeyValueDec(valid, true, sectionName, "IdleMode", 0));
							profile.setIdleModeCurrentAtV2(parser.iniData.GetKeyValueDec(valid, true, sectionName, "IdleMode", 1));
							profile.setIdleModeTime(parser.iniData.GetKeyValueDec(valid, true, sectionName, "IdleMode", 2));
							profile.setSleepModeCurrentAtV1(parser.iniData.GetKeyValueDec(valid, true, sectionName, "SleepMode", 0));
							profile.setSleepModeCurrentAtV2(parser.iniData.GetKeyValueDec(valid, true, sectionName, "SleepMode", 1));
							profile.setSleepModeTime(parser.iniData.GetKeyValueDec(valid, true, sectionName, "SleepMode", 2));
		
							//Add the profile, duplicates are not allowed!
							if (valid) //Values were all valid
							{
								// The first profile loaded under a name wins. A same-named section
								// later in this file or in a later file is dropped, so load order
								// decides which copy is kept.
								if (FindProfile(profile.getName()) == -1) //Not a duplicate profile
									profileList.add(profile);
								else
								{
									//Debug message to say could not add profile
									String msg = new String("Error: Could not add profile: " + sectionName + " in file: " + filename + " because the profile already exists.");
									System.out.println(msg);
								}
							}
							else
							{
								//Debug message to say could not add profile
								String msg = new String("Error: Could not add profile: " + sectionName + " in file: " + filename + " because some information was invalid.");
								System.out.println(msg);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Writes only profiles whose read-only flag equals isReadOnly, so read-only and user profiles
	 * end up in separate files. Returns whether the file was saved.
	 */
	Boolean SaveProfilesToFile (String directory, String filename, Boolean isReadOnly)
	{
		Boolean retVal = false;
		IniParser parser = new IniParser();
		String sectionName = new String("Version");
		String keyName = new String("BatteryEstimatorVersion");
		IniData.KeyValue value = new IniData.KeyValue();
		
		File newDirectory = new File(directory);
		newDirectory.mkdirs();  //Creates directory if it does not exist	
		
		//Add the Version to the ini
		value.bIsNumber = true;
		value.value = BATTERY_ESTIMATOR_VERSION;
		// Every saved file carries the version key that loading requires to be nonzero.
		parser.iniData.CreateSection(sectionName);
		parser.iniData.CreateKey(sectionName, keyName);
		parser.iniData.AddKeyValue(sectionName, keyName, value);
		
		for(int i = 0; i < this.profileList.size(); i++)
		{
		    if (profileList.get(i).isReadOnly() == isReadOnly) //Check which profiles should be stored in the file
		    {
				Boolean valid = true;
				
				sectionName = new String(this.profileList.get(i).getName());
		
				parser.iniData.CreateSection(sectionName);
		
				keyName = new String("Description");
				parser.iniData.CreateKey(sectionName, keyName);
				parser.iniData.AddKeyValueStr(valid, sectionName, keyName, this.profileList.get(i).getDescription());
		
				keyName = new String("V1");
				parser.iniData.CreateKey(sectionName, keyName);
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getV1());
		
				keyName = new String("V2");
				parser.iniData.CreateKey(sectionName, keyName); 
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getV2());
				
				keyName = new String("UseMinVoltage");
				parser.iniData.CreateKey(sectionName, keyName);
				parser.iniData.AddKeyValueBool(valid, sectionName, keyName, this.profileList.get(i).isUseMinVoltageLimit());
				
				keyName = new String("MinSysVoltage");
				parser.iniData.CreateKey(sectionName, keyName); 
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getMinVoltageLimit());
		
				// Values are appended in the order current at V1, current at V2, time, matching
				// indices 0, 1, 2 read on load.
				keyName = new String("ActiveMode1");
				parser.iniData.CreateKey(sectionName, keyName);
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getActiveMode1CurrentAtV1());
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getActiveMode1CurrentAtV2());
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getActiveMode1Time());
		
				keyName = new String("ActiveMode2");
				parser.iniData.CreateKey(sectionName, keyName);
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getActiveMode2CurrentAtV1());
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getActiveMode2CurrentAtV2());
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getActiveMode2Time());
		
				keyName = new String("IdleMode");
				parser.iniData.CreateKey(sectionName, keyName);
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getIdleModeCurrentAtV1());
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getIdleModeCurrentAtV2());
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getIdleModeTime());
		
				keyName = new String("SleepMode");
				parser.iniData.CreateKey(sectionName, keyName);
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getSleepModeCurrentAtV1());
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getSleepModeCurrentAtV2());
				parser.iniData.AddKeyValueDec(valid, sectionName, keyName, this.profileList.get(i).getSleepModeTime());
		
				if (!valid)
				{
					String msg = new String("Error: Found an invalid key value for profile: " + sectionName + ".");
					System.out.println(msg);
				}
		    }
		}
		// No separator is inserted, so directory must already end with one.
		String filePath = directory + filename;
		if (parser.SaveIniFile(filePath))
			retVal = true;
		
		return retVal;
	}
	
	/**
	 * Copies every field except the name, which the caller must set. index must be in range or
	 * ArrayList.get throws.
	 */
	DischargeProfile SetProfileData(int index)
	{
    	//Populate the profile based on selected index
		DischargeProfile profile = new DischargeProfile();
		DischargeProfile profileItem = this.profileList.get(index);
		
		profile.setActiveMode1CurrentAtV1(profileItem.getActiveMode1CurrentAtV1());
		profile.setActiveMode1CurrentAtV2(profileItem.getActiveMode1CurrentAtV2());
		profile.setActiveMode1Time(profileItem.getActiveMode1Time());

		profile.setActiveMode2CurrentAtV1(profileItem.getActiveMode2CurrentAtV1());
		profile.setActiveMode2CurrentAtV2(profileItem.getActiveMode2CurrentAtV2());
		profile.setActiveMode2Time(profileItem.getActiveMode2Time());
		
		profile.setDescription(profileItem.getDescription());

		profile.setIdleModeCurrentAtV1(profileItem.getIdleModeCurrentAtV1());
		profile.setIdleModeCurrentAtV2(profileItem.getIdleModeCurrentAtV2()); 
		profile.setIdleModeTime(profileItem.getIdleModeTime()); 
		
		profile.setIsReadOnly(profileItem.isReadOnly());
		
		profile.setMinVoltageLimit(profileItem.getMinVoltageLimit());
		profile.setSleepModeCurrentAtV1(profileItem.getSleepModeCurrentAtV1());
		profile.setSleepModeCurrentAtV2(profileItem.getSleepModeCurrentAtV2()); 
		profile.setSleepModeTime(profileItem.getSleepModeTime());
		
		profile.setUseMinVoltageLimit(profileItem.isUseMinVoltageLimit());
		profile.setV1(profileItem.getV1()); 
		profile.setV2(profileItem.getV2());
		
		return profile;
	}
	
	/**
	 * Appends an editable copy of the profile at index under a unique name. Returns false for an
	 * out-of-range index. The copy sits at the end of the list until Sort is called.
	 */
	Boolean DuplicateProfile (int index)
	{
		Boolean retVal = false;
		DischargeProfile profile = null;
		String uniqueName = null;
		
		if (index >= 0 && index < this.profileList.size())
		{
			//Generate a unique name based of the current profile name, used for duplicate!
			uniqueName = GenerateUniqueName(this.profileList.get(index).getName());
			if (uniqueName != null)
			{
				profile = SetProfileData(index); //Set profile data to the same as index that was found so we can add it later
				
				//Set the name to unique name
				profile.setName(uniqueName);
				profile.setIsReadOnly(false); //A new profile that can be deleted
				
				//Add the new profile to the list
		    	this.profileList.add(profile);
		    	retVal = true;
			}
		}
		return retVal;
	}
	
	/**
	 * The defaults pass ValidateDischargeProfile: V1 3.0 > V2 2.2, and ActiveMode1 time 1000 makes
	 * the total time positive. Its equal currents 10000/10000 are not I1 < I2, and the other modes
	 * have zero time, so their current order is not checked.
	 */
	Boolean NewProfile ()
	{
		Boolean retVal = false;
		DischargeProfile profile = new DischargeProfile();
		String uniqueName = null;
		
		//Generate a unique name based of the default "New Profile"
		uniqueName = GenerateUniqueName("New Profile");
		if (uniqueName != null)
		{	
			//Set the name to unique name
			profile.setName(uniqueName);
			profile.setDescription(uniqueName + " description");
			profile.setIsReadOnly(false);
			
			//Set default values for the profile
			profile.setV1(3.0);
			profile.setV2(2.2);
			
			profile.setUseMinVoltageLimit(false);
			profile.setMinVoltageLimit(2.2);
			
			profile.setActiveMode1CurrentAtV1(10000.0);
			profile.setActiveMode1CurrentAtV2(10000.0);
			profile.setActiveMode1Time(1000.0);
	
			profile.setActiveMode2CurrentAtV1(2.0);
			profile.setActiveMode2CurrentAtV2(1.9);
			profile.setActiveMode2Time(0.0);
			
			profile.setIdleModeCurrentAtV1(2.0);
			profile.setIdleModeCurrentAtV2(1.9); 
			profile.setIdleModeTime(0.0); 
		
			profile.setSleepModeCurrentAtV1(0.778);
			profile.setSleepModeCurrentAtV2(0.634); 
			profile.setSleepModeTime(0.0);
			
			//Add the new profile to the list
	    	this.profileList.add(profile);
	    	retVal = true;
		}
		return retVal;
	}
	
	/**
	 * Returns false for an out-of-range index or a read-only profile. After a removal, later
	 * profiles shift down by one index.
	 */
	Boolean DeleteProfile (int index)
	{
		Boolean retVal = false;
		
		if (index >= 0 && index < profileList.size())
		{
			if (this.profileList.get(index).isReadOnly() == false) // Allow deletion on user profiles, do not allow deletion on read-only profiles
			{
				this.profileList.remove(index);
				retVal = true;
			}
		} 
		return retVal;
	}
	
	/**
	 * Returns only the first failing check, in the order below. An out-of-range index returns
	 * ERROR_DISCHARGE_NONE. The minimum voltage limit is checked only when enabled. V1 must be
	 * strictly above V2, and I1 < I2 is checked only for modes with nonzero time.
	 */
	DISCHARGEPROFILEERROR ValidateDischargeProfile (int index)
	{
		DISCHARGEPROFILEERROR retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_NONE; //Initialize to profile is valid case
		double totalTime;
		// The F96x case raises this bound for V1 and V2 only; the minimum voltage limit keeps its
		// own range.
		double maxVoltage = V_MAX;
		
		if (index >= 0 && index < this.profileList.size()) //Index is within valid range in list
		{
			// Checked last, after each time is known to be non-negative, so it is zero only when
			// every mode time is zero.
			totalTime = this.profileList.get(index).getActiveMode1Time() + 
						this.profileList.get(index).getActiveMode2Time() + 
						this.profileList.get(index).getIdleModeTime() +
						this.profileList.get(index).getSleepModeTime();
			
			// Matches the substring anywhere in the name, case-sensitively.
			if (this.profileList.get(index).getName().contains("F96x")) //Adjusts vmax for Metron Profiles
				maxVoltage = V_MAX_METRON;

			if (this.ValidateRange(this.profileList.get(index).getV1(), V_MIN, maxVoltage) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_VOLTAGE;
			else if (this.ValidateRange(this.profileList.get(index).getV2(), V_MIN, maxVoltage) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_VOLTAGE;
			else if (this.profileList.get(index).isUseMinVoltageLimit() && this.ValidateRange(this.profileList.get(index).getMinVoltageLimit(), V_MINVOLTAGE_MIN, V_MINVOLTAGE_MAX) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_LIMIT_VOLTAGE;
			else if (this.ValidateRange(this.profileList.get(index).getActiveMode1CurrentAtV1(), I_MIN, I_MAX) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_CURRENT;
			else if (this.ValidateRange(this.profileList.get(index).getActiveMode1CurrentAtV2(), I_MIN, I_MAX) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_CURRENT;
			else if (this.ValidateRange(this.profileList.get(index).getActiveMode2CurrentAtV1(), I_MIN, I_MAX) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_CURRENT;
			else if (this.ValidateRange(this.profileList.get(index).getActiveMode2CurrentAtV2(), I_MIN, I_MAX) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_CURRENT;
			else if (this.ValidateRange(this.profileList.get(index).getIdleModeCurrentAtV1(), I_MIN, I_MAX) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_CURRENT;
			else if (this.ValidateRange(this.profileList.get(index).getIdleModeCurrentAtV2(), I_MIN, I_MAX) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_CURRENT;
			else if (this.ValidateRange(this.profileList.get(index).getSleepModeCurrentAtV1(), I_MIN, I_MAX) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_CURRENT;
			else if (this.ValidateRange(this.profileList.get(index).getSleepModeCurrentAtV2(), I_MIN, I_MAX) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_CURRENT;
			else if (this.ValidateRange(this.profileList.get(index).getActiveMode1Time(), T_MIN, T_MAX) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_TIME;
			else if (this.ValidateRange(this.profileList.get(index).getActiveMode2Time(), T_MIN, T_MAX) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_TIME;
			else if (this.ValidateRange(this.profileList.get(index).getIdleModeTime(), T_MIN, T_MAX) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_TIME;
			else if (this.ValidateRange(this.profileList.get(index).getSleepModeTime(), T_MIN, T_SLEEP_MAX) == false)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_INVALID_TIME;
			else if (this.profileList.get(index).getV1() <= this.profileList.get(index).getV2())
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_V1_LESS_THAN_V2;
			else if (this.profileList.get(index).getActiveMode1Time() != 0 && (this.profileList.get(index).getActiveMode1CurrentAtV1() < this.profileList.get(index).getActiveMode1CurrentAtV2()))
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_I1_LESS_THAN_I2;
			else if (this.profileList.get(index).getActiveMode2Time() != 0 && (this.profileList.get(index).getActiveMode2CurrentAtV1() < this.profileList.get(index).getActiveMode2CurrentAtV2()))
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_I1_LESS_THAN_I2;
			else if (this.profileList.get(index).getIdleModeTime() != 0 && (this.profileList.get(index).getIdleModeCurrentAtV1() < this.profileList.get(index).getIdleModeCurrentAtV2()))
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_I1_LESS_THAN_I2;
			else if (this.profileList.get(index).getSleepModeTime() != 0 && (this.profileList.get(index).getSleepModeCurrentAtV1() < this.profileList.get(index).getSleepModeCurrentAtV2()))
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_I1_LESS_THAN_I2;
			else if (totalTime <= 0.0)
				retVal = DISCHARGEPROFILEERROR.ERROR_DISCHARGE_TIMESTEP_ZERO;
		}
		return retVal;
	}
	
	/**
	 * Exact, case-sensitive match; returns the first matching index.
	 */
	int FindProfile (String name)
	{
		int retVal = -1; //-1 means that no match was found

		for (int i = 0; i < this.profileList.size(); i++)
		{
			if (this.profileList.get(i).getName().equals(name))
			{
				retVal = i; //Profile was found
				break;
			}
		}

		return retVal;
	}
	
	/**
	 * Reorders the list in place, so indices taken before the call may point at other profiles
	 * afterward.
	 */
	void Sort()
	{
		Collections.sort(this.profileList, DischargeProfile.COMPARE_BY_NAME);
	}
	
}
