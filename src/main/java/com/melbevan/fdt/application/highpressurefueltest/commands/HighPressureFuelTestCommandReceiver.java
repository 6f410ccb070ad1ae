/*
 * Restarts the high pressure fuel test when the HMI asks for a retest, using the impl passed to
 * the constructor.
 */
package com.melbevan.fdt.application.highpressurefueltest.commands;

import com.melbevan.fdt.application.highpressurefueltest.HighPressureFuelTestImpl;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.RetestCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used by the HMI to restart the high pressure fuel test.
 */
public class HighPressureFuelTestCommandReceiver implements RetestCommandReceiver {

  private static final Logger LOG =
      LoggerFactory.getLogger(HighPressureFuelTestCommandReceiver.class);

  private final HighPressureFuelTestImpl highPressureFuelTestImpl;

  public HighPressureFuelTestCommandReceiver(HighPressureFuelTestImpl highPressureFuelTestImpl) {
    this.highPressureFuelTestImpl = highPressureFuelTestImpl;
  }

  @Override
  public void retest() {
    LOG.debug("Retest Called");
    // Unregister the command receiver
    highPressureFuelTestImpl.unregisterCountdownCommandReceivers();
    highPressureFuelTestImpl.unregisterRetestCommandReceiver();
    // Both unregister calls come before startHighPressureFuelTest. The countdown receivers and
    // this retest receiver are therefore removed before the restarted run begins, so the new run
    // does not start with the previous run's receivers still registered.
    highPressureFuelTestImpl.startHighPressureFuelTest();

  }

}
