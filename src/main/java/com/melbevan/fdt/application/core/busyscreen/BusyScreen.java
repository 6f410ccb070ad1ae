/*
 * Shows the host's busy screen at most once per instance. The first showBusyScreen opens it with
 * the title and message bound as inbound arguments, and later calls only change those two
 * variables. closeBusyScreen closes it and clears the handle, so the next show opens a new one.
 * Every method locks the instance, so open, update and close do not interleave.
 */
package com.melbevan.fdt.application.core.busyscreen;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.InboundArgument;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.otx.api.complextool.ComplexToolApplication;
import com.melbevan.otx.services.ui.command.CloseScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The host's busy screen as a tool shows it: opened through the tool's screen service, its title
 * and message updated while it is up, and closed again.
 */
public class BusyScreen {

    private static final Logger LOG = LoggerFactory.getLogger(BusyScreen.class);
    /**
     * Suffixed with this instance's identity hash when the screen is opened.
     */
    private static final String SCREEN_NAME = "FDT_HOST_BUSY_SCREEN@";

    private final ComplexToolApplication complexToolApplication;
    private final StringVariable title = new StringVariable();
    private final StringVariable message = new StringVariable();
    /**
     * Null while nothing is open, including after a failed open.
     */
    private Screen screen;

    public BusyScreen(final ComplexToolApplication complexToolApplication) {
        this.complexToolApplication = complexToolApplication;
    }

    /** Shows the busy screen, or updates it when it is already up. */
    public synchronized void showBusyScreen(final String titleText, final String messageText) {
        if (screen != null) {
            updateBusyScreen(titleText, messageText);
            return;
        }
        title.setValue(titleText);
        message.setValue(messageText);
        try {
            screen = complexToolApplication.openScreen(SCREEN_NAME + System.identityHashCode(this), new Argument[] {
                new InboundArgument<>("BUSY_TITLE", title), new InboundArgument<>("BUSY_MESSAGE", message)});
        } catch (Exception e) {
            // The screen stays null, so the next showBusyScreen tries to open it again.
            LOG.error("Could not show busy screen {}", titleText, e);
        }
    }

    /**
     * With no screen open the values are only stored; the next show sets them anew before opening.
     */
    public synchronized void updateBusyScreen(final String titleText, final String messageText) {
        title.setValue(titleText);
        message.setValue(messageText);
    }

    public synchronized void closeBusyScreen() {
        if (screen != null) {
            CommandUtil.invokeCommand(new CloseScreen(screen));
            // Cleared so that a later show opens a fresh screen; closing again does nothing.
            screen = null;
        }
    }
}
