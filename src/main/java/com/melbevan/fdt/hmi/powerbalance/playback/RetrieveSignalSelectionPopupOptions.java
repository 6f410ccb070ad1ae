package com.melbevan.fdt.hmi.powerbalance.playback;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

/**
 * Options for the retrieve recording popup.
 */
class RetrieveSignalSelectionPopupOptions extends DialogPopupOptions {

	/**
	 * Sets the popup title and shows the header.
	 */
	public RetrieveSignalSelectionPopupOptions() {
		// The title text is looked up through Translator when the options are built.
		setTitle(Translator.getMessage("datalogger.playback.retrieve.popup.title"));
		setHeaderVisible(true);
	}
}
