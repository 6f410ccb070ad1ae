package com.melbevan.fdt.services.vcmii;

/**
 * Seven-segment pattern plus decimal point and blink settings. Get an instance from
 * getPendantDispStructure, fill it with setData, then pass it to pendantSetSegDisp.
 * pendantGetSegDisp returns the current pattern in the same form.
 */
public interface PendantDisp {
	/**
	 * 
	 * @return Represents which segment lights up.
	 */
	
	public long getSegmentA(); 

	/**
	 * 
	 * @return Represents which segment lights up.
	 */
	
	public long getSegmentB(); 

	/**
	 * 
	 * @return Represents which segment lights up.
	 */
	
	public long getSegmentC(); 

	/**
	 * 
	 * @return Represents which segment lights up.
	 */
	
	public long getSegmentD(); 

	/**
	 * 
	 * @return Represents which segment lights up.
	 */
	
	public long getSegmentE(); 

	/**
	 * 
	 * @return Represents which segment lights up.
	 */
	
	public long getSegmentF(); 

	/**
	 * 
	 * @return Represents which segment lights up.
	 */
	
	public long getSegmentG(); 

	/**
	 * 
	 * @return Represents which segment lights up.
	 */
	
	public long getSegmentDecimalPoint(); 

	/**
	 * 
	 * @return The blinking frequency of the display.
	 */
	
	public long getBlinkFreq(); 

	/**
	 * 
	 * @return The blinking control of the display.
	 */
	
	public long getBlinkControl(); 

	/**
	 * Sets all segment, blink frequency and blink control values of the display.
	 */
	
	public void setData(long segmentA, long segmentB,
			long  segmentC, long  segmentD, long  segmentE, long  segmentF, long  segmentG,
			long segmentDecimalPoint, long blinkFreq, long blinkControl);
}
