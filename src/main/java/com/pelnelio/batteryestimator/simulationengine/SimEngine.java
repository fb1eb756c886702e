/*
 * Estimates battery life for a device whose supply current follows a repeating power profile. Init
 * must run first: it stores the configuration, battery data and profile, sorts the discharge
 * curve, works out how many profile periods one simulation step covers, and fixes the full
 * capacity from the capacity polynomial at the profile's average current. Each Simulate call then
 * drains one step of capacity: the voltage is read from the discharge curve at the remaining
 * fraction, turned into device voltage and current through the converter model, averaged over the
 * profile's modes, and turned back into battery current plus self-discharge.
 */
package com.pelnelio.batteryestimator.simulationengine;

import java.util.Collections;
import java.util.Comparator;

public class SimEngine {
    /**
     * Power mode codes that select which pair of profile currents MCU_GetInstCurrent interpolates;
     * any other value hits its default branch.
     */
    public static final byte ACTIVE1 = 0x01;
    public static final byte ACTIVE2 = 0x02;
    public static final byte IDLE    = 0x03;
    public static final byte SLEEP   = 0x0F;

    /**
     * Number of whole profile periods that one Simulate call stands for; Init sets it from
     * simStepsPerYear.
     */
    double timesteps_per_simstep;
    /**
     * Length of one profile period in milliseconds: the sleep time plus the active and idle times
     * converted from microseconds.
     */
    double timestep_ms;

    /**
     * Converter efficiency, read only by DCDC_GetIBAT in the single and parallel cases.
     */
    double dcdc_efficiency;

    /**
     * SINGLE is one cell; SERIES doubles curve voltages and the average voltage; PARALLEL doubles
     * capacity and self-discharge current.
     */
    public static enum BATTERY_CONFIGURATION
    {
        BC_SINGLE,
        BC_SERIES,
        BC_PARALLEL
    }
    BATTERY_CONFIGURATION battery_configuration;
    BDF pBDF;
    PRF pPRF;

    /**
     * Full capacity is fixed at Init in the units of the capacity polynomial; remaining capacity
     * starts equal to it and only decreases, clamped at zero.
     */
    double battery_full_capacity;
    double battery_remaining_capacity;
    /**
     * Last battery current and voltage written by BATTERY_AdvanceTime; battery_voltage also
     * decides whether Simulate advances time.
     */
    double battery_current;
    double battery_voltage;

    /**
     * One point of the discharge curve; capacity is a fraction of full capacity, because
     * BATTERY_SolveVoltage is called with 1.0 and with remaining over full.
     */
    public static class VoltagePoint {
        public double capacity;
        public double voltage;
        public static final Comparator<VoltagePoint> COMPARE_BY_CAPACITY = new Comparator<VoltagePoint>() {
            @Override
            public int compare(VoltagePoint one, VoltagePoint other) {
                if(one.capacity < other.capacity)
                    return -1;
                else
                    return 1;
            }
        };
    }

    public SimEngine() {
    }

    // Call every SIMULATION STEP
    public SimulationData Simulate(double time, double voltage, double current)
    {
        // Starts from the caller's values, so the caller must pass back the previous step's time
        // for the time to accumulate.
        SimulationData simdata = new SimulationData(time, voltage, current);

        // Only simulate if the battery is not dead yet!
        if( (battery_configuration.equals(BATTERY_CONFIGURATION.BC_SINGLE) && battery_voltage >= 0.9) ||
                (battery_configuration.equals(BATTERY_CONFIGURATION.BC_PARALLEL) && battery_voltage >= 0.9) ||
                (battery_configuration.equals(BATTERY_CONFIGURATION.BC_SERIES) && battery_voltage >= (0.9*2)) )
        {
            // Advance the simulated time by one simulation step
            simdata.time += (timesteps_per_simstep * timestep_ms);
        }

        // The drain runs on every call; only the time advance above depends on the threshold,
        // which reads the voltage left by the previous call or by Init (0.9 V per cell, 1.8 V for
        // two series cells).
        double remaining_capacity_percent = 100.0 * BATTERY_AdvanceTime();

        // Once the remaining capacity is clamped to zero, the reported voltage is forced to 0.0,
        // while battery_voltage keeps its last interpolated value.
        if(remaining_capacity_percent > 0)
        {
            simdata.voltage = battery_voltage;
        }
        else
        {
            simdata.voltage = 0.0;
        }
        simdata.current = battery_current;
        simdata.remaining_capacity_percent = remaining_capacity_percent;

        return simdata;
    }

