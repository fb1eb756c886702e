/*
 * Holds one discharge profile as a JavaBean. It has a name, a description, a read-only flag, a
 * min-voltage-limit switch and value, the v1 and v2 values, and a current at V1, a current at V2
 * and a time for each of two active modes, idle mode and sleep mode. Every setter stores the new
 * value, then reports the old and new values under the property's name through one shared
 * PropertyChangeSupport, so listeners added for that name hear each change. COMPARE_BY_NAME puts
 * read-only profiles first and then orders by a leading number in the name, while compareTo orders
 * by the plain name text.
 */
package com.pelnelio.batteryestimator.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Comparator;

public class DischargeProfile {

	/**
	 * Read-only profiles sort before writable ones. Within each group, names containing a '.' come
	 * first, ordered by the integer before the first '.'. "3.x" sorts before "12.x" since 3 - 12 =
	 * -9, and "10.a" and "10.b" compare equal, as do two names without such a number.
	 */
	public static final Comparator<DischargeProfile> COMPARE_BY_NAME = new Comparator<DischargeProfile>() {
		@Override
		public int compare( DischargeProfile one, DischargeProfile other ) {
			// Both isReadOnly flags must be set, because ! unboxes them and a null throws
			// NullPointerException; both names must be non-null as well.
			if (!one.isReadOnly && other.isReadOnly) // put Write Access items last
				return 1;
			else if (one.isReadOnly && !other.isReadOnly) // put Write Access items last
				return -1;
			else {
				// indexOf finds the first '.', so "1.2.3" is ordered by the prefix "1".
				int index1 = one.name.indexOf(".");
				int index2 = other.name.indexOf(".");
				// A prefix that is not a whole number, such as "v1" from "v1.2", counts as no '.'.
				if ( index1 >= 0 && !one.name.substring(0, index1).matches("[-+]?\\d{1,9}") )
					index1 = -1;
				if ( index2 >= 0 && !other.name.substring(0, index2).matches("[-+]?\\d{1,9}") )
					index2 = -1;
				if ( index1 >= 0 && index2 >= 0 ) {
					String value1 = one.name.substring(0, index1);
					String value2 = other.name.substring(0, index2);
					// The 1 to 9 digit limit keeps Integer.valueOf in range and keeps val1 - val2
					// within ±1,999,999,998, so the subtraction cannot overflow.
					int val1 = Integer.valueOf(value1);
					int val2 = Integer.valueOf(value2);
					return val1 - val2;
				}
				else if ( index1 >= 0 )
					return -1;
				else if ( index2 >= 0 )
					return 1;
				else
					return 0;
			}
		}
	};
	
