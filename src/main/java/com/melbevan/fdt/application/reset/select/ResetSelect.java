/*
 * Runs the reset selection screen on its own thread named "Reset-Selection-Screen", which runs
 * doResetSelection through run. showScreen starts that thread only while the thread field is null,
 * and stopApp interrupts a live thread and clears the field so that a later showScreen can start a
 * fresh one. doResetSelection shows a busy screen and reads the available resets. It then opens
 * ResetSelectScreen with those resets as input and an empty outbound list that feeds
 * ResetSelectionConfirmedListener. Finally it closes the busy screen and passes the screen
 * reference to runLatchParallelExecutor.
 */
package com.melbevan.fdt.application.reset.select;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.OutboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.reset.ResetImpl;
import com.melbevan.fdt.hmi.complextools.reset.ResetItem;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetSelect extends Common implements Runnable {
    private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";
    private static final Logger LOG = LoggerFactory.getLogger(ResetSelect.class);

    private Thread thread = null;
    private ResetImpl resetImpl;

    public ResetSelect(ResetImpl resetImpl) {
        this.resetImpl = resetImpl;
    }

    public void showScreen() {
        LOG.info("Starting Reset Select Screen...");
        AuthorLogUtil.createAuthorLogInfo(resetImpl.getApplication(), "Starting Reset Select Screen...");
        if (thread == null) {
            LOG.debug("Creating Reset Select thread...");
            thread = new Thread(this);
            thread.setName("Reset-Selection-Screen");
            thread.start();

            // Registered only when a new thread is started, so repeated showScreen calls while the
            // field is set do not register the receiver again.
            resetImpl.registerHookupPopupCommandReceiver();
        }
    }

    public Thread getThread() {
        return thread;
    }

    public void waitForThread() {
        // Reads the field once into a local, so that stopApp setting it to null between the check
        // and the join cannot cause a NullPointerException.
        Thread current = thread;
        if (current != null) {
            try {
                current.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted", e);
            }
        }
    }

    @Override
    public void run() {
        try {
            doResetSelection();
        } catch (FordEtisRuntimeException | InterruptedException e) {
            LOG.error("doResetSelection failed", e);
        }
    }

    protected void doResetSelection() throws FordEtisRuntimeException, InterruptedException {
        LOG.debug("Reset application : Loading available reset functions.");
        List<ResetItem> resetsOptionsFromMML = null;
        ScreenReference screenResetSelect = new ScreenReference();
        try {
            resetImpl.showBusyScreen("reset.func.title", "application.please.wait");

            resetsOptionsFromMML = resetImpl.readAvailableResetsOptionsFromMML();
            LOG.debug("Available resets : {}", resetsOptionsFromMML);
            ListVariable<ResetItem> resetsListVariable = new ListVariable<>(ResetItem.class);
            resetsListVariable.addAll(resetsOptionsFromMML);
            ListVariable<ResetItem> selectedResetsVariable = new ListVariable<>(ResetItem.class);

            // The listener is attached before the screen opens, so the first selection the screen
            // writes back already reaches ResetSelectionConfirmedListener.
            selectedResetsVariable.addValueChangeListener(new ResetSelectionConfirmedListener(resetImpl));

            try {
                Screen screen = resetImpl.getComplexToolApplication().openScreen(
                        new StringLiteral("ResetSelectScreen").getValue(),
                        new Argument[] {
                                new StaticArgument(new StringLiteral("RESETS_AVAILABLE").getValue(),
                                        resetsListVariable),
                                new OutboundArgument(new StringLiteral("RESETS_SELECTED").getValue(),
                                        selectedResetsVariable),
                });
                screenResetSelect.setValue(screen);
            } catch (ScreenNotAvailableException snae) {
                // Turns a missing screen into the runtime exception, with the screen name appended
                // to the message; the finally block still closes the busy screen.
                throw new FordEtisRuntimeException(NO_HMI_SCREEN_MESSAGE + "ResetSelectScreen", snae);
            }
        } finally {
            // Runs whether the MML read, the list building or the screen opening succeeds or
            // throws, so the busy screen is closed on every path.
            resetImpl.closeBusyScreen();
        }

        // Reached only when the screen opened, with a count of 1 and the reference set to the
        // opened screen.
        runLatchParallelExecutor(1, screenResetSelect);
        LOG.debug("Tools Frame work: Read Listeners");
    }

    public void stopApp() {
        if (thread != null && thread.isAlive()) {
            // A thread that has already finished fails the isAlive check and stays in the field,
            // so showScreen will not start another one after it.
            thread.interrupt();
            thread = null;
        }
    }

}
