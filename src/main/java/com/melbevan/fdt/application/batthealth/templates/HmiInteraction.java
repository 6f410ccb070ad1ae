/*
 * Wraps the busy screen and simple popups used by the battery health flow, translating message
 * keys before display. Each instance builds one busy screen from the tool application in its
 * constructor, so show, update and close all act on that same screen. The popup methods hand their
 * lines and button keys to SimplePopupRunnable and return whatever choice it reports.
 */
package com.melbevan.fdt.application.batthealth.templates;

import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.translation.Translator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HmiInteraction {
	
	private BusyScreen busyScreen = null;
	
	private static final Logger LOG = LoggerFactory.getLogger(HmiInteraction.class);
	private HookupPopupHelper hookupHelper;
	private static final String INSTRUCTIONS = "GenericInstruction";
	private BattHealthImpl genImpl;
	
	public HmiInteraction(BattHealthImpl genImpl) {
		busyScreen = new BusyScreen(genImpl.getComplexToolApplication());
		this.genImpl = genImpl;
	}

	/**
	 * Both the fixed title key and displayValue are treated as translation keys.
	 */
	public void showBusyScreen(String displayValue){
		busyScreen.showBusyScreen(Translator.getMessage("mainmenu.tools"), Translator.getMessage(displayValue));
	}
	
	/**
	 * Unlike showBusyScreen, only the title is translated; updateDisplay is shown as given.
	 */
	public void updateBusyScreen(String updateDisplay){
		busyScreen.updateBusyScreen(Translator.getMessage("mainmenu.tools"), updateDisplay);
	}
	
	public void closeBusyScreen(){
		busyScreen.closeBusyScreen();
	}
	
/**
 * Returns SimplePopupRunnable's boolean for a popup with exit and continue buttons;
 * NewCommsInteraction writes only when this is true.
 */
public boolean openPopUpReturn(String [] array){
		
		LOG.info("Shop simple popup");
		return SimplePopupRunnable.showPopup("keystateManager.popup", array, "fdt.exit","fdt.continue");
	}
	
	public void openPopUP(String [] array){
		SimplePopupRunnable.showPopup("mode6.title", array, "fdt.exit");
	}
	
	/**
	 * Returns the int choice from a three-button popup; title and choices are passed through
	 * untranslated here.
	 */
	public int openMultipleChoicesPopUP(String [] array, String title, String choiceOne, String choiceTwo, String choiceThree){
		
		return SimplePopupRunnable.showPopup(title, array, choiceOne,choiceTwo,choiceThree, false, true);
	}
}
