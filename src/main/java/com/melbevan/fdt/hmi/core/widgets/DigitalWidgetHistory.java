package com.melbevan.fdt.hmi.core.widgets;

/**
 * This class tmiplement methods which are getting history reference details about trigger value.
 * 
 */
public class DigitalWidgetHistory {
	/**
	 * Holds only the previous trigger state flags. They start as not triggered, value in range, no
	 * range defined and monitor disabled.
	 */
	private boolean lastHasPrevioulsyTriggered = false;
	/**
	 * This is the only flag that starts true.
	 */
	private boolean lastIsValueInTriggeredRange = true;
	private boolean lastIsRangeDefined = false;
	/**
	 * This field has no initializer, so it starts false.
	 */
	private boolean lastIsTriggerMonitorEnabled;

	/**@return the lastHasPrevioulsyTriggered*/
	public boolean isLastHasPrevioulsyTriggered() {
		return lastHasPrevioulsyTriggered;
	}
	/**@param lastHasPrevioulsyTriggered the lastHasPrevioulsyTriggered to set*/
	public void setLastHasPrevioulsyTriggered(final boolean lastHasPrevioulsyTriggered) {
		this.lastHasPrevioulsyTriggered = lastHasPrevioulsyTriggered;
	}
	/**@return the lastIsValueInTriggeredRange*/
	public boolean isLastIsValueInTriggeredRange() {
		return lastIsValueInTriggeredRange;
	}
	/**@param lastIsValueInTriggeredRange the lastIsValueInTriggeredRange to set*/
	public void setLastIsValueInTriggeredRange(final boolean lastIsValueInTriggeredRange) {
		this.lastIsValueInTriggeredRange = lastIsValueInTriggeredRange;
	}
	/**@return the lastIsRangeDefined*/
	public boolean isLastIsRangeDefined() {
		return lastIsRangeDefined;
	}
	/**@param lastIsRangeDefined the lastIsRangeDefined to set*/
	public void setLastIsRangeDefined(final boolean lastIsRangeDefined) {
		this.lastIsRangeDefined = lastIsRangeDefined;
	}
	/**@return the lastIsTriggerMonitorEnabled*/
	public boolean isLastIsTriggerMonitorEnabled() {
		return lastIsTriggerMonitorEnabled;
	}
	/**@param lastIsTriggerMonitorEnabled the lastIsTriggerMonitorEnabled to set*/
	public void setLastIsTriggerMonitorEnabled(final boolean lastIsTriggerMonitorEnabled) {
		this.lastIsTriggerMonitorEnabled = lastIsTriggerMonitorEnabled;
	}
}
