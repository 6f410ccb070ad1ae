/*
 * Holds a set of display settings: area height, order, fill, lower and upper limits, min and max
 * range, widget type and a signal-to-configuration map. Getters are public, while the setters for
 * these per-instance values are protected, so only code in this package or in subclasses can
 * change them. Two static fields, a similar-recordings flag and a list of string lists, are shared
 * by every instance.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HmiConfigurations {	
	private int areaHeight;
	private int order;
	private boolean isFilled;
	private double lowerLimit;
	private double minRange;
	private double maxRange;
	private double upperLimit;
	private WidgetType widgetType;
	private Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations= new HashMap<Signal, SignalLiveDisplayConfiguration>();
	/**
	 * Static and true until it is set otherwise, so one value applies to every instance until it
	 * is changed.
	 */
	private static boolean unSimilarRecordings = true;
	/**
	 * Static and shared by all instances, and the setter replaces the list reference instead of
	 * copying it.
	 */
	private static List<List<String>> oldOverlaidedSignal = new ArrayList<List<String>>();

	public int getAreaHeight() {
		return areaHeight;
	}
	
	protected void setAreaHeight(int areaHeight) {
		this.areaHeight = areaHeight;
	}
    
   	public boolean getFilled() {
		return isFilled;
	}
    
    protected void setFilled(boolean isFilled) {
		this.isFilled = isFilled;
	}
    
    public double getLowerLimit() {
		return lowerLimit;
	}

	protected void setLowerLimit(double lowerLimit) {
		this.lowerLimit = lowerLimit;
	}
    
    public double getUpperLimit() {
		return upperLimit;
	}

	protected void setUpperLimit(double upperLimit) {
		this.upperLimit = upperLimit;
	}
   
    public double getMinRange() {
		return minRange;
	}
    
    protected void setMinRange(double minRange) {
		this.minRange = minRange;
	}
    
    public double getMaxRange() {
		return maxRange;
	}
    
    protected void setMaxRange(double maxRange) {
		this.maxRange = maxRange;
	}
    
    public WidgetType getWidgetType() {
		return widgetType;
	}
    
    protected void setWidgetType(WidgetType widgetType) {
		this.widgetType = widgetType;
	}
	
	public Map<Signal, SignalLiveDisplayConfiguration> getSignalLiveDisplayConfigurations() {
		return signalLiveDisplayConfigurations;
	}
	
	/**
	 * Replaces the map reference instead of copying it, so from then on this object and the caller
	 * share the same entries.
	 */
	public void setSignalLiveDisplayConfigurations(Map<Signal, SignalLiveDisplayConfiguration> config) {
		signalLiveDisplayConfigurations = config;
	}
	
	public static boolean getUnSimilarRecordings() {
		return unSimilarRecordings;
	}
	
	public static void setunSimilarRecordings(boolean unSimilarRecordings1) {
		unSimilarRecordings = unSimilarRecordings1;
	}

	protected void setOrder(int order) {
		this.order = order;
	}
	
	public int getOrder() {
		return order;
	}
        
	public static void setOverlaidedSignals(List<List<String>> previousOverlaidedSignal) {
		oldOverlaidedSignal = previousOverlaidedSignal;
	}

	public static List<List<String>> getOverlaidedSignals() {
		return oldOverlaidedSignal;
	}
}
