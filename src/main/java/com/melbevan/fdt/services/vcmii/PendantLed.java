package com.melbevan.fdt.services.vcmii;

/**
 * One LED entry from getPendantLedStructure. Set it with setData before passing the array to
 * pendantSetLed.
 */
public interface PendantLed {
	/**
	 * 
	 * @return Uniquely identifies selected led
	 */
	
	public long getLedValid(); 

	/**
	 * 
	 * @return Generic values used to control the leds.
	 */
	
	public long getLedCtrl(); 

	/**
	 * 
	 * @return Blink frequency of the LED
	 */
	
	public long getLedBlinkFreq(); 

	/**
	 * Sets the led identifier, control value and blink frequency.
	 */
	
	public void setData(long ledValid, long ledCtrl, long ledBlinkFreq);
}
