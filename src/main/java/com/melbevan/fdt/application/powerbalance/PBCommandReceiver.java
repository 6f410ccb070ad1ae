/*
 * Handles Power Balance HMI commands by acting on the comms services passed to the constructor;
 * pause, resume and restart call methods on it as a PowerBalanceImpl. Failed resumes, restarts and
 * the retry choice all go through refresh, which marks the implementation for retry, stops any
 * running results display and closes its live screen. showPopup acts on the device-handling
 * choice: cancel is logged and then held in a loop, and retry triggers refresh. resetComms and
 * saveLastException act only when a complex tool application is present.
 */
package com.melbevan.fdt.application.powerbalance;

import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.powerbalance.PowerBalanceApplicationView;
import com.melbevan.fdt.hmi.powerbalance.commands.PBCommsCommandReceiver;
import com.melbevan.otx.services.vci.exception.VCIException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PBCommandReceiver implements PBCommsCommandReceiver {
  private final CommsServices commsServices;
  private static final Logger LOG = LoggerFactory.getLogger(PBCommandReceiver.class);
  /**
   * Refers to the same object as commsServices, and is set only when that object is a
   * PowerBalanceImpl; otherwise it stays null.
   */
  private PowerBalanceImpl powerBalanceImpl;

  public PBCommandReceiver(CommsServices commsServices) {
    this.commsServices = commsServices;
    if (this.commsServices instanceof PowerBalanceImpl) {
      powerBalanceImpl = (PowerBalanceImpl) this.commsServices;
    }
  }

  @Override
  public boolean showPopup() {
    if (commsServices != null) {
      final HmiComplexToolApplication hmiComplexApp = commsServices.getComplexToolApplication();
      if (hmiComplexApp != null) {
        checkDeviceException(hmiComplexApp);
      }
    }
    // The result is false whichever branch the device check took.
    return false;
  }

  private void checkDeviceException(final HmiComplexToolApplication hmiComplexApp) {
    commsServices.checkVehicleCableConnection();
    // CANCEL path: a VCIException whose message matches the device-connection text gets an
    // author-log entry and an error log, then the method loops, logging at debug level, for as
    // long as checkComplexToolApplication returns true.
    if (commsServices.getDeviceHandlingResponse() == DeviceHandlingResponse.CANCEL) {
      if (hmiComplexApp.getLastException().getMessage()
          .equals("VehicleCommsException: Unable to obtain device connection")
          && hmiComplexApp
              .getLastException() instanceof VCIException) {
        AuthorLogUtil.createAuthorLogInfo(powerBalanceImpl.getApplication(),
            "User Selected CANCEL Button");
        LOG.error("Device Disconnect Exception raised :: ", hmiComplexApp.getLastException());
      }
      while (commsServices.checkComplexToolApplication()) {
        LOG.debug("frozen display");
      }
    } else {
      AuthorLogUtil.createAuthorLogInfo(powerBalanceImpl.getApplication(),
          "User Selected RETRY Button");
      refresh();
    }
  }

  @Override
  public void resetComms() {
    final HmiComplexToolApplication hmiComplexApp = commsServices.getComplexToolApplication();
    // The connection is reset only when the last saved failure is a VCIException; any other
    // exception leaves it alone.
    if (hmiComplexApp != null
        && hmiComplexApp.getLastException() instanceof VCIException) {
      commsServices.resetCommsConnection();
    }
  }

  @Override
  public void saveLastException(Exception e) {
    final HmiComplexToolApplication hmiComplexApp = commsServices.getComplexToolApplication();
    if (hmiComplexApp != null) {
      hmiComplexApp.saveLastException(e);
    }
  }

  @Override
  public void pausePowerBalance() {
    LOG.info("Pause Power Balance");
    AuthorLogUtil.createAuthorLogInfo(powerBalanceImpl.getApplication(),
        "Power Balance : Pause Power Balance.");
    powerBalanceImpl.pauseCommsSession();
  }

  @Override
  public void resumePowerBalance() {
    try {
      // Three cases: a permitted resume only re-shows the display tab; if readDiagSession(0xD100)
      // returns false, the session is stopped and refreshed; otherwise the selected values are
      // cleared to -5 for a hybrid or 0 otherwise, and a new comms session starts.
      if (powerBalanceImpl.getResumeAllowed()) {
        powerBalanceImpl.handlePowerBalanceDisplayTab();
      } else if (!powerBalanceImpl.readDiagSession(0xD100)) {
        LOG.info("Lost session refresh");
        powerBalanceImpl.stopCommsSession();
        refresh();
      } else {
        boolean isHEV = powerBalanceImpl.checkIfHybrid();
        final int value = isHEV ? -5 : 0;
        powerBalanceImpl.getSystemSelect().clearValues(value);
        powerBalanceImpl.startCommsSession();
      }
    } catch (FdtCommsException e) {
      LOG.info("failure try refresh");
      refresh();
    }
  }

  @Override
  public void restartPowerBalance() {
    powerBalanceImpl.stopCommsSession();
    refresh();
  }

  private void refresh() {
    if (this.commsServices instanceof PowerBalanceImpl) {
      final HmiComplexToolApplication hmiComplexApp = commsServices.getComplexToolApplication();
      assert this.commsServices instanceof PowerBalanceImpl : this.commsServices.getClass();
      final PowerBalanceImpl powerBalanceImpl = (PowerBalanceImpl) this.commsServices;
      final ResultsDisplay resultDisplay = powerBalanceImpl.getSystemSelect().getResultsDisplay();
      // Retry is always set, and refreshLD is the inverse of the cancel status, so a cancel status
      // of false gives refreshLD true.
      powerBalanceImpl.setRetry(true);
      powerBalanceImpl.setRefreshLD(!hmiComplexApp.getCancelStatus());
      // With no results display, there is no live screen to stop or close.
      if (resultDisplay != null) {
        resultDisplay.stop();
        PowerBalanceApplicationView.closeLiveDisplay(resultDisplay.getCurrentScreen());
      }
    }
  }
}