	/**
	 * Shared by all setters. Listeners are keyed by the exact property strings that the setters
	 * pass, such as "name" or "isReadOnly".
	 */
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		// firePropertyChange sends nothing when the old and new values are equal and non-null, so
		// setting an equal name a second time notifies no one.
		propertyChangeSupport.firePropertyChange("name", oldName, name);
	}

	String description;
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		String oldDescription = this.description;
		this.description = description;
		propertyChangeSupport.firePropertyChange("description", oldDescription, description);
	}

	/**
	 * Boxed, so it stays null until setIsReadOnly is called, and COMPARE_BY_NAME needs it to be
	 * set.
	 */
	Boolean isReadOnly;
	public Boolean isReadOnly() {
		return isReadOnly;
	}
	public void setIsReadOnly(Boolean isReadOnly) {
		Boolean oldIsReadOnly = this.isReadOnly;
		this.isReadOnly = isReadOnly;
		propertyChangeSupport.firePropertyChange("isReadOnly", oldIsReadOnly, isReadOnly);
	}

	/**
	 * Also starts as null, and isUseMinVoltageLimit returns the boxed value, so unboxing an unset
	 * flag throws.
	 */
	Boolean useMinVoltageLimit;
	public Boolean isUseMinVoltageLimit() {
		return useMinVoltageLimit;
	}
	public void setUseMinVoltageLimit(Boolean useMinVoltageLimit) {
		Boolean oldUseMinVoltageLimit = this.useMinVoltageLimit;
		this.useMinVoltageLimit = useMinVoltageLimit;
		propertyChangeSupport.firePropertyChange("useMinVoltageLimit", oldUseMinVoltageLimit, useMinVoltageLimit);
	}

	/**
	 * Defaults to 0.0 like the other double fields, so a first setV1(0.0) reports no change.
	 */
	double v1;
	public double getV1() {
		return v1;
	}
	public void setV1(double v1) {
		// The old value is boxed so firePropertyChange compares two Double objects; Double.equals
		// matches by value, so setting 3.3 over 3.3 fires nothing.
		Double oldV1 = this.v1;
		this.v1 = v1;
		propertyChangeSupport.firePropertyChange("v1", oldV1, v1);
	}

	double v2;
	public double getV2() {
		return v2;
	}
	public void setV2(double v2) {
		Double oldV2 = this.v2;
		this.v2 = v2;
		propertyChangeSupport.firePropertyChange("v2", oldV2, v2);
	}

	/**
	 * Stored and reported separately from useMinVoltageLimit; setting one does not touch the
	 * other.
	 */
	double minVoltageLimit;
	public double getMinVoltageLimit() {
		return minVoltageLimit;
	}
	public void setMinVoltageLimit(double minVoltageLimit) {
		Double oldMinVoltageLimit = this.minVoltageLimit;
		this.minVoltageLimit = minVoltageLimit;
		propertyChangeSupport.firePropertyChange("minVoltageLimit", oldMinVoltageLimit, minVoltageLimit);
	}

	/**
	 * Each mode has a current at the v1 value, a current at the v2 value and a time, all plain
	 * doubles with no unit or range check.
	 */
	double activeMode1CurrentAtV1;
	public double getActiveMode1CurrentAtV1() {
		return activeMode1CurrentAtV1;
	}
	public void setActiveMode1CurrentAtV1(double activeMode1CurrentAtV1) {
		Double oldValue = this.activeMode1CurrentAtV1;
		this.activeMode1CurrentAtV1 = activeMode1CurrentAtV1;
		propertyChangeSupport.firePropertyChange("activeMode1CurrentAtV1", oldValue, activeMode1CurrentAtV1);
	}

	double activeMode1CurrentAtV2;
	public double getActiveMode1CurrentAtV2() {
		return activeMode1CurrentAtV2;
	}
	public void setActiveMode1CurrentAtV2(double activeMode1CurrentAtV2) {
		Double oldValue = this.activeMode1CurrentAtV2;
		this.activeMode1CurrentAtV2 = activeMode1CurrentAtV2;
		propertyChangeSupport.firePropertyChange("activeMode1CurrentAtV2", oldValue, activeMode1CurrentAtV2);
	}

	double activeMode1Time;
	public double getActiveMode1Time() {
		return activeMode1Time;
	}
	public void setActiveMode1Time(double activeMode1Time) {
		Double oldValue = this.activeMode1Time;
		this.activeMode1Time = activeMode1Time;
		propertyChangeSupport.firePropertyChange("activeMode1Time", oldValue, activeMode1Time);
	}

	double activeMode2CurrentAtV1;
	public double getActiveMode2CurrentAtV1() {
		return activeMode2CurrentAtV1;
	}
	public void setActiveMode2CurrentAtV1(double activeMode2CurrentAtV1) {
		Double oldValue = this.activeMode2CurrentAtV1;
		this.activeMode2CurrentAtV1 = activeMode2CurrentAtV1;
		propertyChangeSupport.firePropertyChange("activeMode2CurrentAtV1", oldValue, activeMode2CurrentAtV1);
	}

	double activeMode2CurrentAtV2;
	public double getActiveMode2CurrentAtV2() {
		return activeMode2CurrentAtV2;
	}
	public void setActiveMode2CurrentAtV2(double activeMode2CurrentAtV2) {
		Double oldValue = this.activeMode2CurrentAtV2;
		this.activeMode2CurrentAtV2 = activeMode2CurrentAtV2;
		propertyChangeSupport.firePropertyChange("activeMode2CurrentAtV2", oldValue, activeMode2CurrentAtV2);
	}

	double activeMode2Time;
	public double getActiveMode2Time() {
		return activeMode2Time;
	}
	public void setActiveMode2Time(double activeMode2Time) {
		Double oldValue = this.activeMode2Time;
		this.activeMode2Time = activeMode2Time;
		propertyChangeSupport.firePropertyChange("activeMode2Time", oldValue, activeMode2Time);
	}

	double idleModeCurrentAtV1;
	public double getIdleModeCurrentAtV1() {
		return idleModeCurrentAtV1;
	}
	public void setIdleModeCurrentAtV1(double idleModeCurrentAtV1) {
		Double oldValue = this.idleModeCurrentAtV1;
		this.idleModeCurrentAtV1 = idleModeCurrentAtV1;
		propertyChangeSupport.firePropertyChange("idleModeCurrentAtV1", oldValue, idleModeCurrentAtV1);
	}

	double idleModeCurrentAtV2;
	public double getIdleModeCurrentAtV2() {
		return idleModeCurrentAtV2;
	}
	public void setIdleModeCurrentAtV2(double idleModeCurrentAtV2) {
		Double oldValue = this.idleModeCurrentAtV2;
		this.idleModeCurrentAtV2 = idleModeCurrentAtV2;
		propertyChangeSupport.firePropertyChange("idleModeCurrentAtV2", oldValue, idleModeCurrentAtV2);
	}

	/**
	 * Idle mode carries the same three values as each active mode, under its own event names.
	 */
	double idleModeTime;
	public double getIdleModeTime() {
		return idleModeTime;
	}
	public void setIdleModeTime(double idleModeTime) {
		Double oldValue = this.idleModeTime;
		this.idleModeTime = idleModeTime;
		propertyChangeSupport.firePropertyChange("idleModeTime", oldValue, idleModeTime);
	}

	double sleepModeCurrentAtV1;
	public double getSleepModeCurrentAtV1() {
		return sleepModeCurrentAtV1;
	}
	public void setSleepModeCurrentAtV1(double sleepModeCurrentAtV1) {
		Double oldValue = this.sleepModeCurrentAtV1;
		this.sleepModeCurrentAtV1 = sleepModeCurrentAtV1;
		propertyChangeSupport.firePropertyChange("sleepModeCurrentAtV1", oldValue, sleepModeCurrentAtV1);
	}

	double sleepModeCurrentAtV2;
	public double getSleepModeCurrentAtV2() {
		return sleepModeCurrentAtV2;
	}
	public void setSleepModeCurrentAtV2(double sleepModeCurrentAtV2) {
		Double oldValue = this.sleepModeCurrentAtV2;
		this.sleepModeCurrentAtV2 = sleepModeCurrentAtV2;
		propertyChangeSupport.firePropertyChange("sleepModeCurrentAtV2", oldValue, sleepModeCurrentAtV2);
	}

	double sleepModeTime;
	public double getSleepModeTime() {
		return sleepModeTime;
	}
	public void setSleepModeTime(double sleepModeTime) {
		Double oldValue = this.sleepModeTime;
		this.sleepModeTime = sleepModeTime;
		// Event names match the field names, so a listener for "sleepModeTime" hears only this
		// setter.
		propertyChangeSupport.firePropertyChange("sleepModeTime", oldValue, sleepModeTime);
	}

	/**
	 * Plain String order, unlike COMPARE_BY_NAME: here "12.x" sorts before "3.x" and read-only is
	 * ignored. A null name on either side throws.
	 */
	public int compareTo( DischargeProfile p ) {
		return this.name.compareTo(p.name);
  	}

}
