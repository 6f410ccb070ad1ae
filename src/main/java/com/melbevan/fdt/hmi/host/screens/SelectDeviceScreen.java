/*
 * Lets SelectDevice attach a SelectDeviceScreenListener to its popup through a cast.
 */
package com.melbevan.fdt.hmi.host.screens;

public interface SelectDeviceScreen {
	
	public void setListener(SelectDeviceScreenListener listener);
}
