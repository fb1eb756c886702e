package com.pelnelio.batteryestimator.simulationengine;

/**
 * One sample of a simulation run: time in ms, battery voltage in V, battery current in uA and
 * the remaining capacity in percent. SimEngine.Simulate takes the previous sample's values and
 * returns the next sample.
 */
public class SimulationData {
    public double time;
    public double voltage;
    public double current;
    public double remaining_capacity_percent;

    public SimulationData(double time, double voltage, double current) {
        this.time = time;
        this.voltage = voltage;
        this.current = current;
    }
}