    /**
     * Battery current at full charge, without self-discharge; no fields change, since the local
     * battery_current shadows the field.
     */
    public double GetAverageCurrent()
    {
        double battery_current;
        double local_battery_voltage;
        double vdd;
        double idd;

        local_battery_voltage = BATTERY_SolveVoltage(1.0);

        vdd = DCDC_GetVDD(local_battery_voltage);
        idd = MCU_GetAvgCurrent(vdd);
        battery_current = DCDC_GetIBAT(idd, local_battery_voltage);

        return battery_current;
    }

    public double GetEstimatedCapacity()
    {
        return battery_full_capacity;
    }

    /**
     * Only parallel doubles the per-cell self-discharge current; single and series return it
     * unchanged.
     */
    public double GetSelfDischargeCurrent()
    {
        double current = pBDF.one_cell_self_discharge_current;

        if(battery_configuration.equals(BATTERY_CONFIGURATION.BC_PARALLEL))
        {
            current *= 2.0;
        }

        return current;
    }

    // Call at INIT
    public int Init(BATTERY_CONFIGURATION battery_config, double simStepsPerYear, BDF bdf_ptr, PRF prf_ptr, double efficiency)
    {
        // Returns 0 on every path; pBDF and pPRF keep references to the caller's objects, so the
        // sort below reorders the caller's list in place.
        double time_us = 0.0;
        battery_configuration = battery_config;
        pBDF = bdf_ptr;
        pPRF = prf_ptr;

        dcdc_efficiency = efficiency;

        time_us += pPRF.time_us_active1;
        time_us += pPRF.time_us_active2;
        time_us += pPRF.time_us_idle;

        // Example: sleep 1000 ms, active1 500 µs, active2 0 and idle 500 µs give a period of 1001
        // ms.
        timestep_ms = (pPRF.time_ms_sleep) + (time_us/1000.0);

        // The same period in microseconds (1,001,000 in the example), used to count periods per
        // year.
        double timeStep = prf_ptr.time_ms_sleep*1000  +
                prf_ptr.time_us_active1 +
                prf_ptr.time_us_active2 +
                prf_ptr.time_us_idle;

        // Must come before any BATTERY_SolveVoltage call, which scans for the first point at or
        // above a target capacity.
        Collections.sort(pBDF.one_cell_voltage_vector, VoltagePoint.COMPARE_BY_CAPACITY);

        // A year is 3.1536e13 µs, so the example gives about 31,504,496 periods per year; with 365
        // simulation steps per year, each step covers about 86,314 periods.
        double timeStepsPerYear = (365.0 * 24 * 60 * 60 * 1e6) / timeStep;

        timesteps_per_simstep = timeStepsPerYear/simStepsPerYear;

        // Needs timestep_ms set above, because the capacity and current helpers divide the mode
        // times by it.
        battery_full_capacity = BCE_CalculateFullCapacity();

        battery_remaining_capacity = battery_full_capacity; //In mAh

        // Voltage at 100 percent, which the first dead-battery check in Simulate reads.
        battery_voltage = BATTERY_SolveVoltage(1.00);

        return 0;
    }

    /**
     * Linearly interpolates the discharge curve between the first point whose capacity reaches the
     * target and the point before it; a target below the first point extrapolates along the first
     * segment. Example: points (0.5, 1.2) and (1.0, 1.5) with target 0.8 give m 0.6, c 0.9 and
     * 1.38 V, doubled in series.
     */
    public double BATTERY_SolveVoltage(double percent_capacity)
    {
        double voltage = 0.0;
        double c;
        double m;

        for (int i = 1; i < pBDF.one_cell_voltage_vector.size(); i++) {
            if(pBDF.one_cell_voltage_vector.get(i).capacity >= percent_capacity)
            {
                VoltagePoint pointLow = pBDF.one_cell_voltage_vector.get(i-1);
                VoltagePoint pointHigh = pBDF.one_cell_voltage_vector.get(i);

                m = ((pointHigh.voltage - pointLow.voltage) /
                        (pointHigh.capacity - pointLow.capacity));

                c = pointHigh.voltage - (m * pointHigh.capacity);

                voltage = (m * percent_capacity) + (c);

                if(battery_configuration == BATTERY_CONFIGURATION.BC_SERIES)
                {
                    voltage *= 2.0;
                }

                return voltage;
            }
        }

        // Reached when the target exceeds every point's capacity or the curve has fewer than two
        // points; the 0.0 then stops the next Simulate call from advancing time.
        String msg;
        msg = (" Math Error: Could not interpolate Voltage in BATTERY_SolveVoltage().");
        System.out.println(msg);

        return 0.0;
    }

