package com.pelnelio.batteryestimator;

import com.pelnelio.batteryestimator.iniparser.FileReaderUtil;
import com.pelnelio.batteryestimator.iniparser.IniParser;
import com.pelnelio.batteryestimator.simulationengine.SimEngine;

import java.util.ArrayList;

/**
 * Holds the battery types read from the .ini files of the battery type directory. Every section
 * other than Version is one battery type, named by the section.
 */
public class BatteryTypeList {
	public enum BATTERYERRORTYPE {
		ERROR_BATTERY_NONE,
		ERROR_BATTERY_VOLTAGE_TOO_HIGH,
		ERROR_BATTERY_VOLTAGE_TOO_LOW
	};

	static double V_MIN = 0.0; //Minimum average voltage in Volts

	public static class BatteryType {
		public String typeName;
		public String bitmapPath;
		/**
		 * Coefficients 0 to 6 of the capacity polynomial, in mAh, of the average current in mA.
		 */
		public double[] capacity = new double[7];
		/**
		 * Voltage curve: capacity as a 0-to-1 fraction of the full capacity, and volts of one cell.
		 */
		public ArrayList<SimEngine.VoltagePoint> voltagePoints = new ArrayList<SimEngine.VoltagePoint>();
		public double averageVoltage;
		public double selfDischargeCurrent; //uA
		public Boolean useMaxLife;
		public double maxLifeYears;
	}

	public ArrayList<BatteryType> batteryList = new ArrayList<BatteryType>();

	int GetLength()
	{
		return batteryList.size();
	}

	/**
	 * Loads every .ini file found in the directory.
	 */
	void AddBatteryTypesFromDirectory(String directory)
	{
		ArrayList<String> files = new FileReaderUtil().FindFiles(directory, "*.ini");
		for (int i = 0; i < files.size(); i++)
		{
			LoadBatteryTypesFromFile(files.get(i));
		}
	}

	/**
	 * Appends every non-Version section as a battery type. The file is skipped if it cannot be
	 * read, its version is zero or its version is newer, as for discharge profiles.
	 */
	void LoadBatteryTypesFromFile(String filename)
	{
		IniParser parser = new IniParser();
		Boolean valid = true;

		if (!parser.LoadIniFile(filename))
		{
			System.out.println("Error: Could not load " + filename + ".");
			return;
		}
		double version = parser.iniData.GetKeyValueDec(valid, true, "Version", "BatteryEstimatorVersion", 0);
		if (version == 0.0 || version > DischargeProfileList.BATTERY_ESTIMATOR_VERSION)
		{
			System.out.println("Error: Could not load " + filename + " because the version is invalid " + Double.toString(version));
			return;
		}
		for (int i = 0; i < parser.iniData.GetNumSections(); i++)
		{
			String sectionName = parser.iniData.GetSectionName(i);
			if (sectionName == null || sectionName.equals("Version"))
				continue;

			BatteryType battery = new BatteryType();
			battery.typeName = sectionName;
			battery.bitmapPath = parser.iniData.GetKeyValueStr(valid, true, sectionName, "Image", 0);
			for (int j = 0; j < battery.capacity.length; j++)
				battery.capacity[j] = parser.iniData.GetKeyValueDec(valid, true, sectionName, "CapacityPoly", j);
			// The curve is stored as capacity, volts pairs.
			int numValues = parser.iniData.GetNumKeyValues(sectionName, "VoltageCurve");
			for (int j = 0; j + 1 < numValues; j += 2)
			{
				SimEngine.VoltagePoint point = new SimEngine.VoltagePoint();
				point.capacity = parser.iniData.GetKeyValueDec(valid, true, sectionName, "VoltageCurve", j);
				point.voltage = parser.iniData.GetKeyValueDec(valid, true, sectionName, "VoltageCurve", j + 1);
				battery.voltagePoints.add(point);
			}
			battery.averageVoltage = parser.iniData.GetKeyValueDec(valid, true, sectionName, "AverageVoltage", 0);
			battery.selfDischargeCurrent = parser.iniData.GetKeyValueDec(valid, true, sectionName, "SelfDischargeCurrent", 0);
			battery.useMaxLife = parser.iniData.GetKeyValueBool(valid, true, sectionName, "UseMaxLife", 0);
			battery.maxLifeYears = parser.iniData.GetKeyValueDec(valid, true, sectionName, "MaxLifeYears", 0);
			batteryList.add(battery);
		}
	}

	/**
	 * Checks the average voltage against 0 to 3.6 V, or 0 to 3.8 V for an F96x profile. An
	 * out-of-range index returns ERROR_BATTERY_NONE.
	 */
	BATTERYERRORTYPE ValidateBatteryType(int index, boolean metronProfile)
	{
		BATTERYERRORTYPE retVal = BATTERYERRORTYPE.ERROR_BATTERY_NONE;
		double maxVoltage = metronProfile ? DischargeProfileList.V_MAX_METRON : DischargeProfileList.V_MAX;

		if (index >= 0 && index < batteryList.size())
		{
			if (batteryList.get(index).averageVoltage > maxVoltage)
				retVal = BATTERYERRORTYPE.ERROR_BATTERY_VOLTAGE_TOO_HIGH;
			else if (batteryList.get(index).averageVoltage < V_MIN)
				retVal = BATTERYERRORTYPE.ERROR_BATTERY_VOLTAGE_TOO_LOW;
		}
		return retVal;
	}
}
