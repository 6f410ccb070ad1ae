/*
 * Gives the popup the "pid.groups" title and shows both the header and the close control, whatever
 * flag is passed.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

class SaveRetrievalConfigPopupOptions extends DialogPopupOptions {
	
	public SaveRetrievalConfigPopupOptions(boolean isRetrieveModules)
	{
		setTitle(Translator.getMessage("pid.groups"));	
		setHeaderVisible(true);
		setCloseVisible(true);
	}

}
