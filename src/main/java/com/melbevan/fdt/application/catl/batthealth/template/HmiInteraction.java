package com.melbevan.fdt.application.catl.batthealth.template;

import com.melbevan.fdt.application.catl.batthealth.CatlBattHealthImpl;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.translation.Translator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A thin wrapper over the busy screen and simple popups for impl's application.
 */
public class HmiInteraction {

    private BusyScreen busyScreen = null;
    private static final Logger LOG = LoggerFactory.getLogger(HmiInteraction.class);
    private HookupPopupHelper hookupHelper;
    private static final String INSTRUCTIONS = "GenericInstruction";
    private CatlBattHealthImpl genImpl;


    public HmiInteraction(CatlBattHealthImpl genImpl) {
        // The busy screen is bound to impl's application once, at construction.
        busyScreen = new BusyScreen(genImpl.getComplexToolApplication());
        this.genImpl = genImpl;
    }

    /**
     * Shows busy screen.
     * @param displayValue value mml to display
     */
    public void showBusyScreen(String displayValue) {

        // displayValue is a translation key here, unlike updateBusyScreen, which shows its text as
        // given.
        busyScreen.showBusyScreen(Translator.getMessage("mainmenu.tools"), Translator.getMessage(displayValue));

    }

    /**
     * Updates busy screen.
     * @param updateDisplay value of item to display.
     */
    public void updateBusyScreen(String updateDisplay) {

        // updateDisplay is shown untranslated, so pass text that is already localized.
        busyScreen.updateBusyScreen(Translator.getMessage("mainmenu.tools"), updateDisplay);

    }

    /**
     * Close busy screen.
     */
    public void closeBusyScreen() {

        busyScreen.closeBusyScreen();

    }


    /**
     * Shows a popup with exit and continue options.
     * @param array of message lines.
     * @return result of the popup selection.
     */
    public boolean openPopUpReturn(String[] array) {
        LOG.info("Shop simple popup");
        // The title and both button labels are translation keys. The popup's boolean result is
        // returned unchanged.
        return SimplePopupRunnable.showPopup("keystateManager.popup", array, "fdt.exit", "fdt.continue");
    }

    /**
     * Shows a popup with an exit option.
     * @param array of message lines.
     */
    public void openPopUP(String[] array) {
        SimplePopupRunnable.showPopup("mode6.title", array, "fdt.exit");
    }


}
