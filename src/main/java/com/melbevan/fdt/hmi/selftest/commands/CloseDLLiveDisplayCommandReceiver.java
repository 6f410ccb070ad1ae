/*
 * Receiver contract for CloseDLLiveDisplayCommand, which always passes closeLiveDisplay as false.
 */
package com.melbevan.fdt.hmi.selftest.commands;

public interface CloseDLLiveDisplayCommandReceiver {
    void closeLiveDisplayAndClearParamSelect(boolean closeLiveDisplay);

}
