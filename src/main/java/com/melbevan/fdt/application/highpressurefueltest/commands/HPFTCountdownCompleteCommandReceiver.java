package com.melbevan.fdt.application.highpressurefueltest.commands;

import com.melbevan.fdt.hmi.highpressurefueltest.commands.CountdownCompleteCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lets a caller block until the HMI reports that the countdown is complete, or until a time limit
 * passes.
 */
public class HPFTCountdownCompleteCommandReceiver implements CountdownCompleteCommandReceiver {

  private static final Logger LOG =
          LoggerFactory.getLogger(HPFTCountdownCompleteCommandReceiver.class);

  private volatile boolean bHMICalledBack = false;

  /**
   * This function waits for a callback from the HMI/user.
   */
  public void waitForHMI() {

    long timeout;

    // Reset the flag that the HMI callback has not yet occurred.
    bHMICalledBack = false;

    // Timeout after 6 seconds.
    timeout = System.currentTimeMillis() + 60 * 100;

    // Either the HMI calls back, or the timeout is reached.
    while (!bHMICalledBack) {

      if (System.currentTimeMillis() >= timeout) {
        break;
      }

      Thread.yield();
    }
  }

  @Override
  public synchronized void countdownComplete() {
    LOG.debug("countdownComplete has been called back in HP Fuel Test");
    bHMICalledBack = true;
  }

  public boolean isCountdownComplete() {
    return bHMICalledBack;
  }

}
