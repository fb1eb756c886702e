/*
 * Holds INI content in memory: named sections, each holding named keys, each holding an ordered
 * list of values that are numbers or strings. Content is built with CreateSection, then CreateKey,
 * then the AddKeyValue methods, and read back through counts, names by index and typed getters.
 * Adders take and return a continue flag, so a chain of adds stops at the first failure. Getters
 * return a default when bValid is false and bStopOnInvalid is true. Booleans and colours are
 * stored as numbers. Both maps are HashMaps, so names fetched by index come in hash order, not
 * insertion order.
 */
package com.pelnelio.batteryestimator.iniparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class IniData {
	public static class KeyValue {
		/**
		 * Chooses which field holds the data: value when true, string when false.
		 */
		public Boolean bIsNumber;
		public String string;
		public double value;
	}
	
	public static class Key {
		ArrayList<IniData.KeyValue> values;
	}

	/**
	 * keys stays null until the section's first CreateKey. Likewise, a Key's values stays null
	 * until its first AddKeyValue. The lookups below count either as empty.
	 */
	public static class Section {
		Map<String, IniData.Key> keys;
	}

	/**
	 * Iteration order over this map is what GetSectionName's indices count through.
	 */
	public Map<String, IniData.Section> sections = new HashMap<String, IniData.Section>();
	
	void Clear() {
		sections.clear();
	}

	public int GetNumSections()
	{
		return sections.size();
	}
	
	int GetNumKeys(String sectionName)
	{
		int retVal = 0;
		if (SectionExists(sectionName) && sections.get(sectionName).keys != null){
			retVal = sections.get(sectionName).keys.size();
		}
		return retVal;
	}
	
	public int GetNumKeyValues(String sectionName, String keyName)
	{
		int retVal = 0;
		// The values list is null until the key's first AddKeyValue, and that counts as zero
		// values.
		if (KeyExists(sectionName, keyName) &&
				sections.get(sectionName).keys != null &&
				sections.get(sectionName).keys.get(keyName).values != null){
			
			retVal = sections.get(sectionName).keys.get(keyName).values.size();
		}
		return retVal;
	}
	
	/**
	 * Walks the entries up to the requested position, so each call costs time proportional to the
	 * index; an index of at least the section count returns null.
	 */
	public String GetSectionName(int whichSection){
		Iterator< Map.Entry<String, Section> > iter = sections.entrySet().iterator();
		if (whichSection < GetNumSections()){
			int i=0;
			while (iter.hasNext()) {
				if (i == whichSection){
					Map.Entry<String, Section> pairs = iter.next();
					return pairs.getKey();
				}
				iter.next();
				i++;
			}
		}
		else
			return null;
		return null;
	}
	
	String GetKeyName(String sectionName, int whichKey){
		// A missing section, or one with no keys yet, gives 0 here.
		int numKeys = GetNumKeys(sectionName);
		// A missing section, or one without keys, has no key names.
		if (numKeys == 0)
			return null;

		Section localSection = sections.get(sectionName);
		Iterator< Map.Entry<String, Key> > iter = localSection.keys.entrySet().iterator();
		
		if (whichKey < numKeys) {
			int i=0;
			while (iter.hasNext()) {
				if (i == whichKey){
					Map.Entry<String, Key> pairs = iter.next();
					return pairs.getKey();
				}
				iter.next();
				i++;
			}
		}
		else
			return null;
		return null;
	}

	KeyValue GetKeyValue(String sectionName, String keyName, int whichValue){
		// A missing section, key or values list counts as zero values, so any index from 0 up
		// returns null for it.
		if (whichValue < GetNumKeyValues(sectionName, keyName) && sections.get(sectionName).keys != null) {
			return sections.get(sectionName).keys.get(keyName).values.get(whichValue);
		}
		return null;
	}
	
	public String GetKeyValueStr(Boolean bValid, Boolean bStopOnInvalid, String sectionName, String keyName, int whichValue){
		// The value is read unless bValid is false and bStopOnInvalid is true; e.g. (false, false)
		// still reads and (false, true) returns null.
		if (bValid || ! bStopOnInvalid ) {
			KeyValue value = GetKeyValue(sectionName, keyName, whichValue);
			// A number-typed value gives null from the string getter.
			if (value != null && ! value.bIsNumber) {
				return value.string;
			}
			else
				return null;
		}
		return null;
	}
	
	public double GetKeyValueDec(Boolean bValid, Boolean bStopOnInvalid, String sectionName, String keyName, int whichValue){
		if (bValid || ! bStopOnInvalid ){
			KeyValue value = GetKeyValue(sectionName, keyName, whichValue);
			if (value != null && value.bIsNumber) {
				return value.value;
			}
			else
				return -1;
		}
		return -1;
	}
	
	public Boolean GetKeyValueBool(Boolean bValid, Boolean bStopOnInvalid, String sectionName, String keyName, int whichValue){
		if (bValid || ! bStopOnInvalid ){
			KeyValue value = GetKeyValue(sectionName, keyName, whichValue);
			if (value != null && value.bIsNumber) {
				// Any nonzero number reads as true, e.g. 0.5.
				if (value.value != 0)
					return true;
				else
					return false;
			}
			else
				return false;
		}
		return false;
	}
	
	public Color GetKeyValueRGB(Boolean bValid, Boolean bStopOnInvalid, String sectionName, String keyName){
		if (bValid || ! bStopOnInvalid ){
			KeyValue value1 = GetKeyValue(sectionName, keyName, 0);
			KeyValue value2 = GetKeyValue(sectionName, keyName, 1);
			KeyValue value3 = GetKeyValue(sectionName, keyName, 2);
			
			if (value1 != null && value2 != null && value3 != null &&
					value1.bIsNumber && value2.bIsNumber && value3.bIsNumber) {
				// The caller owns the returned Color, which holds a system resource until it is
				// disposed.
				Display display = Display.getCurrent();
				// Components are truncated, e.g. 128.7 becomes 128.
				Color color = new Color (display, (int)value1.value, (int)value2.value, (int)value3.value);
				
				return color;
			}
			else
				return null;
		}
		return null;
	}
	
	public void CreateSection(String sectionName){
		Section emptySection = new Section();

		// Replaces any section of the same name, dropping its keys.
		sections.put(sectionName, emptySection);
	}
	
	public Boolean CreateKey(String sectionName, String keyName){
		Boolean retVal = false;
		if (SectionExists(sectionName)) {
			IniData.Key emptyKey = new IniData.Key();
			if (sections.get(sectionName).keys == null)
				sections.get(sectionName).keys = new HashMap<String, IniData.Key>();
			// Replaces any key of the same name, dropping its values.
			sections.get(sectionName).keys.put(keyName, emptyKey);
			retVal = true;
		}
		return retVal;
	}
	
	public Boolean AddKeyValue(String sectionName, String keyName, KeyValue value){
		Boolean retVal = false;
		// Fails when the section or key has not been created yet.
		if (KeyExists(sectionName, keyName)){
			if (sections.get(sectionName).keys.get(keyName).values == null)
				sections.get(sectionName).keys.get(keyName).values = new ArrayList<IniData.KeyValue>();
			sections.get(sectionName).keys.get(keyName).values.add(value);
			retVal = true;
		}
		return retVal;
	}
	
	public Boolean AddKeyValueStr(Boolean bContinue, String sectionName, String keyName, String keyValueStr){
		// With bContinue false nothing is added and false is passed on, so one failure skips the
		// rest of a chain.
		if (bContinue) {
			KeyValue value = new KeyValue();
			value.bIsNumber = false;
			value.string = keyValueStr;
			if (!AddKeyValue(sectionName, keyName, value)) {
				bContinue = false;
			}
		}
		return bContinue;
	}
	
	public Boolean AddKeyValueDec(Boolean bContinue, String sectionName, String keyName, double keyValueDec){
		if (bContinue) {
			KeyValue value = new KeyValue();
			value.bIsNumber = true;
			value.value = keyValueDec;
			if (!AddKeyValue(sectionName, keyName, value)) {
				bContinue = false;
			}
		}
		return bContinue;
	}
	
	public Boolean AddKeyValueBool(Boolean bContinue, String sectionName, String keyName, Boolean keyValueBool){
		if (bContinue) {
			KeyValue value = new KeyValue();
			value.bIsNumber = true;
			// Stored as 1.0 or 0.0, which GetKeyValueBool reads back as nonzero or zero.
			if (keyValueBool)
				value.value = 1.0;
			else
				value.value = 0.0;
			if (!AddKeyValue(sectionName, keyName, value)) {
				bContinue = false;
			}
		}
		return bContinue;
	}
	
	public Boolean AddKeyValueRGB(Boolean bContinue, String sectionName, String keyName, Color keyValueRGB){
		// An unset colour (null) adds no values, so it reads back as unset.
		if (bContinue && keyValueRGB != null) {
			KeyValue redValue = new KeyValue();
			redValue.bIsNumber = true;
			redValue.value = keyValueRGB.getRed();
			KeyValue greenValue = new KeyValue();
			greenValue.bIsNumber = true;
			greenValue.value = keyValueRGB.getGreen();
			KeyValue blueValue = new KeyValue();
			blueValue.bIsNumber = true;
			blueValue.value = keyValueRGB.getBlue();
			
			// Values are appended after any already on the key, so GetKeyValueRGB reads this
			// colour only when the key started empty; it reads indices 0 to 2.
			if (!AddKeyValue(sectionName, keyName, redValue) || !AddKeyValue(sectionName, keyName, greenValue)
					|| !AddKeyValue(sectionName, keyName, blueValue)) {
				bContinue = false;
			}
		}
		return bContinue;
	}

	Boolean SectionExists(String sectionName) {
		Boolean retVal = false;

		if (sections == null)
			return retVal;

		if (sections.containsKey(sectionName))
			return true;
		else
			return retVal;
	}

	Boolean KeyExists(String sectionName, String keyName) {
		Boolean retVal = false;

		if (SectionExists(sectionName)) {
			if (sections.get(sectionName).keys != null && sections.get(sectionName).keys.containsKey(keyName))
				retVal = true;
		}
		return retVal;
	}
	
	Boolean KeyValueExists(String sectionName, String keyName, int whichValue) {
		Boolean retVal = false;

		if (KeyExists(sectionName, keyName)) {
			// A value index counts from 0 up to one less than the key's value count.
			if (whichValue < GetNumKeyValues(sectionName, keyName))
				return true;
		}
		return retVal;
	}

}
