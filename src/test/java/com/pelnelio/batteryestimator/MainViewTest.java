/*
 * Builds a MainView without opening it and puts an XYGraph into its private xyGraph field by
 * reflection. It loads the shipped battery types and factory profiles and runs one single-cell
 * simulation followed by the Init steps. The tests compare the displayed estimated life with the
 * sample times in years or days. They also cover the clamp to the maximum life, the time at the
 * minimum voltage limit, and the rows of the CSV export.
 */
package com.pelnelio.batteryestimator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.figures.XYGraph;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

import com.pelnelio.batteryestimator.simulationengine.SimEngine.BATTERY_CONFIGURATION;

/**
 * Runs a configuration through MainView's own simulation steps, in the order SimulateAll takes them,
 * on the shipped battery types and profiles.
 */
public class MainViewTest {

	private static MainView simulateSingle(String batteryName, String profileName) throws Exception {
		MainView view = new MainView();
		// The Init steps work on the graph, and no view part is created here, so the field is set
		// by reflection.
		Field graph = MainView.class.getDeclaredField("xyGraph");
		graph.setAccessible(true);
		graph.set(view, new XYGraph());
		view.batteryList.AddBatteryTypesFromDirectory(BatteryTypeListTest.BATTERY_TYPES);
		view.dischargeList = DischargeProfileListTest.factoryProfiles();
		int battery = BatteryTypeListTest.find(view.batteryList, batteryName);
		int profile = view.dischargeList.FindProfile(profileName);

		// The limits of the chosen profile and battery are copied into simResults before the run,
		// as they would be for a single simulation.
		view.simResults.setIsSingle(true);
		view.simResults.setUseMinVoltageLimit(view.dischargeList.profileList.get(profile).isUseMinVoltageLimit());
		view.simResults.setMinVoltageLimit(view.dischargeList.profileList.get(profile).getMinVoltageLimit());
		view.simResults.setUseMaxLife(view.batteryList.batteryList.get(battery).useMaxLife);
		view.simResults.setMaxLifeYears(view.batteryList.batteryList.get(battery).maxLifeYears);
		// A run that fails returns false here, before any result is read.
		assertTrue(view.SimulateBatteryType(BATTERY_CONFIGURATION.BC_SINGLE, view.GetBDF(battery), view.GetPRF(profile), ""));
		view.InitTimeUnits();
		view.InitValues();
		view.InitMinVoltageLimit();
		view.InitMaxLifeLimit();
		return view;
	}

	private static double last(List<Double> values) {
		return values.get(values.size() - 1);
	}

	@Test
	public void shownLifeIsTheRunsLastTimeInYears() throws Exception {
		MainView view = simulateSingle("AA Alkaline", "1. Sensor Node");
		// Without a limit reached, the shown life is the last sample's time in years.
		double years = last(view.simResults.getTimeDataYears(0));
		assertTrue(years > 1.0);
		assertEquals(years, view.simResults.getEstimatedBatteryLifeSingle(), 1e-9);
	}

	@Test
	public void maxLifeClampKeepsADaysScaledLifeInDays() throws Exception {
		// The lithium type has a 10-year maximum life. This run ends within a year, so the units
		// are days, and the clamp becomes 10 * 365 = 3650 days without being reached.
		MainView view = simulateSingle("AA Lithium", "3. Radio Beacon");
		double days = last(view.simResults.getTimeDataDays(0));
		assertTrue(days > 1.0 && days < 365.0);
		assertEquals(3650.0, view.simResults.getMaxLifeUnits(), 1e-9);
		assertEquals(days, view.simResults.getEstimatedBatteryLifeSingle(), 1e-9);
	}

	@Test
	public void minVoltageLimitShowsTheTimeAtTheLimit() throws Exception {
		MainView view = simulateSingle("AA Alkaline", "2. Data Logger");
		ArrayList<Double> volts = view.simResults.getVoltageData(0);
		// Finds the last sample i whose next voltage is at or below 1.1 V; the shown life must
		// fall between times i and i + 1 and come before the run ends.
		int i = 0;
		while (volts.get(i + 1) > 1.1)
			i++;
		double shown = view.simResults.getEstimatedBatteryLifeSingle();
		assertTrue(shown >= view.simResults.getTimeDataYears(0).get(i));
		assertTrue(shown <= view.simResults.getTimeDataYears(0).get(i + 1));
		assertTrue(shown < last(view.simResults.getTimeDataYears(0)));
	}

	@Test
	public void exportWritesOneRowPerSample() throws Exception {
		MainView view = simulateSingle("AAA Alkaline", "3. Radio Beacon");
		File file = File.createTempFile("export", "_ONECELL.csv");
		// The last argument, 1, is passed with the single configuration and an empty suffix
		// string.
		assertTrue(view.SaveLogFile(new NullProgressMonitor(), BATTERY_CONFIGURATION.BC_SINGLE, file.getPath(), "", 1));
		List<String> lines = Files.readAllLines(file.toPath());
		int samples = view.simResults.getTimeDataDays(0).size();
		assertEquals(samples + 4, lines.size());
		assertEquals("0.0, " + view.simResults.getVoltageData(0).get(0) + ", " + view.simResults.getCurrentData(0).get(0) + ", 100.0",
				lines.get(4));
		assertEquals(last(view.simResults.getTimeDataDays(0)) + ", 0.0, " + last(view.simResults.getCurrentData(0)) + ", 0.0",
				lines.get(lines.size() - 1));
		file.delete();
	}
}
