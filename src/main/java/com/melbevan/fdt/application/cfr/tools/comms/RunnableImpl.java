/*
 * Shows the given message lines in a modal popup when run, wrapped as a Runnable for whatever
 * thread executes it.
 */
package com.melbevan.fdt.application.cfr.tools.comms;

import com.melbevan.fdt.hmi.host.popups.SimplePopup;

public class RunnableImpl implements Runnable {
  private final String[] messages;

  public RunnableImpl(String[] messages) {
    // Cloning keeps later changes to the caller's array out of the popup; a null array throws
    // NullPointerException here.
    this.messages = messages.clone();
  }

  @Override
  public void run() {
    SimplePopup infoPopup =
        new SimplePopup("datalogger.info", messages, "fdt.ok");
    infoPopup.doModal();
  }
}
