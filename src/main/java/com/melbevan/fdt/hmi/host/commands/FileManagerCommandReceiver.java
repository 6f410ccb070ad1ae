/*
 * Implemented by whatever shows the file popup when the file-manager command executes.
 */
package com.melbevan.fdt.hmi.host.commands;

import com.melbevan.otx.services.vehicle.file.ToolType;

public interface FileManagerCommandReceiver {

	void showPopup(ToolType toolType, boolean isMenuItem, boolean archiveOnlyMode);

}
