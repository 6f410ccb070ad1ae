/*
 * Sets the network test popup's dialog options: a translated title and a visible header region.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;

class NetworkTestPopupOptions extends DialogPopupOptions {

	public NetworkTestPopupOptions() {

		setTitle(Translator.getMessage("settings.network.test.title"));

		// Turn on the header region
		setHeaderVisible(true);
	}
}
