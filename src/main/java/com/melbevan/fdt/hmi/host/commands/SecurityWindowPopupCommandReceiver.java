/*
 * Implemented by whatever displays the popup this command requests.
 */
package com.melbevan.fdt.hmi.host.commands;

public interface SecurityWindowPopupCommandReceiver {

	void showSecurityWindowPopup();
}
