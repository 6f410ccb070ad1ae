/*
 * Wraps the busy screen and the simple popups that the clutch leak test shows while it works, with
 * text looked up through Translator. The constructor builds one BusyScreen per instance from the
 * tool application. Show, update and close therefore act on that same screen, and show should come
 * first.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.screens;

import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HmiInteraction {
	private BusyScreen busyScreen=null;
	private static final Logger LOG = LoggerFactory.getLogger( HmiInteraction.class ); 
	private HookupPopupHelper hookupHelper;
	private static final String INSTRUCTIONS="GenericInstruction";
	private ITransmissionClutchLeakTestAbstractImpl transmissionClutchLeakTest;

	public HmiInteraction(ITransmissionClutchLeakTestAbstractImpl systemImpl) {
		busyScreen = new BusyScreen(systemImpl.getComplexToolApplication());
		transmissionClutchLeakTest = systemImpl;
	}

	public void showBusyScreen(String displayValue) {
		busyScreen.showBusyScreen(Translator.getMessage("transmission.clutch.leak.test"),
				Translator.getMessage(displayValue));
	}

	/**
	 * Only the title key is translated. updateDisplay is shown exactly as given, so it must
	 * already be display text.
	 */
	public void updateBusyScreen(String updateDisplay) {
		busyScreen.updateBusyScreen(Translator.getMessage("mainmenu.tools"),
				updateDisplay );
	}

	public void closeBusyScreen() {
		busyScreen.closeBusyScreen();
	}

	/**
	 * Shows a popup with exit and continue button keys and returns the boolean that
	 * SimplePopupRunnable.showPopup gives back.
	 */
	public boolean openPopUpReturn(String[] messages) {
		LOG.info("Shop simple popup");
		return SimplePopupRunnable.showPopup("keystateManager.popup", messages,	"fdt.exit","fdt.continue");
	}
	/**
	 * Same kind of popup, with only the exit key and no result for the caller.
	 */
	public void openPopUP(String[] messages) {
		SimplePopupRunnable.showPopup("mode6.title", messages,	"fdt.exit");
	}
}
