/*
 * Captures a tool type and two flags once and, on each execution, forwards them to the receiver's
 * showPopup; it returns null because Void has no value.
 */
package com.melbevan.fdt.hmi.host.commands;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.file.ToolType;

public class FileManagerCommand extends AbstractCommand<FileManagerCommandReceiver, Void, Exception> {

	private final ToolType toolType;
	/**
	 * All fields are final, so an instance always executes with the values it was built with.
	 */
	private final boolean isMenuItem;
	private final boolean archiveOnlyMode;

	public FileManagerCommand(ToolType toolType, boolean isMenuItem, boolean archiveOnlyMode) {
		this.archiveOnlyMode = archiveOnlyMode;
		this.isMenuItem = isMenuItem;
		this.toolType = toolType;
	}

	@Override
	public Void execute(FileManagerCommandReceiver receiver) throws Exception {
		receiver.showPopup(toolType, isMenuItem, archiveOnlyMode);
		return null;
	}

}
