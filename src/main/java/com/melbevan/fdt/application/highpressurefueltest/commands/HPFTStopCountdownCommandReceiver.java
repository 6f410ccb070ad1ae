package com.melbevan.fdt.application.highpressurefueltest.commands;

import com.melbevan.fdt.application.highpressurefueltest.HighPressureFuelTestImpl;
import com.melbevan.fdt.application.highpressurefueltest.exceptions.CountDownStoppedException;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.StopCountdownCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used by other applications and HMI code stop the HPFT countdown timer.
 */
public class HPFTStopCountdownCommandReceiver implements StopCountdownCommandReceiver {

  private static final Logger LOG =
          LoggerFactory.getLogger(HPFTStopCountdownCommandReceiver.class);

  /**
   * Nothing in this class sets this back to false once stopCountdown() has been called.
   */
  private boolean bCountDownStopped = false;

  private final HighPressureFuelTestImpl hpftImpl;

  public HPFTStopCountdownCommandReceiver(HighPressureFuelTestImpl highPressureFuelTestImpl) {
    this.hpftImpl = highPressureFuelTestImpl;
  }

  /**
   * This function is used by the HMI to stop the countdown timer.
   */
  public void stopCountdown() {
    // The flag is set before the check, so it is already true while checkCountDownStopped() runs.
    bCountDownStopped = true;
    LOG.info("stopCountdown has been called back in HP Fuel Test");
    try {
      hpftImpl.checkCountDownStopped();
    } catch (CountDownStoppedException e) {
      // A CountDownStoppedException is logged here and does not reach the HMI caller.
      LOG.error("" + e);
    }
  }

  public boolean isCountDownStopped() {
    return bCountDownStopped;
  }

}
