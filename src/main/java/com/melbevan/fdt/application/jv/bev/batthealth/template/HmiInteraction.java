package com.melbevan.fdt.application.jv.bev.batthealth.template;

import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.hmi.core.translation.Translator;

/**
 * A thin wrapper over the busy screen of the JV battery health tools.
 */
public class HmiInteraction {

    private final BusyScreen busyScreen;

    public HmiInteraction(CommsServices impl) {
        busyScreen = new BusyScreen(impl.getComplexToolApplication());
    }

    /**
     * Shows the busy screen.
     * @param displayValue translation key of the text to display
     */
    public void showBusyScreen(String displayValue) {
        busyScreen.showBusyScreen(Translator.getMessage("mainmenu.tools"), Translator.getMessage(displayValue));
    }

    /**
     * Updates the busy screen with text that is shown as given.
     */
    public void updateBusyScreen(String updateDisplay) {
        busyScreen.updateBusyScreen(Translator.getMessage("mainmenu.tools"), updateDisplay);
    }

    public void closeBusyScreen() {
        busyScreen.closeBusyScreen();
    }
}
