/*
 * Contract for the object that ends the test when asked to exit.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

public interface ExitCommandReceiver {
    void exitTest();
}
