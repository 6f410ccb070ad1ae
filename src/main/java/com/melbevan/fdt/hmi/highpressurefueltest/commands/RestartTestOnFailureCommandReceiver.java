/*
 * Receiver contract for restarting the test, called by the matching command.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

public interface RestartTestOnFailureCommandReceiver {

    void restartTest();
}
