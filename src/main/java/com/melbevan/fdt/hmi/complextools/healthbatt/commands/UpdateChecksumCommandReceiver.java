/*
 * Accepts checksum update requests as array argument strings, and records failures.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt.commands;

public interface UpdateChecksumCommandReceiver {

    void updateChecksum(String arrayArguments);

    void saveLastException(Exception exception);

}
