package com.melbevan.fdt.hmi.tools.systemselect;

import com.melbevan.fdt.hmi.tools.HmiToolsEvent;

/**
 * The listener for the system select screen events
 */
public interface SystemSelectScreenListener {
	/**
	 * Called if a selection of Systems or Modules is ready for use and the user
	 * has confirmed the selection
	 * 
	 * @param e
	 *            the FDT HMI Tools event object
	 */
	void selectionConfirmed(HmiToolsEvent e);

	/**
	 * Called when the user wishes to exit the HMI Tools application
	 * 
	 * @param e
	 *            the FDT HMI Tools event object
	 */
	void selectionExit(HmiToolsEvent e);
}
