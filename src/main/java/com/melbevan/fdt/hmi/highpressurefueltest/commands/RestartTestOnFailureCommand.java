/*
 * Stateless command whose execution only calls the receiver's restartTest, then returns null
 * because the result type is Void.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class RestartTestOnFailureCommand extends AbstractCommand<RestartTestOnFailureCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(RestartTestOnFailureCommandReceiver restartTestCommandReceiver) {

        restartTestCommandReceiver.restartTest();

        return null;
    }
}
