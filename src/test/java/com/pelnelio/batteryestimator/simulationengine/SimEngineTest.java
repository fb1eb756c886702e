package com.pelnelio.batteryestimator.simulationengine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimEngineTest {

	/** One cell whose voltage runs from 1.0 V empty to 1.5 V full; capacity 1000 + 100 * I(mA) mAh. */
	private static BDF battery() {
		BDF bdf = new BDF();
		bdf.one_cell_capacity_poly[0] = 1000.0;
		bdf.one_cell_capacity_poly[1] = 100.0;
		bdf.one_cell_avg_voltage = 1.25;
		bdf.one_cell_self_discharge_current = 10.0;
		for (double[] p : new double[][] { { 1.0, 1.5 }, { 0.0, 1.0 } }) {
			SimEngine.VoltagePoint point = new SimEngine.VoltagePoint();
			point.capacity = p[0];
			point.voltage = p[1];
			bdf.one_cell_voltage_vector.add(point);
		}
		return bdf;
	}

	/** Sleeps 1 s at 100 uA, whatever the voltage. */
	private static PRF profile() {
		PRF prf = new PRF();
		prf.v1 = 3.0;
		prf.v2 = 1.0;
		prf.isleep_at_v1 = 100.0;
		prf.isleep_at_v2 = 100.0;
		prf.time_ms_sleep = 1000.0;
		return prf;
	}

	@Test
	public void singleCellGoesThroughTheConverter() {
		SimEngine engine = new SimEngine();
		engine.Init(SimEngine.BATTERY_CONFIGURATION.BC_SINGLE, 365.0, battery(), profile(), 0.95);
		// 100 uA at 1.9 V through 95 % from 1.5 V: 1.9 * 100 / 0.95 / 1.5
		assertEquals(133.333, engine.GetAverageCurrent(), 1e-3);
		assertEquals(1010.0, engine.GetEstimatedCapacity(), 1e-9);
		assertEquals(1.25, engine.BATTERY_SolveVoltage(0.5), 1e-9);

		// One step is one day: (133.333 + 10) uA for 24 h takes 3.44 mAh of 1010.
		SimulationData data = engine.Simulate(0.0, 0.0, 0.0);
		assertEquals(86400.0 * 1000.0, data.time, 1e-3);
		assertEquals(100.0 * (1010.0 - 0.143333 * 24.0) / 1010.0, data.remaining_capacity_percent, 1e-4);
		assertEquals(1.5, data.voltage, 1e-9);
		// The next step runs below full charge; the average current stays the full-charge one.
		engine.Simulate(data.time, data.voltage, data.current);
		assertEquals(133.333, engine.GetAverageCurrent(), 1e-3);
	}

	@Test
	public void parallelDoublesCapacityAndSeriesDoublesVoltage() {
		SimEngine parallel = new SimEngine();
		parallel.Init(SimEngine.BATTERY_CONFIGURATION.BC_PARALLEL, 365.0, battery(), profile(), 0.95);
		assertEquals(2020.0, parallel.GetEstimatedCapacity(), 1e-9);
		assertEquals(20.0, parallel.GetSelfDischargeCurrent(), 0.0);

		SimEngine series = new SimEngine();
		series.Init(SimEngine.BATTERY_CONFIGURATION.BC_SERIES, 365.0, battery(), profile(), 0.95);
		assertEquals(1010.0, series.GetEstimatedCapacity(), 1e-9);
		assertEquals(2.5, series.BATTERY_SolveVoltage(0.5), 1e-9);
		// No converter in series: the load current is drawn directly.
		assertEquals(100.0, series.GetAverageCurrent(), 1e-9);
		assertEquals(10.0, series.GetSelfDischargeCurrent(), 0.0);
	}
}
