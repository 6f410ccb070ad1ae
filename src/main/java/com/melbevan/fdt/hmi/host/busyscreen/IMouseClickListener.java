package com.melbevan.fdt.hmi.host.busyscreen;

/**
 * The Interface for the Mouse Click listener.
 */
public interface IMouseClickListener {
	
	/**
	 * cancel the click listener, from host method
	 */
	public void cancelClickStatus();
}
