package com.melbevan.fdt.application.turbovane.charger.template;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.turbovane.charger.TurboChargerVariableVaneTestImpl;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.resource.exception.ResourceException;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LiveDisplay class starts the Turbo Charger Live Display.
 *
 */
public class LiveDisplay extends Common implements Runnable {
    /** Refers the Screen name. **/
    private static final String TURBO_CHARGER_VARIABLE_TEST_LIVE_DISPLAY = "TurboChargerVariableTestLiveDisplay";
    /** LOG object. **/
    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplay.class);
    /** Thread variable creation. **/
    private Thread thread = null;
    /** Variable creation for TurboChargerVariableVaneTestImpl class. **/
    private TurboChargerVariableVaneTestImpl turboChargerVariableVaneTestImpl;
    /** Thread name specifying static variable. */
    private static final String TURBO_CHARGER_VARIABLE_LD_THREAD_NAME = "Turbo-Charger-Variable-Test-Screen-LD";
    /** Holds the list of signals. */
    private final List<MultiSignal> multiSignals;
    /** Holds the stream. */
    private final Stream stream;

    /**
     * Constructs a Live Display.
     *
     * @param turboChargerVariableVaneTestImpl
     *            holds the Implementation of TurboChargerVariableVaneTest
     * @param moduleSignals
     *            holds the module signal details
     * @param stream
     *            holds the stream details
     */
    public LiveDisplay(TurboChargerVariableVaneTestImpl turboChargerVariableVaneTestImpl,
            List<Signal> moduleSignals, Stream stream) {
        // One MultiSignal per module signal, kept in input order; an empty list opens the screen
        // with no signals.
        multiSignals = new ArrayList<MultiSignal>();
        this.turboChargerVariableVaneTestImpl = turboChargerVariableVaneTestImpl;
        this.stream = stream;
        for (Signal signal : moduleSignals) {
            MultiSignal multiSignal = new MultiSignal(signal);
            multiSignals.add(multiSignal);
        }
    }

    /**
     * This Method called to show the screen.
     */
    public void showScreen() {
        LOG.info("Starting Turbo Charger Variable Vane Measurement Test Live Display...");
        // Starts the thread only once; later calls just log, and a finished thread is never
        // restarted.
        if (thread == null) {
            thread = new Thread(this, TURBO_CHARGER_VARIABLE_LD_THREAD_NAME);
            thread.start();
        }
    }

    /**
     * This method returns the thread.
     *
     * @return returns the thread
     */
    public Thread getThread() {
        return thread;
    }

    /**
     * This Method will close the screen.
     */
    public void closeScreen() {
        // Throws NullPointerException if showScreen() was never called. If the interrupt ends the
        // screen wait with InterruptedException, run() logs it and the thread ends.
        thread.interrupt();
    }

    /**
     * Waits for the screen thread to finish.
     */
    public void waitForThread() {
        // Returns at once when the screen was never shown.
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            // On interrupt this returns without the screen thread having finished, and the
            // interrupt status is not restored.
            LOG.error("waitForThread was interrupted", e);
        }
    }

    /**
     * This Method is called by the Thread. start() method, and is used for doInstructionScreen.
     */
    @Override
    public void run() {
        // Runs on the screen thread; the listed exceptions are logged and end the thread quietly,
        // so callers see no failure.
        try {
            LOG.info("Call Turbo Charger Variable Vane Measurement Test Live Display");

            AuthorLogUtil.createAuthorLogInfo(turboChargerVariableVaneTestImpl.getApplication(),
                    "Call Turbo Charger Variable Vane Measurement Test Live Display..");
            doInstructionScreen();
        } catch (FordEtisRuntimeException | InterruptedException | FdtCommsException | MdlServiceException e) {
            LOG.error("doLiveDisplay failed", e);
        }
    }

    /**
     * do Turbo Charger Variable Vane Measurement Test Live Display.
     *
     * @throws ResourceException
     *             if execution of method throws an exception
     * @throws FordEtisRuntimeException
     *             if execution of method throws an exception
     * @throws InterruptedException
     *             if execution of method throws an exception
     * @throws FdtCommsException
     *             if the execution of method throws an exception
     * @throws MdlServiceException
     *             if the execution of method throws an exception
     */
    protected void doInstructionScreen()
            throws ResourceException, FordEtisRuntimeException, InterruptedException, FdtCommsException,
            MdlServiceException {
        LOG.info("Doing Turbo Charger Variable Vane Measurement Test Live Display..");
        AuthorLogUtil.createAuthorLogInfo(turboChargerVariableVaneTestImpl.getApplication(),
                "Doing Turbo Charger Variable Vane Measurement Test Live Display..");
        // Each call builds new wrappers around the same stream supplied at construction.
        StreamVariable streamVar = new StreamVariable(new StreamWrapper(stream));
        GuardedValue<ListWrapper<Converter<?>>> converters =
                new GuardedValue<ListWrapper<Converter<?>>>(turboChargerVariableVaneTestImpl.getConvertersListWrapper());
        // A new empty map on every call; nothing in this class reads it after the screen returns.
        Map<SignalId, SignalLiveDisplayConfiguration> signalConfigMap =
                new HashMap<SignalId, SignalLiveDisplayConfiguration>();
        ScreenReference inputScreen = new ScreenReference();

        try {
            // The argument names are plain strings and must match the names the
            // TurboChargerVariableTestLiveDisplay screen declares. SIGNALS, CONFIGMAP and
            // DATA_BUFFER are passed as BidiArgument, CONVERTERS as StaticArgument.
            Screen screen =
                    turboChargerVariableVaneTestImpl.getComplexToolApplication()
                            .openScreen(new StringLiteral(TURBO_CHARGER_VARIABLE_TEST_LIVE_DISPLAY).getValue(),
                                    new Argument[] {
                                            new BidiArgument(new StringLiteral("SIGNALS").getValue(),
                                                    new ListVariable<MultiSignal>(MultiSignal.class,
                                                            new ListWrapper<MultiSignal>(multiSignals))),
                                            new BidiArgument(new StringLiteral("CONFIGMAP").getValue(),
                                                    new MapVariable(new MapWrapper(signalConfigMap))),
                                            new BidiArgument(new StringLiteral("DATA_BUFFER").getValue(), streamVar),
                                            new StaticArgument(new StringLiteral("CONVERTERS").getValue(), converters)
                                    });
            inputScreen.setValue(screen);
            // Waits on this thread with a count of 1 and no guarded values; waitForThread() blocks
            // until this returns.
            runLatchParallelExecutor(1, inputScreen, new GuardedValue[0]);
        } catch (FordEtisRuntimeException e) {
            // Open failures are logged and swallowed here, so run() never sees them; the author
            // log records only the cause.
            LOG.error("do Turbo Charger Variable Vane Measurement Test Live Display failed", e);
            AuthorLogUtil.createAuthorLogInfo(turboChargerVariableVaneTestImpl.getApplication(),
                    "Live Display failed " + e.getCause());
        }
    }

    /**
     * class object clearing Method call.
     */
    public void clearObjects() {
        // run() dereferences this field, so clear it only after the thread has finished, for
        // example after waitForThread().
        this.turboChargerVariableVaneTestImpl = null;
    }
}
