package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

public interface LiveDisplayPlots {
	/**
	 * Get the user defined range low value
	 * @return low value
	 */
	public Double getModLowRange();
	
	/**
	 * Get the user defined range high value
	 * @return high value
	 */
	public Double getModHighRange();
	
	/**
	 * Cleared when the whole widget is dropped into the container area.
	 */
	public boolean isMoved();
	
	public void setMoved(boolean moved);
}
