package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.datalogger.commands.AllPidOutCommandedModeCommand;
import com.melbevan.fdt.hmi.host.popups.ReleaseCommandsPopup;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This helper class is used to handle the Releasing commanded signals.
 */

public class ReleaseSignalsHelper {

    /**
     * The Constant LOG.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ReleaseSignalsHelper.class);

    /**
     * The Live Display Screen
     */
    private LiveDisplayScreen liveDisplayScreen;

    /**
     * The variable to get the response from the release popup
     */
    private int response = 0;

    /**
     * The variable containing the user selection of all signal or selected signal
     */
    private String userSelection;

    /**
     * Instantiates the releaseSignalsHelper
     *
     * @param numberOfSignals The number of signals in commanded mode
     * @param liveDisplayScreen The currently displayed live display screen
     * @param selectedWidget The widget that has the release signal button being pressed
     */
    public ReleaseSignalsHelper(final int numberOfSignals, final LiveDisplayScreen liveDisplayScreen, final LiveDisplayWidget selectedWidget) {
        this.liveDisplayScreen = liveDisplayScreen;
        // Assigning here is effective even though the field's "= 0" initializer appears below.
        // Java runs field initializers before the constructor body.
        numberOfSignalsinCommandedMode = numberOfSignals;
        this.selectedWidget = selectedWidget;
    }

    /**
     * The number of signals in commanded mode
     */
    private int numberOfSignalsinCommandedMode = 0;
    private LiveDisplayWidget selectedWidget;

    /**
     * Returns the selection response
     *
     * @return user selection
     */
    public int getResponse() {
        return response;
    }

    /**
     * Returns which radio button got selected on the release commands popup
     *
     * @return user radio button selection
     */
    public String getUserSelection() {
        return userSelection;
    }

    /**
     * Sets which radio button got selected on the release commands popup
     *
     * @param value "all" or "selected" signal value
     */
    public void setUserSelection(final String value) {
        userSelection = value;
    }


    /**
     * opens the releasesignalpopup
     */
    public void showReleaseSignalsPopup() {

        /** Find out the highlighted signal and its acronym */
        final HmiSignal hmiSignal = liveDisplayScreen.findHighlightedSignal();
        // With no highlighted signal the popup receives an empty acronym.
        String selectedSignalAcrnym = "";
        if (hmiSignal != null) {
            selectedSignalAcrnym = hmiSignal.getAcronym();
        }

        // The popup is first built with the commanded flag true. It is rebuilt with false when the
        // selected widget is not commanded-enabled; only that argument differs.
        ReleaseCommandsPopup messageBox = new ReleaseCommandsPopup(numberOfSignalsinCommandedMode,
                Translator.getMessage("datalogger.releaseSignals"), selectedSignalAcrnym,
                true, true);

        // selectedWidget must not be null here.
        if (!selectedWidget.isCommandedEnable()) {
            messageBox = new ReleaseCommandsPopup(numberOfSignalsinCommandedMode,
                    Translator.getMessage("datalogger.releaseSignals"), selectedSignalAcrnym, false, true);
        }

        // doModal blocks until the popup closes, so response and selection below hold the user's
        // final choice.
        messageBox.doModal();
        // Stays 0 until the popup has been shown once.
        response = messageBox.getUserSelection();
        final String releaseSignalsRadioButtonSelected = messageBox.getRadioButtonSelected();
        setUserSelection(releaseSignalsRadioButtonSelected);
    }


    /**
     * Releases the commanded mode on all the signals.
     *
     * @param widget The widget used as the command originator
     */
    public void releaseAllCommandedMode(final LiveDisplayWidget widget) {
        LOG.info("Release Commanded Mode to all signals");
        final AllPidOutCommandedModeCommand command = new AllPidOutCommandedModeCommand(
                new LiveDisplayWidgetCommandedModeCommandOriginator(widget, null));
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // With no invoker the release is skipped without logging, but the screen is still laid
        // out.
        if (commandInvoker != null) {
            try {
                // The command runs asynchronously. The callbacks may fire after this method, and
                // after layout, have returned.
                commandInvoker.invokeAsync(command,
                        new RequestOriginator<Void>() {

                            @Override
                            public void onCommandExecutionSuccess(final Void result) {
                                pidInOutSuccess();
                            }

                            @Override
                            public void onCommandExecutionError(final Exception commandException) {
                                // Failures are only logged; no widget state is reverted.
                                pidInOutError(commandException);
                            }
                        });
            } catch (CommandInvokerException e) {
                LOG.error("releaseAllCommandedMode failed", e);
            }
        }
        // Runs right after dispatch, not when the release command completes.
        liveDisplayScreen.layout();
    }

    /**
     * Pid In Out Success
     */
    private void pidInOutSuccess() {
    }

    /**
     * Logs a failed release command.
     *
     * @param commandException The exception raised by the command
     */
    private void pidInOutError(final Exception commandException) {
        LOG.error("pidInOutError", commandException);
    }

}
