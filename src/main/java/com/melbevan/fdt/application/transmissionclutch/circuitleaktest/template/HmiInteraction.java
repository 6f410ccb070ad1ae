/*
 * Wraps the HMI calls a leak test uses: a busy screen built from the test's complex tool
 * application, and simple popups. The busy screen's title and text are looked up through
 * Translator before display. Popups are shown through SimplePopupRunnable with fixed title and
 * button keys.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest.template;

import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.TransmissionClutchLeakTestImpl;
import com.melbevan.fdt.hmi.core.translation.Translator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HmiInteraction {
	private BusyScreen busyScreen = null;
	private static final Logger LOG = LoggerFactory.getLogger(HmiInteraction.class);
	private HookupPopupHelper hookupHelper;

	private static final String INSTRUCTIONS = "GenericInstruction";

	private TransmissionClutchLeakTestImpl transmissionClutchLeakTest;

	public HmiInteraction(TransmissionClutchLeakTestImpl transmissionClutchLeakTest) {
		this.busyScreen = new BusyScreen(transmissionClutchLeakTest.getComplexToolApplication());
		this.transmissionClutchLeakTest = transmissionClutchLeakTest;
	}

	public void showBusyScreen(String displayValue) {
		this.busyScreen.showBusyScreen(Translator.getMessage("transmission.clutch.leak.test"),
				Translator.getMessage(displayValue));
	}

	/**
	 * Only the title is translated here; updateDisplay is shown as given, so callers pass text
	 * that is already readable.
	 */
	public void updateBusyScreen(String updateDisplay) {
		busyScreen.updateBusyScreen(Translator.getMessage("mainmenu.tools"), updateDisplay);
	}

	public void closeBusyScreen() {
		busyScreen.closeBusyScreen();
	}

	/**
	 * Returns whatever SimplePopupRunnable.showPopup reports for the two-button popup, whose
	 * buttons are keyed exit and continue.
	 */
	public boolean openPopUpReturn(String[] array) {
		LOG.info("Shop simple popup");
		return SimplePopupRunnable.showPopup("keystateManager.popup", array, "fdt.exit", "fdt.continue");
	}

	public void openPopUP(String[] array) {
		SimplePopupRunnable.showPopup("mode6.title", array, "fdt.exit");
	}

}
