/*
 * Loads the battery type directory from the resources and checks the number of types, that each
 * passes validation, and the parsed fields of one type. It then edits a loaded average voltage to
 * check both error results of ValidateBatteryType. The path is relative, so the tests need the
 * project directory as working directory.
 */
package com.pelnelio.batteryestimator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.pelnelio.batteryestimator.BatteryTypeList.BATTERYERRORTYPE;
import com.pelnelio.batteryestimator.BatteryTypeList.BatteryType;

public class BatteryTypeListTest {
	static final String BATTERY_TYPES = "src/main/resources/batterytypes";

	/**
	 * Searches linearly by typeName and throws instead of returning -1, so a missing type fails
	 * the test with its name.
	 */
	static int find(BatteryTypeList list, String name) {
		for (int i = 0; i < list.GetLength(); i++)
			if (list.batteryList.get(i).typeName.equals(name))
				return i;
		throw new AssertionError(name + " not loaded");
	}

	@Test
	public void shippedTypesLoadWithTheirCurvesAndLimits() {
		BatteryTypeList list = new BatteryTypeList();
		list.AddBatteryTypesFromDirectory(BATTERY_TYPES);
		assertEquals(3, list.GetLength());
		for (int i = 0; i < list.GetLength(); i++)
			assertEquals(BATTERYERRORTYPE.ERROR_BATTERY_NONE, list.ValidateBatteryType(i, false));

		BatteryType lithium = list.batteryList.get(find(list, "AA Lithium"));
		assertEquals("aa_lithium.bmp", lithium.bitmapPath);
		// Index 0 is the constant term of the capacity polynomial and index 1 the coefficient of
		// the average current in mA.
		assertEquals(3400.0, lithium.capacity[0], 0.0);
		assertEquals(-2.0, lithium.capacity[1], 0.0);
		assertEquals(5, lithium.voltagePoints.size());
		// Index 4 is the fifth capacity, volts pair, read in file order.
		assertEquals(1.0, lithium.voltagePoints.get(4).capacity, 0.0);
		assertEquals(1.75, lithium.voltagePoints.get(4).voltage, 0.0);
		assertTrue(lithium.useMaxLife);
		assertEquals(10.0, lithium.maxLifeYears, 0.0);
	}

	@Test
	public void averageVoltageOutsideTheRangeIsRefused() {
		BatteryTypeList list = new BatteryTypeList();
		list.AddBatteryTypesFromDirectory(BATTERY_TYPES);
		// At 3.7 V the standard limit is exceeded but the F96x limit is not, so the result depends
		// only on the boolean flag.
		list.batteryList.get(0).averageVoltage = 3.7;
		assertEquals(BATTERYERRORTYPE.ERROR_BATTERY_VOLTAGE_TOO_HIGH, list.ValidateBatteryType(0, false));
		assertEquals(BATTERYERRORTYPE.ERROR_BATTERY_NONE, list.ValidateBatteryType(0, true));
		// A value of -0.1 V lies below V_MIN, which is 0.0, and reports the low error.
		list.batteryList.get(0).averageVoltage = -0.1;
		assertEquals(BATTERYERRORTYPE.ERROR_BATTERY_VOLTAGE_TOO_LOW, list.ValidateBatteryType(0, false));
	}
}