    /**
     * Weights the capacity for each power mode by that mode's share of the profile period and sums
     * the four products.
     */
    private double BCE_CalculateFullCapacity()
    {
        double full_capacity = 0.0;

        double percent_time_active1;
        double percent_time_active2;
        double percent_time_idle;
        double percent_time_sleep;

        double percent_sum;

        double capacity_active1;
        double capacity_active2;
        double capacity_idle;
        double capacity_sleep;

        // Get Current Percentages in Terms of Time
        percent_time_active1 = (pPRF.time_us_active1/1000.0)/timestep_ms;
        percent_time_active2 = (pPRF.time_us_active2/1000.0)/timestep_ms;
        percent_time_idle = (pPRF.time_us_idle/1000.0)/timestep_ms;
        percent_time_sleep = (pPRF.time_ms_sleep)/timestep_ms;

        percent_sum = percent_time_active1 +
                percent_time_active2 +
                percent_time_idle +
                percent_time_sleep;

        // Shares outside 0.99 to 1.01 only print a warning; the weighted sum is still returned.
        if(!(percent_sum >= .99 && percent_sum <= 1.01))
        {
            String msg;
            msg = new String("Math Error: Time Does Not Add Up To 100 Percent in BCE_CalculateFullCapacity().");
            System.out.println(msg);
        }

        capacity_active1 = BCE_SolveCapacityPolynomial(ACTIVE1);
        capacity_active2 = BCE_SolveCapacityPolynomial(ACTIVE2);
        capacity_idle = BCE_SolveCapacityPolynomial(IDLE);
        capacity_sleep = BCE_SolveCapacityPolynomial(SLEEP);

        full_capacity += (percent_time_active1 * capacity_active1);
        full_capacity += (percent_time_active2 * capacity_active2);
        full_capacity += (percent_time_idle * capacity_idle);
        full_capacity += (percent_time_sleep * capacity_sleep);

        return full_capacity;
    }

    /**
     * Evaluates the capacity polynomial, lowest power first, at the profile's average current
     * divided by 1000. Example: coefficients 1000 and -50 with the rest zero, at an average
     * current of 2000, give 1000 - 50*2 = 900.
     */
    private double BCE_SolveCapacityPolynomial(int powermode)
    {
        double capacity;
        double[] poly_coef = new double[7];
        double avg_voltage = 0.0;
        double avg_current = 0.0;

        int i = 0;

        switch(battery_configuration)
        {
            case BC_SINGLE:
            case BC_PARALLEL:
                for(i = 0; i < 7; i++ )
                {
                    poly_coef[i] = pBDF.one_cell_capacity_poly[i];
                }
                avg_voltage = pBDF.one_cell_avg_voltage;
                break;

            case BC_SERIES:
                for(i = 0; i < 7; i++ )
                {
                    poly_coef[i] = pBDF.one_cell_capacity_poly[i];
                }
                // Two series cells double the voltage at which the device current is read, but the
                // capacity stays that of one cell.
                avg_voltage = (2.0 * pBDF.one_cell_avg_voltage);
                break;
        }

        // The device current is read directly at the battery's average voltage, without the
        // converter model.
        avg_current = MCU_GetAvgCurrent(avg_voltage);

        capacity = 0.0;

        for(i = 0; i < 7; i++) {
            capacity += (poly_coef[i] * Math.pow((avg_current / 1000.0), i));
        }

        // Parallel cells double the capacity; a negative polynomial result is then clamped to
        // zero.
        if(battery_configuration.equals(BATTERY_CONFIGURATION.BC_PARALLEL))
        {
            capacity *= 2.0;
        }

        if(capacity < 0)
        {
            capacity = 0;
        }

        return capacity;
    }

    /**
     * Drains one simulation step: the voltage comes from the fraction left before the drain, and
     * device voltage, device current and battery current follow from it through the converter
     * model.
     */
    private double BATTERY_AdvanceTime()
    {
        double percent_capacity;
        double vdd;
        double idd;

        percent_capacity = (battery_remaining_capacity / battery_full_capacity);

        battery_voltage = BATTERY_SolveVoltage(percent_capacity);

        vdd = DCDC_GetVDD(battery_voltage);

        idd = MCU_GetAvgCurrent(vdd);

        battery_current = DCDC_GetIBAT(idd, battery_voltage);

        // Add the contribution of self-discharge current
        battery_current += GetSelfDischargeCurrent();

        // Charge for timesteps_per_simstep periods is current/1000 times the period in hours.
        // Example: current 50, period 1001 ms and 86,314 periods remove 0.05 × 1.001/3600 × 86,314
        // ≈ 1.2.
        battery_remaining_capacity -= ((battery_current/1000.0)*timestep_ms/1000.0/3600.0*timesteps_per_simstep);

        // Clamping makes the returned fraction reach exactly 0, which Simulate uses to report zero
        // voltage.
        if(battery_remaining_capacity < 0)
        {
            battery_remaining_capacity = 0.0;
        }

        percent_capacity = (battery_remaining_capacity / battery_full_capacity);

        return percent_capacity;
    }

