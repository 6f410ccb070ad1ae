package com.melbevan.fdt.hmi.highpressurefueltest.commands;

/**
 * Target of ExitCommand; implementations end the high pressure fuel test.
 */
public interface ExitCommandReceiver {

    /**
     * Command receiver to exit the High Pressure Fuel Test
     */
    void exitTest();
}
