package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;

/**
 * An extension of {@link DialogPopupOptions}
 * 
 * needed so we can set the title.
 * 
 */
class NetworkSettingsPopupOptions extends DialogPopupOptions {
	
	/**
	 * public constructor
	 */
	public NetworkSettingsPopupOptions() {
		super();
		
		// The title text is looked up under "settings.network.title", and the header is shown.
		setTitle(Translator.getMessage("settings.network.title"));
		setHeaderVisible(true);
		
	}
	
}
