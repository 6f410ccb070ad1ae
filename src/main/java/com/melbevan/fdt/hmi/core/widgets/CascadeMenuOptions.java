/*
 * Holds one flag, false by default; when it is false, a click on an item clears all other
 * selections first.
 */
package com.melbevan.fdt.hmi.core.widgets;

public class CascadeMenuOptions {

    private boolean multiSelectionEnabled;

	public boolean isMultiSelectionEnabled() {
		return multiSelectionEnabled;
	}

	public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {
		this.multiSelectionEnabled = multiSelectionEnabled;
	}    
}
