/*
 * Accepts checksum regeneration requests as array argument strings, and records failures.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt.commands;

public interface RegenerateChecksumCommandReceiver {

    void regenerateChecksum(String arrayArguments);

    void saveLastException(Exception exception);

}
