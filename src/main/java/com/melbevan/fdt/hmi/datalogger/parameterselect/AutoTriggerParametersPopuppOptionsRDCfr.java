/*
 * Options passed by the RDCfr auto trigger popup to its superclass; constructing them sets the
 * translated signals-settings title and shows the header.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

/**
 * Dialog popup options.
 * 
 */
class AutoTriggerParametersPopuppOptionsRDCfr extends DialogPopupOptions {

	/**
	 * Constructor.
	 */
	public AutoTriggerParametersPopuppOptionsRDCfr() {
		setTitle(Translator.getMessage("cfr.signals.settings"));
		setHeaderVisible(true);
	}
}
