/*
 * Display options for a dialog popup: when constructed, they set a translated signals-settings
 * title and make the dialog header visible.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

/**
 * Dialog popup options.
 * 
 */
class AutoTriggerParametersPopuppOptions extends DialogPopupOptions {

	/**
	 * Constructor.
	 */
	public AutoTriggerParametersPopuppOptions() {
		setTitle(Translator.getMessage("cfr.signals.settings"));
		setHeaderVisible(true);
	}
}
