/*
 * Holds one cell's battery data that SimEngine reads: seven capacity polynomial coefficients, an
 * average voltage, a discharge curve of capacity-fraction-to-voltage points, and a self-discharge
 * current; SimEngine scales these for series or parallel pairs.
 */
package com.pelnelio.batteryestimator.simulationengine;

import java.util.ArrayList;

public class BDF {
    public String battery_type;
    public String battery_image_path;
    public String one_cell_battery_name;
    public double[] one_cell_capacity_poly;

    public double one_cell_avg_voltage;
    public ArrayList<SimEngine.VoltagePoint> one_cell_voltage_vector;

    public double one_cell_self_discharge_current;

    public BDF(){
        this.battery_type = new String();
        this.battery_image_path = new String();
        this.one_cell_battery_name = new String();
        this.one_cell_capacity_poly = new double[7];
        this.one_cell_voltage_vector = new ArrayList<SimEngine.VoltagePoint>();
    }
}
