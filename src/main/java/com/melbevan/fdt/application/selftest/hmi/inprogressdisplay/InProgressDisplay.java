package com.melbevan.fdt.application.selftest.hmi.inprogressdisplay;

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
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.selection.RetestSelftestListener;
import com.melbevan.fdt.hmi.selftest.commands.CloseSelftestProgressScreenCommand;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelfTestModType;
import com.melbevan.otx.resource.exception.ResourceException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <ul>
 * <li>This thread will invoke the screen "SelfTestInProgress"</li>
 * </ul>
 *
 * @see SelfTestImpl
 * @see Runnable
 */
public class InProgressDisplay extends Common implements Runnable {

  private static final String SELF_TEST_IN_PROGRESS = "SelfTestInProgress";

  private static final Logger LOG = LoggerFactory.getLogger(InProgressDisplay.class);

  /** Holds the instance of InProgressDisplay thread */
  private Thread thread = null;
  /** Holds the instance of Selftest Application */
  private final SelfTestImpl selftest;
  /** Holds the test type defined by the user */
  private List<SelfTestModType> modTestType;
  /** Holds the flag for the status of HMI */
  private volatile boolean hmiReady = false;
  /** Holds the HMI Screen returned by complextToolApplication */
  private Screen screen;

  /**
   * <ul>
   * <li>Constructor</li>
   * <li>Assign the self test instance and the modules specified for Manual Self Test</li>
   * </ul>
   *
   * @param selftestImpl <code> Selftest </code> Instance of the SelfTest Application
   * @param modTestType <code> List if SelfTestModType </code>
   */
  public InProgressDisplay(SelfTestImpl selftestImpl, List<SelfTestModType> modTestType) {
    selftest = selftestImpl;
    this.modTestType = modTestType;
  }

  /**
   * <ul>
   * <li>Display the IN PROGRESS screen</li>
   * <li>It will start the thread "InProgressDisplay"</li>
   * <li>While waiting for the thread to proceed it will wait till HMI is ready to display InProgress screen</li>
   * </ul>
   */
  public void showScreen() {
    // Only the first call creates and starts the display thread. Later calls only wait on the flag
    // again, and they do not reopen the screen even after the thread has ended.
    if (thread == null) {
      LOG.debug("Creating Progress thread...");
      thread = new Thread(this);
      thread.setName("ST-InProgress-Display");
      thread.start();
    }
    //Wait until the screen is completely ready
    LOG.info("Waiting to display Inprogress screen");
    // Blocks the calling thread until the display thread has opened the screen and set the HMI
    // flag.
    waitForHmiReady();
  }

  /**
   * <ul>
   * <li>Returns the current thread.</li>
   * </ul>
   *
   * @return thread
   */
  public Thread getThread() {
    return thread;
  }

  /**
   * <ul>
   * <li>Close the IN PROGRESS screen</li>
   * </ul>
   */
  public void closeScreen() {
    // This does nothing unless a screen is open. Clearing the field means repeated calls send the
    // close command only once.
    if (null != screen) {
      CommandUtil.invokeCommand(new CloseSelftestProgressScreenCommand());
      screen = null;
    }
  }

  /**
   * <ul>
   * <li>Wait for the thread to complete its process</li>
   * </ul>
   */
  public void waitForThread() {
    if (thread != null) {
      try {
        // Waits until run() returns, which happens only after runLatchParallelExecutor has
        // returned. If interrupted, it stops waiting and returns.
        thread.join();
      } catch (InterruptedException e) {
        LOG.error("waitForThread was interrupted", e);
      }
    }
  }

  /**
   * <ul>
   * <li>This is the main method of the thread.</li>
   * <li>Open the in progress screen.</li>
   * </ul>
   *
   */
  @Override
  public void run() {
    try {
      doInProgressScreen();
    } catch (InterruptedException | ResourceException e) {
      LOG.error("doInProgressScreen failed", e);
    }
  }

