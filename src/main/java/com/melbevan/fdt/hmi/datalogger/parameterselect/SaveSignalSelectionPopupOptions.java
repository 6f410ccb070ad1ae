/*
 * Dialog options giving the save dialog a translated title and a visible header, passed to
 * DialogPopup by the dialog's constructor.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

class SaveSignalSelectionPopupOptions extends DialogPopupOptions
{
	public SaveSignalSelectionPopupOptions()
	{
		setTitle(Translator.getMessage("datalogger.parameterselect.save.selected.signals"));
		setHeaderVisible(true);
	}
}
