/*
 * Options giving the elective upgrade popup a translated heading as its title and a visible
 * header.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;

class ElectiveUpgradePopupOptions extends DialogPopupOptions {

	public ElectiveUpgradePopupOptions() {
		setTitle(Translator.getMessage("vehicle.software.elective.activation.heading"));	
        setHeaderVisible(true);
	}
}