  /**
   * <ul>
   * <li>Display the IN PROGRESS screen</li>
   * <li>And display the modules available along with number of DTCs set of each module.</li>
   * </ul>
   *
   * @throws InterruptedException
   */
  protected void doInProgressScreen() throws InterruptedException {
    LOG.debug("SelfTest application progress screen.");
    ListVariable<SelfTestModType> testTypeListVariable = new ListVariable<>(SelfTestModType.class);
    // SELF_TEST_TYPE is passed as a bidirectional argument, so the screen works on this variable
    // rather than on modTestType itself.
    testTypeListVariable.addAll(modTestType.toArray(new SelfTestModType[modTestType.size()]));

    StringReference goButtonSelect = new StringReference();
    // When the screen writes a value to RERUN_SELFTEST, that change reaches
    // RetestSelftestListener.
    goButtonSelect.addValueChangeListener(new RetestSelftestListener(selftest));

    List<ModuleDTCInfo> modDTCInfoList = selftest.getNTResults();
    ListVariable<ModuleDTCInfo> modListTypeVariable = null;
    // With no NT results, MODULES_DTC_INFO is passed as null, not as an empty list.
    if (!(modDTCInfoList.isEmpty())) {
      modListTypeVariable = new ListVariable<>(ModuleDTCInfo.class);
      modListTypeVariable.addAll(modDTCInfoList.toArray(new ModuleDTCInfo[modDTCInfoList.size()]));
    }

    final ScreenReference screenLiveDisplay = new ScreenReference();

    try {
      LOG.debug("Before Starting InProgress Screen");
      final long start = System.currentTimeMillis();

      screen = selftest.getComplexToolApplication()
          .openScreen(new StringLiteral(SELF_TEST_IN_PROGRESS).getValue(),
              new Argument[] {
                  new BidiArgument(new StringLiteral("SELF_TEST_TYPE").getValue(), testTypeListVariable),
                  new StaticArgument(new StringLiteral("MODULES_DTC_INFO").getValue(), modListTypeVariable),
                  new OutboundArgument(new StringLiteral("RERUN_SELFTEST").getValue(), goButtonSelect) });
      screenLiveDisplay.setValue(screen);
      LOG.debug("Total time taken to open SELF_TEST_IN_PROGRESS: {}", Long.valueOf(System.currentTimeMillis() - start));

      //Set the HMI as ready.
      setHMIReady(true);
      // System select is started only when there are module DTC results to show.
      if (!(modDTCInfoList.isEmpty())) {
        selftest.startSystemSelect(true);
      }
      runLatchParallelExecutor(1, screenLiveDisplay);
    } catch (FordEtisRuntimeException e) {
      LOG.error("doInProgressScreen failed", e);
      // Release any caller waiting in waitForHmiReady even though the screen could not be opened.
      setHMIReady(true);
    }
  }

  /**
   * <ul>
   * <li>Hold the execution until HMI is ready to display IN PROGRESS screen</li>
   * <li>Seize the operation if HMI is ready</li>
   * </ul>
   *
   */
  public void waitForHmiReady() {
    // In test mode the flag is forced on, so the loop exits without any screen being opened.
    if (isTest()) {
      setHMIReady(true);
    }
    while (!getHMIReady()) {
      // The flag is written by the display thread. This thread re-reads it between
      // delayProcess(10) calls.
      selftest.delayProcess(10);
    }

  }

  /**
   * <ul>
   * <li>Set the flag for HMI to be ready to display IN PROGRESS screen</li>
   * </ul>
   *
   * @param hmiReady <code>boolean</code>
   */
  public void setHMIReady(boolean hmiReady) {
    this.hmiReady = hmiReady;
  }

  /**
   * <ul>
   * <li>Get the status of HMI</li>
   * </ul>
   *
   * @return hmiReady <code>boolean</code>
   */
  public boolean getHMIReady() {
    return hmiReady;
  }

  /**
   * <ul>
   * <li>Clear the test type list.</li>
   * </ul>
   */
  public void clearTestType() {
    // The constructor keeps the caller's list rather than a copy, so this also empties the
    // caller's list. doInProgressScreen reads modTestType, so call this only after the screen has
    // been built.
    modTestType.clear();
    modTestType = null;
  }
}
