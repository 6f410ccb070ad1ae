/*
 * Wraps busy-screen and popup calls for the shunt programming tool. The BusyScreen is built once
 * from the application's complex tool application. Message keys are translated before display, and
 * the popup uses fixed title and close keys.
 */
package com.melbevan.fdt.application.hv.shunt.utils;

import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.hv.shunt.HVBatteryShuntProgrammingImpl;
import com.melbevan.fdt.hmi.core.translation.Translator;

public class HmiInteraction {

	private BusyScreen busyScreen = null;

	public HmiInteraction(HVBatteryShuntProgrammingImpl genImpl) {
		busyScreen = new BusyScreen(genImpl.getComplexToolApplication());
	}

	public void showBusyScreen(String displayValue) {
		busyScreen.showBusyScreen(
				Translator.getMessage("mainmenu.tools"),
				Translator.getMessage(displayValue));
	}

	public void updateBusyScreen(String updateDisplay) {
		// The title is always the translated power-down wait message, and unlike showBusyScreen,
		// updateDisplay is shown as given without translation.
		busyScreen.updateBusyScreen(
				Translator.getMessage("wait.module.power.down"),
				updateDisplay);
	}

	public void closeBusyScreen() {
		busyScreen.closeBusyScreen();
	}

	public void openPopUP(String[] array) {
		// The array is passed on unchanged with the fixed title and close-button keys.
		SimplePopupRunnable.showPopup(
				"hv.popup.title",
				array,
				"fdt.close");
	}

}
