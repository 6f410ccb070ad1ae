/*
 * Opens the remote-diagnostics self-test progress screen on its own worker thread and lets the
 * caller block until that screen is open. showScreen starts the thread once and then polls the
 * volatile hmiReady flag. run sets that flag either after openScreen succeeds or, through its
 * finally block, after any failure. The worker passes the test types, the module DTC records from
 * getNTResults and a rerun reference to the screen, then stays in runLatchParallelExecutor while
 * the screen is up. closeScreen sends a close command only when a screen has been stored.
 */
package com.melbevan.fdt.application.selftest.remote.diag.hmi;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringReference;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.OutboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.selftest.remote.diag.SelfTestRDImpl;
import com.melbevan.fdt.application.selftest.selection.StartRDSelftestListener;
import com.melbevan.fdt.hmi.selftest.commands.CloseSelftestProgressScreenCommand;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelfTestModType;
import com.melbevan.otx.resource.exception.ResourceException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RDInProgressDisplay extends Common implements Runnable {

    private static final String SELF_TEST_IN_PROGRESS = "SelfTestInProgress";
    private static final Logger LOG = LoggerFactory.getLogger(RDInProgressDisplay.class);
    private Thread thread = null;
    private SelfTestRDImpl selftestRDImpl;
    private List<SelfTestModType> modTestType;
    /**
     * Written by the worker thread and read in the polling loop of the calling thread; volatile
     * makes the worker's write visible to the poller.
     */
    private volatile boolean hmiReady = false;
    private Screen screen;

    public RDInProgressDisplay(SelfTestRDImpl selftestRDImpl, List<SelfTestModType> modTestType) {
        this.selftestRDImpl = selftestRDImpl;
        this.modTestType = modTestType;
    }

    public void showScreen() {
        // Only the first call creates and starts the worker; a later call starts nothing new and,
        // since hmiReady is already set, returns from the wait at once.
        if (thread == null) {
            LOG.debug("Creating Progress thread...");
            thread = new Thread(this);
            thread.setName("RD-ST-InProgress-Display");
            thread.start();
        }
        waitForHmiReady();
    }

    @Override
    public void run() {
        try {
            doRDInProgressScreen();
        } catch (FordEtisRuntimeException | InterruptedException | ResourceException e) {
            LOG.error("doRDInProgressScreen failed", e);
        } finally {
            // Set in finally so that a caller spinning in waitForHmiReady is released even when
            // the screen fails to open or an exception is thrown before openScreen.
            setHMIReady(true);
        }
    }

    protected void doRDInProgressScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

        SelfTestModType[] testTypes;

        LOG.debug("Remote Diag SelfTest application progress screen.");

        // Set up the input and output data for the HMI screen
        ListVariable<SelfTestModType> testTypeListVariable = new ListVariable<>(SelfTestModType.class);
        // toArray fills the presized array, so three test types give a three-element array in list
        // order.
        testTypes = new SelfTestModType[modTestType.size()];
        testTypes = modTestType.toArray(testTypes);
        testTypeListVariable.addAll(testTypes);

        StringReference goButtonSelect = new StringReference();
        // A change of the rerun value coming back from the screen reaches StartRDSelftestListener,
        // which starts the remote self test again.
        goButtonSelect.addValueChangeListener(new StartRDSelftestListener(selftestRDImpl));

        // Create Module and DTC info list of records.
        List<ModuleDTCInfo> modDTCInfoList = selftestRDImpl.getNTResults();

        // Stays null when getNTResults returns an empty list, and the MODULES_DTC_INFO argument
        // then receives that null; the list itself must not be null, because isEmpty is called on
        // it.
        ListVariable<ModuleDTCInfo> modListTypeVariable = null;
        if (!modDTCInfoList.isEmpty()) {
            modListTypeVariable = new ListVariable<>(ModuleDTCInfo.class);
            ModuleDTCInfo[] modListDTCInfo;
            modListDTCInfo = new ModuleDTCInfo[modDTCInfoList.size()];
            modListDTCInfo = modDTCInfoList.toArray(modListDTCInfo);
            modListTypeVariable.addAll(modListDTCInfo);
        }

        ScreenReference screenLiveDisplay = new ScreenReference();

        try {

            LOG.debug("Before Starting RD InProgress Screen");
            long start = System.currentTimeMillis();

            screen = selftestRDImpl.getComplexToolApplication().openScreen(
                    new StringLiteral(SELF_TEST_IN_PROGRESS).getValue(),
                    new Argument[]{new BidiArgument(new StringLiteral("SELF_TEST_TYPE").getValue(), testTypeListVariable),
                        new StaticArgument(new StringLiteral("MODULES_DTC_INFO").getValue(), modListTypeVariable),
                        new OutboundArgument(new StringLiteral("RERUN_SELFTEST").getValue(), goButtonSelect)});

            screenLiveDisplay.setValue(screen);
            LOG.debug("Total time taken to open RD_SELF_TEST_IN_PROGRESS: {}", (System.currentTimeMillis() - start));
            // Released here, after the screen is stored, so showScreen returns while this thread
            // goes on to wait for the screen to close.
            setHMIReady(true);

            // System selection is started only when there were module DTC records to show.
            if (!modDTCInfoList.isEmpty()) {
                selftestRDImpl.startRDSystemSelect();
            }

            // Wait for the user to exit the screen, either via the configed select push button or a menu
            // select and close
            runLatchParallelExecutor(1, screenLiveDisplay);
        } catch (FordEtisRuntimeException e) {
            LOG.error("doRDInProgressScreen failed", e);
        }
    }

    public void waitForHmiReady() {
        if (isTest()) {
            setHMIReady(true);
        }

        // Each pass waits through delayProcess(10L) before checking the flag again.
        while (!getHMIReady()) //wait until HMI ready
        {
            selftestRDImpl.delayProcess(10L);
        }
    }

    public void setHMIReady(boolean hmiReady) {
        this.hmiReady = hmiReady;
    }

    public boolean getHMIReady() {
        return hmiReady;
    }

    public Thread getThread() {
        return thread;
    }

    public void closeScreen() {
        // Clearing screen after the close command makes a second call do nothing.
        if (screen != null) {
            CommandUtil.invokeCommand(new CloseSelftestProgressScreenCommand());
            screen = null;
        }
    }

}
