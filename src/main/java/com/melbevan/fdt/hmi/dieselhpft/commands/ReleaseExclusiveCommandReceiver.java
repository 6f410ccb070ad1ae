/*
 * Callback invoked by the release-exclusive command to give up exclusive access.
 */
package com.melbevan.fdt.hmi.dieselhpft.commands;

public interface ReleaseExclusiveCommandReceiver {
    void releaseExclusive();
}
