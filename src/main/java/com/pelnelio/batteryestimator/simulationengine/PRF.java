/*
 * Power profile of the device: two supply voltages, each mode's current at both of them, and each
 * mode's time per period (microseconds, but milliseconds for sleep); SimEngine interpolates the
 * currents and weights them by time.
 */
package com.pelnelio.batteryestimator.simulationengine;

public class PRF {
    public double v1;
    public double v2;
    public double iactive1_at_v1;
    public double iactive1_at_v2;
    public double time_us_active1;

    public double iactive2_at_v1;
    public double iactive2_at_v2;
    public double time_us_active2;

    public double iidle_at_v1;
    public double iidle_at_v2;
    public double time_us_idle;

    public double isleep_at_v1;
    public double isleep_at_v2;
    public double time_ms_sleep;
}
