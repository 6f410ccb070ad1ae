package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;

/**
 * Various {@link DialogPopup} options for About Dialogs.
 */
class AboutDialogOptions extends DialogPopupOptions {

	/**
	 * Setup the default options.
	 */
	public AboutDialogOptions() {

		// The title is the translated "mainmenu.about" text. The header is made visible so that
		// the title shows.
		setTitle(Translator.getMessage("mainmenu.about"));
		setHeaderVisible(true);
	}
}
