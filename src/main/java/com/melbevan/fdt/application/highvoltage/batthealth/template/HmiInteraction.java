package com.melbevan.fdt.application.highvoltage.batthealth.template;

import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.highvoltage.batthealth.HighVoltageBattHealthprogrammingImpl;
import com.melbevan.fdt.hmi.core.translation.Translator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is for fn used for presenting the hmi.
 */
public class HmiInteraction {

    /** Busy Screen handler. */
    private BusyScreen busyScreen = null;

    /** logs data. */
    private static final Logger LOG = LoggerFactory.getLogger(HmiInteraction.class);

    /** This shows the Hookup screen. */
    private HookupPopupHelper hookupHelper;
    
    /** This is the name of a mml parameter which aids in the selection of the correct instructions based upon the application path. */
    private static final String INSTRUCTIONS = "GenericInstruction";
    
	/** Battery management implement class for High voltage battery health. */
	private HighVoltageBattHealthprogrammingImpl genImpl;
	
    /**
	 * Constructor for this class.
	 * @param genImpl is the battery management implement class for High voltage battery health moded.
	 */
    public HmiInteraction(final HighVoltageBattHealthprogrammingImpl genImpl){
    	
    	// Created once here, so the show, update and close calls all act on the same busy screen.
    	busyScreen = new BusyScreen(genImpl.getComplexToolApplication());
    	this.genImpl = genImpl;
    }

    /** Method for busy screen. */
    public void showBusyScreen(final String displayValue) {
        // Both the title and displayValue are translation keys.
        busyScreen.showBusyScreen(Translator.getMessage("mainmenu.tools"),
                Translator.getMessage(displayValue));
    }

    /** Method for updating busy screen. */
    public void updateBusyScreen(final String updateDisplay) {
        // Unlike showBusyScreen, updateDisplay is shown as given, not translated.
        busyScreen.updateBusyScreen(Translator.getMessage("mainmenu.tools"),
                updateDisplay);
    }

    /** Method to close the busy screen. */
    public void closeBusyScreen() {
        busyScreen.closeBusyScreen();
    }

	/**
	 * this runs generic popup screen and returns the popup result.
	 * 
	 * @param messages
	 *            : Text message for popup screen.
	 * @return returns the popup result
	 */

	public boolean openPopUpReturn(final String[] messages) {

		LOG.info("Shop simple popup");
		// The title and both buttons, exit then continue, are passed as keys. The result is
		// whatever showPopup reports.
		return SimplePopupRunnable.showPopup(
				("keystateManager.popup"), messages, "fdt.exit",
				"fdt.continue");

	}
    
   

    /**
     * this runs generic popup screen and returns nothing.
     * 
     * @param messages
     *            : Text message for popup screen.
     */
    public void openPopUP(final String[] messages) {

        // Has a single exit button, and its result is discarded.
        SimplePopupRunnable.showPopup("mode6.title", messages, "fdt.exit");
    }
    
    /**
     * this runs generic popup screen and returns an integer value.
     * 
     * @param messages
     *            : Text message for popup screen.
     * @return choiceResult returns the multiple choice num state.
     */
    public int openMultipleChoicesPopUP(final String []messages, final String title, final String choiceOne, final String choiceTwo, final String choiceThree) {
    	
    	// Returns the index or state from showPopup for the three given choices unchanged.
    	return SimplePopupRunnable.showPopup(title, messages, choiceOne, choiceTwo, choiceThree, false, true);
    }
}
