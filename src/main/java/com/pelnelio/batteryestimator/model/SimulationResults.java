/*
 * Holds the results of a battery simulation for up to three batteries and publishes each change as
 * a JavaBeans property-change event. It stores three kinds of data: configuration flags and
 * limits, per-battery figures, and per-battery time series. The per-battery figures are kept
 * twice, as numbered scalars and as arrays indexed by battery. Each setter stores the value and
 * then fires an event through one shared PropertyChangeSupport, which drops the event when the old
 * and new values are equal and non-null. Listeners attach by property name, so they only hear the
 * names used in the setters, such as "averageCurrent1" or "voltageData".
 */
package com.pelnelio.batteryestimator.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

public class SimulationResults {
	
// internal variables
	int NUM_ELEMENTS = 3;
	
	// single series parallel
	Boolean isSingle;
	Boolean isParallel;
	Boolean isSeries;
	
	double simStep;
	double averageBatteryVoltage;
	
	// min Voltage for battery life calc.
	Boolean useMinVoltageLimit;
	double minVoltageLimit;
	
	Boolean useMaxLife;
	double maxLifeYears;
	double maxLifeUnits;
	
	/**
	 * The per-battery scalars are kept beside the arrays below. The indexed setters write both.
	 */
	double estimatedCapacity0;
	double estimatedCapacity1;
	double estimatedCapacity2;
	double averageCurrent0;
	double averageCurrent1;
	double averageCurrent2;
	double selfDischargeCurrent0;
	double selfDischargeCurrent1;
	double selfDischargeCurrent2;
	double estimatedBatteryLife0;
	double estimatedBatteryLife1;
	double estimatedBatteryLife2;
	/**
	 * These three lives have no array counterpart and are written only through their own setters.
	 */
	double estimatedBatteryLifeSingle;
	double estimatedBatteryLifeSeries;
	double estimatedBatteryLifeParallel;
	
	
	/**
	 * The indexed getters read these arrays and never read the numbered scalars. Calling a
	 * numbered setter such as setAverageCurrent1 directly changes only the scalar. The scalar and
	 * array copies therefore agree only when every write goes through the indexed setter.
	 */
	double[] estimatedCapacity;
	double[] averageCurrent;
	double[] selfDischargeCurrent;
	double[] estimatedBatteryLife;
	
	/**
	 * One list per battery index, each a time series. The getters hand out the live list, so
	 * changing its contents from outside fires no event.
	 */
	ArrayList<Double>[] timeDataHours;
	ArrayList<Double>[] timeDataDays;
	ArrayList<Double>[] timeDataYears;
	ArrayList<Double>[] voltageData;
	ArrayList<Double>[] currentData;
	ArrayList<Double>[] capacityData;
	
	/**
	 * Java cannot create an array of a generic type, so the list arrays are built as raw
	 * ArrayList[]. The annotation silences the resulting unchecked-assignment warnings.
	 */
	@SuppressWarnings("unchecked")
	public SimulationResults () {
		
		// single series parallel
		this.isSingle = new Boolean(false);
		this.isParallel = new Boolean(false);
		this.isSeries = new Boolean(false);
		
		// min Voltage for battery life calc.
		this.useMinVoltageLimit = new Boolean(false);
		
		this.useMaxLife = new Boolean(false);
		
		// New double arrays are zero-filled, so every per-battery figure reads 0.0 until it is
		// set.
		this.estimatedCapacity = new double[NUM_ELEMENTS];
		this.averageCurrent = new double[NUM_ELEMENTS];
		this.selfDischargeCurrent = new double[NUM_ELEMENTS];
		this.estimatedBatteryLife = new double[NUM_ELEMENTS];
		
		// Each slot receives its own empty list. Getters for indexes 0 to 2 therefore return an
		// empty list, not null, before any data is stored.
		this.timeDataHours = new ArrayList[NUM_ELEMENTS];
		for(int i=0; i<NUM_ELEMENTS; i++){
			this.timeDataHours[i] = new ArrayList<Double>();
		}
		this.timeDataDays = new ArrayList[NUM_ELEMENTS];
		for(int i=0; i<NUM_ELEMENTS; i++){
			this.timeDataDays[i] = new ArrayList<Double>();
		}
		this.timeDataYears = new ArrayList[NUM_ELEMENTS];
		for(int i=0; i<NUM_ELEMENTS; i++){
			this.timeDataYears[i] = new ArrayList<Double>();
		}
		this.voltageData = new ArrayList[NUM_ELEMENTS];
		for(int i=0; i<NUM_ELEMENTS; i++){
			this.voltageData[i] = new ArrayList<Double>();
		}
		this.currentData = new ArrayList[NUM_ELEMENTS];
		for(int i=0; i<NUM_ELEMENTS; i++){
			this.currentData[i] = new ArrayList<Double>();
		}
		this.capacityData = new ArrayList[NUM_ELEMENTS];
		for(int i=0; i<NUM_ELEMENTS; i++){
			this.capacityData[i] = new ArrayList<Double>();
		}
	}
	
