/*
 * Receiver that runs the test given an override-arguments string.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

public interface RoutineParamCommandReceiver {
    void executeHPFT(String overrideArguments);
}
