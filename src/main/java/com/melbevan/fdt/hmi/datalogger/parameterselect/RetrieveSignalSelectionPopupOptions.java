/*
 * Sets the dialog title from the retrieval mode, using the module text when retrieving modules and
 * the signal text otherwise, and shows the header.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

class RetrieveSignalSelectionPopupOptions extends DialogPopupOptions {
	
	public RetrieveSignalSelectionPopupOptions(boolean isRetrieveModules)
	{
		if (isRetrieveModules)
		{
			setTitle(Translator.getMessage("datalogger.moduleSelect.retrieve.selected.modules"));
		} else {
			setTitle(Translator.getMessage("datalogger.parameterselect.retrieve.selected.signals"));
		}
		setHeaderVisible(true);
	}

}