    private double DCDC_GetIBAT(double idd, double vbat)
    {
        double ibat = 0.0;

        switch(battery_configuration)
        {
            case BC_SINGLE:
            case BC_PARALLEL:
                // Power balance through the converter from the battery voltage vbat. An idd of
                // 100 at 0.9 efficiency from 3.0 V draws about 70.4.
                ibat = (1.9 * idd / dcdc_efficiency) / vbat;
                break;

            // Series cells feed the device with no converter, so battery current equals device
            // current.
            case BC_SERIES:
                ibat = idd;
                break;
        }

        return ibat;
    }

    /**
     * Single and parallel cells feed a converter with a fixed 1.9 V output, the same 1.9 that
     * DCDC_GetIBAT uses; series cells supply the device at the battery voltage.
     */
    private double DCDC_GetVDD(double vbat)
    {
        double vdd = 0.0;

        switch(battery_configuration)
        {
            case BC_SINGLE:
            case BC_PARALLEL:
                vdd = 1.9;
                break;
            case BC_SERIES:
                vdd = vbat;
                break;
        }

        return vdd;
    }

    /**
     * Time-weighted average of the four mode currents, each interpolated at the given voltage.
     * Example: shares 0.0005, 0, 0.0005 and 0.999 with currents 5000, 0, 1000 and 2 give 2.5 + 0.5
     * + 1.998 ≈ 5.0.
     */
    private double MCU_GetAvgCurrent(double voltage)
    {
        double average_current = 0.0;

        double percent_time_active1;
        double percent_time_active2;
        double percent_time_idle;
        double percent_time_sleep;
        double percent_sum;

        double current;

        // Get Current Percentages in Terms of Time
        percent_time_active1 = (pPRF.time_us_active1/1000.0)/timestep_ms;
        percent_time_active2 = (pPRF.time_us_active2/1000.0)/timestep_ms;
        percent_time_idle = (pPRF.time_us_idle/1000.0)/timestep_ms;
        percent_time_sleep = (pPRF.time_ms_sleep)/timestep_ms;

        percent_sum = percent_time_active1 +
                percent_time_active2 +
                percent_time_idle +
                percent_time_sleep;

        // As in BCE_CalculateFullCapacity, a bad sum only prints a warning.
        if(!(percent_sum >= 0.99 && percent_sum <= 1.01))
        {
            String msg;
            msg = new String("Math Error: Time Does Not Add Up To 100 Percent in MCU_GetAvgCurrent().");
            System.out.println(msg);
        }

        current = MCU_GetInstCurrent(ACTIVE1, voltage);
        average_current += percent_time_active1 * current;

        current = MCU_GetInstCurrent(ACTIVE2, voltage);
        average_current += percent_time_active2 * current;

        current = MCU_GetInstCurrent(IDLE, voltage);
        average_current += percent_time_idle * current;

        current = MCU_GetInstCurrent(SLEEP, voltage);
        average_current += percent_time_sleep * current;

        return average_current;
    }

    /**
     * Draws the straight line through (v1, i1) and (v2, i2) for the mode and reads it at the given
     * voltage, extrapolating outside v1 to v2. Example: 100 at 1.8 V and 190 at 3.6 V give slope
     * 50, offset 10 and 160 at 3.0 V.
     */
    private double MCU_GetInstCurrent(int powermode, double voltage)
    {
        double v1 = pPRF.v1, v2 = pPRF.v2;
        double i1 = 0.0, i2 = 0.0;

        switch(powermode)
        {
            case ACTIVE1:
                i1 = pPRF.iactive1_at_v1;
                i2 = pPRF.iactive1_at_v2;
                break;
            case ACTIVE2:
                i1 = pPRF.iactive2_at_v1;
                i2 = pPRF.iactive2_at_v2;
                break;
            case IDLE:
                i1 = pPRF.iidle_at_v1;
                i2 = pPRF.iidle_at_v2;
                break;
            case SLEEP:
                i1 = pPRF.isleep_at_v1;
                i2 = pPRF.isleep_at_v2;
                break;

            // An unknown mode leaves both currents at 0, so when v1 and v2 differ the result is 0
            // after the message.
            default:
                String msg;
                msg = new String("Programmer Error: Undefined Power Mode in MCU_GetInstCurrent().");
                System.out.println(msg);
        }

        double m = (i2 - i1)/(v2 - v1);
        double b = (i1 - (m*v1));
        double current = (m*voltage) + b;

        // Extrapolation can go below zero; such a result is clamped to 0.
        if(current < 0) {
            current = 0;
        }

        return current;
    }
}
