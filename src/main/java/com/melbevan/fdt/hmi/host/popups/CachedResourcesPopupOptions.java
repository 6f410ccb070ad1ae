package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;

/**
 * Options class for the cached resources popup.
 */
class CachedResourcesPopupOptions extends DialogPopupOptions {

	/**
	 * Initialise the options.
	 */
	public CachedResourcesPopupOptions() {
		// The title is resolved from its translation key once, when these options are built.
		setTitle(Translator.getMessage("fap.cached.resources"));
		setHeaderVisible(true);
		setCloseVisible(true);
	}
}
