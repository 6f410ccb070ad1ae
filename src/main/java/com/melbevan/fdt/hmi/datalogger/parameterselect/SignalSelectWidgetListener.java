package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import java.util.Map;

/**
 * Provides an interface for classes that respond to events from the live display.
 * 
 */
public interface SignalSelectWidgetListener
{
    /**
     * This method fires the event to update the percentage of list of PIDS 
     * selected
     */
    void updatePidsUsagePercentage();

   /**
    * Signal highlighted change notification
    * @param event
    */
	void highlightedSignalChanged(final SignalSelectWidgetEvent event);
	
	/**
	 * Signal to add probe for the highlighted Signal
	 * @param event The highlighted Signal
	 */
	void addProbe(final HmiSignal event);
	
	/**
	 * Signal to remove probe for the highlighted Signal
	 * @param event The highlighted Signal
	 */
	void removeProbe(final HmiSignal event);

	/**
	 * add signal change notification
	 * @param event
	 */
	void addSelectedSignals(final SignalSelectWidgetEvent event, final PidUsageIndicator accumulator, final boolean isRepetitive, final boolean isMultiple, final HmiModule targetHmiModule);
	
	/**
	 * remove signal change notification
	 * @param event
	 */
	void removeSelectedSignals(final SignalSelectWidgetEvent event, Map<Integer,Integer> accumulator, final boolean isRepetitive, final HmiModule targetHmiModule, final boolean isAllSelected);

	/**
	 * Notify to description change
	 * @param event instance of SignalSelectWidgetEvent
	 */
	void descriptionChanged(final SignalSelectWidgetEvent event);
	/**
	 * Update live Data continue button
	 * @param event
	 * @param disable
	 */
	void updateContinueButton(final SignalSelectWidgetEvent event, final boolean disable);
	
	/**
	 * Restart Live Data communication
	 */
	void restartLiveDisplay();

	/**
	 * Calculates the Percentage
	 **/
	void setPidsUsagePercentage();
	    
}
