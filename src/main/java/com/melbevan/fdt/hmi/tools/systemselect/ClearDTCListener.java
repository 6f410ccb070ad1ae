/*
 * Callback receiving a tools event together with the DTC clear type chosen.
 */
package com.melbevan.fdt.hmi.tools.systemselect;

import com.melbevan.fdt.application.core.dtc.DTCClearType;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;

public interface ClearDTCListener {

	public void selectionClearDTC(HmiToolsEvent event, DTCClearType clearType);

}
