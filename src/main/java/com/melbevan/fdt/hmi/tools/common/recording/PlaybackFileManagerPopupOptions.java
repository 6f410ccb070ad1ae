package com.melbevan.fdt.hmi.tools.common.recording;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;
import com.melbevan.otx.services.vehicle.file.ToolType;

class PlaybackFileManagerPopupOptions extends DialogPopupOptions {

	/**
	 * The constructor
	 *
	 * @param toolType
	 */
	public PlaybackFileManagerPopupOptions(ToolType toolType) {

		String tool = fileManagerTitle(toolType);
		String title = tool + " " + Translator.getMessage("playback.file.manager.popup.title");
		// tooltype name is added in the title of file manager
		setTitle(title);
		setHeaderVisible(true);
		setCloseVisible(true);

	}

	/*
	 * Adds the leading string to title of File Manager
	 *
	 * @param String toolType from the title of the file manger
	 * 
	 * @return String title preceding to the title of File manager
	 */
	public String fileManagerTitle(ToolType toolType) {
		String title = null;

		// An extension prefix of "x" gives an empty title, so the constructor's title starts with
		// a space. An unlisted prefix returns null, which the concatenation in the constructor
		// renders as "null".
		switch (toolType.getExtensionPrefix()) {
		case "d":
			title = Translator.getMessage("datalogger.title");
			break;
		case "p":
			title = Translator.getMessage("powerbalance.title");
			break;
		case "m":
			title = Translator.getMessage("misfiremonitor.title");
			break;
		case "c":
			title = Translator.getMessage("cfr.title");
			break;
		case "x":
			title = "";
			break;
		default:
			// Do nothing
		}
		return title;
	}
}
