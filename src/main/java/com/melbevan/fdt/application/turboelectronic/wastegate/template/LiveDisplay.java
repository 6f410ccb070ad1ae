/*
 * Opens the wastegate tracking test's live data screen on a background thread and keeps that
 * thread until it is joined or interrupted. The constructor wraps each module signal in a
 * MultiSignal, and showScreen starts a thread whose run method logs and calls doLiveDisplayScreen.
 * That method opens the named screen with the signal list, an empty configuration map and the data
 * stream as two-way arguments, plus the converters as a static one. It then hands the screen to
 * runLatchParallelExecutor from Common. closeScreen and waitForThread act on the thread that
 * showScreen sets, so showScreen is expected to run first.
 */
package com.melbevan.fdt.application.turboelectronic.wastegate.template;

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
import com.melbevan.fdt.application.turboelectronic.wastegate.TurboElectronicWasteGateTrackingImpl;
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
 * This class displays a live display screen for the Turbo Wastegate Tracking test.
 */
public class LiveDisplay extends Common implements Runnable {
    /**
     * Name of the screen definition that doLiveDisplayScreen opens.
     */
    private static final String TURBO_WASTEGATE_TRACKING_TEST_LIVE_DISPLAY = "TurboWastegateTrackingLiveDisplay";
    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplay.class);
    /**
     * Name given to the display thread so it can be told apart in logs and thread dumps.
     */
    private static final String TURBO_WASTEGATE_TRACKING_LD_THREAD_NAME = "Turbo-Wastegate-Tracking-Test-Screen-LD";
    /**
     * Set once by showScreen and null until then; waitForThread skips the join while it is null.
     */
    private Thread thread = null;
    private final Stream stream;
    /**
     * One MultiSignal per module signal, in input order; the list reaches the screen through a
     * ListWrapper as the SIGNALS argument.
     */
    private final List<MultiSignal> multiSignals = new ArrayList<>();
    private final TurboElectronicWasteGateTrackingImpl turboElectronicWasteGateTracking;

    /**
     * Creates the live display for the given module signals.
     *
     * @param modSignals The module signals list
     */
    public LiveDisplay(TurboElectronicWasteGateTrackingImpl wasteGateTracking, List<Signal> modSignals,
                       Stream ldStream) {
        turboElectronicWasteGateTracking = wasteGateTracking;
        stream = ldStream;

        // An empty modSignals list leaves multiSignals empty, and the screen is then opened with
        // no signals.
        for (Signal signal : modSignals) {
            MultiSignal multiSignal = new MultiSignal(signal);
            multiSignals.add(multiSignal);
        }
    }

    /**
     * Opens the Live Display screen.
     */
    public void showScreen() {
        LOG.info("Starting Turbo Electronic waste gate tracking test Live Display...");
        // Guards against a second thread: calls after the first only log, and the screen is not
        // opened again.
        if (thread == null) {
            thread = new Thread(this, TURBO_WASTEGATE_TRACKING_LD_THREAD_NAME);
            thread.start();
        }
    }

    /**
     * Close the Live Display screen.
     */
    public void closeScreen() {
        // Signals the display thread through its interrupt flag; thread is set only by showScreen,
        // so this call is meant to follow it.
        thread.interrupt();
    }

    /**
     * Wait for the Live Display screen until it closes.
     */
    public void waitForThread() {
        if (thread != null) {
            try {
                // Blocks the caller until run returns, whether doLiveDisplayScreen finished
                // normally or failed and was logged.
                thread.join();
            } catch (InterruptedException e) {
                // An interrupt of the waiting caller is logged, and the method returns before the
                // display thread has ended.
                LOG.error("waitForThread was interrupted", e);
            }
        }
    }

    /**
     * Live Display screen thread execution.
     */
    @Override
    public void run() {
        try {
            LOG.info("Call Turbo Wastegate  Test Live Display");
            AuthorLogUtil.createAuthorLogInfo(turboElectronicWasteGateTracking.getApplication(),
                    "Call Turbo Wastegate  Test Live Display..");
            doLiveDisplayScreen();
        } catch (FordEtisRuntimeException | InterruptedException | FdtCommsException | MdlServiceException e) {
            LOG.error("doLiveDisplay failed", e);
        }
    }

    /**
     * Execute the live display screen and collect raw data.
     */
    protected void doLiveDisplayScreen()
            throws ResourceException, FordEtisRuntimeException, InterruptedException, FdtCommsException,
            MdlServiceException {
        LOG.info("Doing Turbo Wastegate  Test Live Display..");
        AuthorLogUtil.createAuthorLogInfo(turboElectronicWasteGateTracking.getApplication(),
                "Doing Turbo Wastegate  Test Live Display..");
        // Wraps the live stream so the screen receives it as the DATA_BUFFER argument.
        StreamVariable streamVariable = new StreamVariable(new StreamWrapper(stream));
        // Raw GuardedValue around the converters list taken from the tracking object; it goes to
        // the screen as the static CONVERTERS argument.
        GuardedValue<ListWrapper<Converter<?>>> guardedConverters = new GuardedValue(
                turboElectronicWasteGateTracking.getConvertersListWrapper());
        // Starts empty and is passed both ways as CONFIGMAP, so the screen side may fill it in.
        Map<SignalId, SignalLiveDisplayConfiguration> signalConfigMap = new HashMap<>();
        ScreenReference inputScreen = new ScreenReference();
        Screen screen = turboElectronicWasteGateTracking
                .getComplexToolApplication().openScreen(new StringLiteral(TURBO_WASTEGATE_TRACKING_TEST_LIVE_DISPLAY).getValue(),
                        new Argument[] { new BidiArgument(new StringLiteral("SIGNALS").getValue(),
                                (GuardedValue) new ListVariable(MultiSignal.class, new ListWrapper<>(multiSignals))),
                                new BidiArgument(new StringLiteral("CONFIGMAP").getValue(),
                                        (GuardedValue) new MapVariable(new MapWrapper(signalConfigMap))),
                                new BidiArgument(new StringLiteral("DATA_BUFFER").getValue(),
                                        (GuardedValue) streamVariable),
                                new StaticArgument(new StringLiteral("CONVERTERS").getValue(),
                                        guardedConverters) });

        // The opened screen is stored in a reference so it can be handed to the executor below.
        inputScreen.setValue(screen);

        // Passes the screen reference to runLatchParallelExecutor, inherited from Common, with 1
        // as its first argument and an empty array of further values.
        runLatchParallelExecutor(1, inputScreen, new GuardedValue[0]);
    }
}