	/**
	 * Declared below the constructor, but instance field initializers all run before the
	 * constructor body, so the support object exists before anything can fire.
	 */
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * Listeners can only be registered against a single property name. A listener that wants both
	 * the scalar and the array event for a battery figure must register for both names, for
	 * example "averageCurrent0" and "averageCurrent".
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
	    propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
	    propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}
	
	public Boolean isSingle() {
		return isSingle;
	}

	/**
	 * The three configuration flags are set independently. Nothing here stops more than one of
	 * them from being true at the same time.
	 */
	public void setIsSingle(Boolean isSingle) {
		Boolean oldIsSingle = this.isSingle;
		this.isSingle = isSingle;
		// The Object overload of firePropertyChange is used. Setting the same Boolean value twice
		// fires only the first change, because equal non-null values are dropped.
		propertyChangeSupport.firePropertyChange("isSingle", oldIsSingle, isSingle);
	}
	
	public Boolean isParallel() {
		return isParallel;
	}

	public void setIsParallel(Boolean isParallel) {
		Boolean oldIsParallel = this.isParallel;
		this.isParallel = isParallel;
		propertyChangeSupport.firePropertyChange("isParallel", oldIsParallel, isParallel);
	}
	
	public Boolean isSeries() {
		return isSeries;
	}

	public void setIsSeries(Boolean isSeries) {
		Boolean oldIsSeries = this.isSeries;
		this.isSeries = isSeries;
		propertyChangeSupport.firePropertyChange("isSeries", oldIsSeries, isSeries);
	}
	
	public double getSimStep() {
		return simStep;
	}

	public void setSimStep(double simStep) {
		// The old value is boxed so the Object overload can compare with Double.equals. For
		// example, setSimStep(0.5) called twice fires once. Under Double.equals, NaN equals NaN,
		// so a repeated NaN fires nothing, while 0.0 and -0.0 count as different and do fire.
		Double oldSimStep = this.simStep;
		this.simStep = simStep;
		propertyChangeSupport.firePropertyChange("simStep", oldSimStep, simStep);
	}
	
	public double getAverageBatteryVoltage() {
		return averageBatteryVoltage;
	}

	public void setAverageBatteryVoltage(double averageBatteryVoltage) {
		Double oldAverageBatteryVoltage = this.averageBatteryVoltage;
		this.averageBatteryVoltage = averageBatteryVoltage;
		propertyChangeSupport.firePropertyChange("averageBatteryVoltage", oldAverageBatteryVoltage, averageBatteryVoltage);
	}
	
	public Boolean isUseMinVoltageLimit() {
		return useMinVoltageLimit;
	}

	public void setUseMinVoltageLimit(Boolean useMinVoltageLimit) {
		Boolean oldUseMinVoltageLimit = this.useMinVoltageLimit;
		this.useMinVoltageLimit = useMinVoltageLimit;

		propertyChangeSupport.firePropertyChange("useMinVoltageLimit", oldUseMinVoltageLimit, useMinVoltageLimit);
	}
	
	public double getMinVoltageLimit() {
		return minVoltageLimit;
	}

	public void setMinVoltageLimit(double minVoltageLimit) {
		Double oldMinVoltageLimit = this.minVoltageLimit;
		this.minVoltageLimit = minVoltageLimit;

		propertyChangeSupport.firePropertyChange("minVoltageLimit", oldMinVoltageLimit, minVoltageLimit);
	}
	
	public Boolean isUseMaxLife(){
		return useMaxLife;
	}
	
	public void setUseMaxLife(Boolean useMaxLife){
		Boolean oldUseMaxLife = this.useMaxLife;
		this.useMaxLife = useMaxLife;
		
		propertyChangeSupport.firePropertyChange("useMaxLife", oldUseMaxLife, useMaxLife);
	}
	
	public double getMaxLifeYears() {
		return maxLifeYears;
	}

	public void setMaxLifeYears(double maxLifeYears) {
		Double oldMaxLifeYears = this.maxLifeYears;
		this.maxLifeYears = maxLifeYears;

		propertyChangeSupport.firePropertyChange("maxLifeYears", oldMaxLifeYears, maxLifeYears);
	}
	
	public double getMaxLifeUnits() {
		return maxLifeUnits;
	}

	public void setMaxLifeUnits(double maxLifeUnits) {
		Double oldMaxLifeUnits = this.maxLifeUnits;
		this.maxLifeUnits = maxLifeUnits;

		propertyChangeSupport.firePropertyChange("maxLifeUnits", oldMaxLifeUnits, maxLifeUnits);
	}
	
	public double getEstimatedCapacity0() {
		return estimatedCapacity0;
	}

	/**
	 * Numbered setters update only their scalar and fire only their own name. The indexed setters
	 * below call them first and then update the array.
	 */
	public void setEstimatedCapacity0(double estimatedCapacity0) {
		Double oldEstimatedCapacity0 = this.estimatedCapacity0;
		this.estimatedCapacity0 = estimatedCapacity0;

		propertyChangeSupport.firePropertyChange("estimatedCapacity0", oldEstimatedCapacity0, estimatedCapacity0);
	}
	
	public double getEstimatedCapacity1() {
		return estimatedCapacity1;
	}

	public void setEstimatedCapacity1(double estimatedCapacity1) {
		Double oldEstimatedCapacity1 = this.estimatedCapacity1;
		this.estimatedCapacity1 = estimatedCapacity1;

		propertyChangeSupport.firePropertyChange("estimatedCapacity1", oldEstimatedCapacity1, estimatedCapacity1);
	}
	
	public double getEstimatedCapacity2() {
		return estimatedCapacity2;
	}

	public void setEstimatedCapacity2(double estimatedCapacity2) {
		Double oldEstimatedCapacity2 = this.estimatedCapacity2;
		this.estimatedCapacity2 = estimatedCapacity2;

		propertyChangeSupport.firePropertyChange("estimatedCapacity2", oldEstimatedCapacity2, estimatedCapacity2);
	}
	
	public double getAverageCurrent0() {
		return averageCurrent0;
	}

	public void setAverageCurrent0(double averageCurrent0) {
		Double oldAverageCurrent0 = this.averageCurrent0;
		this.averageCurrent0 = averageCurrent0;

		propertyChangeSupport.firePropertyChange("averageCurrent0", oldAverageCurrent0, averageCurrent0);
	}
	
	public double getAverageCurrent1() {
		return averageCurrent1;
	}

	public void setAverageCurrent1(double averageCurrent1) {
		Double oldAverageCurrent1 = this.averageCurrent1;
		this.averageCurrent1 = averageCurrent1;

		propertyChangeSupport.firePropertyChange("averageCurrent1", oldAverageCurrent1, averageCurrent1);
	}
	
	public double getAverageCurrent2() {
		return averageCurrent2;
	}

	public void setAverageCurrent2(double averageCurrent2) {
		Double oldAverageCurrent2 = this.averageCurrent2;
		this.averageCurrent2 = averageCurrent2;

		propertyChangeSupport.firePropertyChange("averageCurrent2", oldAverageCurrent2, averageCurrent2);
	}
	
	public double getSelfDischargeCurrent0() {
		return selfDischargeCurrent0;
	}

	public void setSelfDischargeCurrent0(double selfDischargeCurrent0) {
		Double oldSelfDischargeCurrent0 = this.selfDischargeCurrent0;
		this.selfDischargeCurrent0 = selfDischargeCurrent0;

		propertyChangeSupport.firePropertyChange("selfDischargeCurrent0", oldSelfDischargeCurrent0, selfDischargeCurrent0);
	}
	
	public double getSelfDischargeCurrent1() {
		return selfDischargeCurrent1;
	}

	public void setSelfDischargeCurrent1(double selfDischargeCurrent1) {
		Double oldSelfDischargeCurrent1 = this.selfDischargeCurrent1;
		this.selfDischargeCurrent1 = selfDischargeCurrent1;

		propertyChangeSupport.firePropertyChange("selfDischargeCurrent1", oldSelfDischargeCurrent1, selfDischargeCurrent1);
	}

	public double getSelfDischargeCurrent2() {
		return selfDischargeCurrent2;
	}

	public void setSelfDischargeCurrent2(double selfDischargeCurrent2) {
		Double oldSelfDischargeCurrent2 = this.selfDischargeCurrent2;
		this.selfDischargeCurrent2 = selfDischargeCurrent2;

		propertyChangeSupport.firePropertyChange("selfDischargeCurrent2", oldSelfDischargeCurrent2, selfDischargeCurrent2);
	}
	
	public double getEstimatedBatteryLife0() {
		return estimatedBatteryLife0;
	}

	public void setEstimatedBatteryLife0(double estimatedBatteryLife0) {
		Double oldEstimatedBatteryLife0 = this.estimatedBatteryLife0;
		this.estimatedBatteryLife0 = estimatedBatteryLife0;

		propertyChangeSupport.firePropertyChange("estimatedBatteryLife0", oldEstimatedBatteryLife0, estimatedBatteryLife0);
	}
	
	public double getEstimatedBatteryLife1() {
		return estimatedBatteryLife1;
	}

	public void setEstimatedBatteryLife1(double estimatedBatteryLife1) {
		Double oldEstimatedBatteryLife1 = this.estimatedBatteryLife1;
		this.estimatedBatteryLife1 = estimatedBatteryLife1;

		propertyChangeSupport.firePropertyChange("estimatedBatteryLife1", oldEstimatedBatteryLife1, estimatedBatteryLife1);
	}
	
	public double getEstimatedBatteryLife2() {
		return estimatedBatteryLife2;
	}

	public void setEstimatedBatteryLife2(double estimatedBatteryLife2) {
		Double oldEstimatedBatteryLife2 = this.estimatedBatteryLife2;
		this.estimatedBatteryLife2 = estimatedBatteryLife2;

		propertyChangeSupport.firePropertyChange("estimatedBatteryLife2", oldEstimatedBatteryLife2, estimatedBatteryLife2);
	}
	
	public double getEstimatedBatteryLifeSingle() {
		return estimatedBatteryLifeSingle;
	}

	public void setEstimatedBatteryLifeSingle(double estimatedBatteryLifeSingle) {
		Double oldEstimatedBatteryLifeSingle = this.estimatedBatteryLifeSingle;
		this.estimatedBatteryLifeSingle = estimatedBatteryLifeSingle;

		propertyChangeSupport.firePropertyChange("estimatedBatteryLifeSingle", oldEstimatedBatteryLifeSingle, estimatedBatteryLifeSingle);
	}
	
	public double getEstimatedBatteryLifeSeries() {
		return estimatedBatteryLifeSeries;
	}

	public void setEstimatedBatteryLifeSeries(double estimatedBatteryLifeSeries) {
		Double oldEstimatedBatteryLifeSeries = this.estimatedBatteryLifeSeries;
		this.estimatedBatteryLifeSeries = estimatedBatteryLifeSeries;

		propertyChangeSupport.firePropertyChange("estimatedBatteryLifeSeries", oldEstimatedBatteryLifeSeries, estimatedBatteryLifeSeries);
	}
	
	public double getEstimatedBatteryLifeParallel() {
		return estimatedBatteryLifeParallel;
	}

	public void setEstimatedBatteryLifeParallel(double estimatedBatteryLifeParallel) {
		Double oldEstimatedBatteryLifeParallel = this.estimatedBatteryLifeParallel;
		this.estimatedBatteryLifeParallel = estimatedBatteryLifeParallel;

		propertyChangeSupport.firePropertyChange("estimatedBatteryLifeParallel", oldEstimatedBatteryLifeParallel, estimatedBatteryLifeParallel);
	}
	
	/**
	 * Reads the array with no range check, unlike the other indexed getters, so the index must lie
	 * between 0 and 2.
	 */
	public double getEstimatedCapacity(int batteryIndex) {
		return estimatedCapacity[batteryIndex];
	}

	public void setEstimatedCapacity(double estimatedCapacity,
			int batteryIndex) {
		// Dispatch covers indexes 0 and 1 explicitly. Any other value falls through to slot 2's
		// scalar setter. The scalar event, for example "estimatedCapacity0", fires first; at that
		// moment the array still holds the previous value.
		if(batteryIndex==0){
    		setEstimatedCapacity0(estimatedCapacity);
    	}
    	else if(batteryIndex==1){
    		setEstimatedCapacity1(estimatedCapacity);
    	}
    	else {
    		setEstimatedCapacity2(estimatedCapacity);
    	}

		// the whole array is passed as the old value, so the event always fires
		propertyChangeSupport.firePropertyChange("estimatedCapacity", this.estimatedCapacity, this.estimatedCapacity[batteryIndex] = estimatedCapacity);
	}

	public double getAverageCurrent(int batteryIndex) {
		// An index of 3 or more returns 0.0 instead of reaching the array.
		if(batteryIndex < this.NUM_ELEMENTS){
			return averageCurrent[batteryIndex];
		}
		else{
			return 0.0;
		}
	}

	/**
	 * For example, setAverageCurrent(2.5, 1) calls setAverageCurrent1, which fires
	 * "averageCurrent1" with 0.0 and 2.5. It then writes averageCurrent[1] and fires
	 * "averageCurrent". A second identical call skips the scalar event, because the Doubles are
	 * equal, but still fires the array event.
	 */
	public void setAverageCurrent(double averageCurrent,
			int batteryIndex) {
		if(batteryIndex==0){
    		setAverageCurrent0(averageCurrent);
    	}
    	else if(batteryIndex==1){
    		setAverageCurrent1(averageCurrent);
    	}
    	else {
    		setAverageCurrent2(averageCurrent);
    	}
		// With an index of 3 or more, the else branch above has already written the slot-2 scalar,
		// but this guard leaves the array unchanged and fires no "averageCurrent" event. The array
		// element is assigned while the arguments are evaluated, so the array passed as the old
		// value already holds the new number.
		if(batteryIndex < this.NUM_ELEMENTS){
			propertyChangeSupport.firePropertyChange("averageCurrent", this.averageCurrent, this.averageCurrent[batteryIndex] = averageCurrent);
		}
	}
	
	public double getSelfDischargeCurrent(int batteryIndex) {
		if(batteryIndex < this.NUM_ELEMENTS){
			return selfDischargeCurrent[batteryIndex];
		}
		else{
			return 0.0;
		}
	}

	public void setSelfDischargeCurrent(double selfDischargeCurrent,
			int batteryIndex) {
		// Same order as the other indexed setters: the numbered scalar and its event come first,
		// then the array slot and the "selfDischargeCurrent" event.
		if(batteryIndex==0){
    		setSelfDischargeCurrent0(selfDischargeCurrent);
    	}
    	else if(batteryIndex==1){
    		setSelfDischargeCurrent1(selfDischargeCurrent);
    	}
    	else {
    		setSelfDischargeCurrent2(selfDischargeCurrent);
    	}
		// An index of 3 or more writes only the slot-2 scalar and skips the array.
		if(batteryIndex < this.NUM_ELEMENTS){
			propertyChangeSupport.firePropertyChange("selfDischargeCurrent", this.selfDischargeCurrent, this.selfDischargeCurrent[batteryIndex] = selfDischargeCurrent);
		}
	}
	
	public double getEstimatedBatteryLife(int batteryIndex) {
		// An index of 3 or more returns 0.0.
		if(batteryIndex < this.NUM_ELEMENTS){
			return estimatedBatteryLife[batteryIndex];
		}
		else{
			return 0.0;
		}
	}

	public void setEstimatedBatteryLife(double estimatedBatteryLife,
			int batteryIndex) {
		// Indexes other than 0 and 1 go to slot 2's scalar setter.
		if(batteryIndex==0){
    		setEstimatedBatteryLife0(estimatedBatteryLife);
    	}
    	else if(batteryIndex==1){
    		setEstimatedBatteryLife1(estimatedBatteryLife);
    	}
    	else {
    		setEstimatedBatteryLife2(estimatedBatteryLife);
    	}
		// Guarded like the current setters: the array element and the "estimatedBatteryLife" event
		// change only for indexes 0 to 2.
		if(batteryIndex < this.NUM_ELEMENTS){
			propertyChangeSupport.firePropertyChange("estimatedBatteryLife", this.estimatedBatteryLife, this.estimatedBatteryLife[batteryIndex] = estimatedBatteryLife);
		}
	}
	
	public ArrayList<Double> getTimeDataHours(int batteryIndex){
		// Returns null rather than throwing for an index of 3 or more, so callers that iterate the
		// result must check for null.
		if(batteryIndex < NUM_ELEMENTS){
			return this.timeDataHours[batteryIndex];
		}
		return null;
	}
	
	public void setTimeDataHours(ArrayList<Double> timeDataHoursIn, int batteryIndex){
		// An index of 3 or more is ignored: nothing is stored and no event fires.
		if(batteryIndex < NUM_ELEMENTS){
			ArrayList<Double> oldTimeDataHours = this.timeDataHours[batteryIndex];
			this.timeDataHours[batteryIndex] = timeDataHoursIn;
			// ArrayList.equals compares elements. Replacing a list with a different list holding
			// the same values still swaps the reference, but fires no event.
			propertyChangeSupport.firePropertyChange("timeDataHours", oldTimeDataHours, timeDataHoursIn);
		}
	}
	
	public ArrayList<Double> getTimeDataDays(int batteryIndex){
		// Returns the live list for indexes 0 to 2 and null otherwise.
		if(batteryIndex < NUM_ELEMENTS){
			return this.timeDataDays[batteryIndex];
		}
		return null;
	}
	
	public void setTimeDataDays(ArrayList<Double> timeDataDaysIn, int batteryIndex){
		if(batteryIndex < NUM_ELEMENTS){
			ArrayList<Double> oldTimeDataDays = this.timeDataDays[batteryIndex];
			this.timeDataDays[batteryIndex] = timeDataDaysIn;
			// As with the hours series, a replacement list with equal contents fires nothing.
			propertyChangeSupport.firePropertyChange("timeDataDays", oldTimeDataDays, timeDataDaysIn);
		}
	}
	
	public ArrayList<Double> getTimeDataYears(int batteryIndex){
		// Returns the live list for indexes 0 to 2 and null otherwise.
		if(batteryIndex < NUM_ELEMENTS){
			return this.timeDataYears[batteryIndex];
		}
		return null;
	}
	
	public void setTimeDataYears(ArrayList<Double> timeDataYearsIn, int batteryIndex){
		if(batteryIndex < NUM_ELEMENTS){
			ArrayList<Double> oldTimeDataYears = this.timeDataYears[batteryIndex];
			this.timeDataYears[batteryIndex] = timeDataYearsIn;
			// Passing the same list instance that is already stored fires nothing, because it
			// equals itself.
			propertyChangeSupport.firePropertyChange("timeDataYears", oldTimeDataYears, timeDataYearsIn);
		}
	}
	
	public ArrayList<Double> getVoltageData(int batteryIndex){
		// Returns the live list for indexes 0 to 2 and null otherwise.
		if(batteryIndex < NUM_ELEMENTS){
			return this.voltageData[batteryIndex];
		}
		return null;
	}
	
	public void setVoltageData(ArrayList<Double> voltageDataIn, int batteryIndex){
		// Only the reference is replaced; the old list is handed to listeners as the old value and
		// is otherwise left unchanged.
		if(batteryIndex < NUM_ELEMENTS){
			ArrayList<Double> oldVoltageData = this.voltageData[batteryIndex];
			this.voltageData[batteryIndex] = voltageDataIn;
			propertyChangeSupport.firePropertyChange("voltageData", oldVoltageData, voltageDataIn);
		}
	}
	
	public ArrayList<Double> getCurrentData(int batteryIndex){
		// Returns the live list for indexes 0 to 2 and null otherwise.
		if(batteryIndex < NUM_ELEMENTS){
			return this.currentData[batteryIndex];
		}
		return null;
	}
	
	public void setCurrentData(ArrayList<Double> currentDataIn, int batteryIndex){
		// An index of 3 or more leaves every series untouched.
		if(batteryIndex < NUM_ELEMENTS){
			ArrayList<Double> oldCurrentData = this.currentData[batteryIndex];
			this.currentData[batteryIndex] = currentDataIn;
			propertyChangeSupport.firePropertyChange("currentData", oldCurrentData, currentDataIn);
		}
	}
	
	public ArrayList<Double> getCapacityData(int batteryIndex){
		// Returns the live list for indexes 0 to 2 and null otherwise.
		if(batteryIndex < NUM_ELEMENTS){
			return this.capacityData[batteryIndex];
		}
		return null;
	}
	
	public void setCapacityData(ArrayList<Double> capacityDataIn, int batteryIndex){
		if(batteryIndex < NUM_ELEMENTS){
			ArrayList<Double> oldCapacityData = this.capacityData[batteryIndex];
			this.capacityData[batteryIndex] = capacityDataIn;
			// For example, with an empty list stored, setting a list holding 1.0 fires
			// "capacityData" once. Setting a second list holding 1.0 fires nothing.
			propertyChangeSupport.firePropertyChange("capacityData", oldCapacityData, capacityDataIn);
		}
	}
}
