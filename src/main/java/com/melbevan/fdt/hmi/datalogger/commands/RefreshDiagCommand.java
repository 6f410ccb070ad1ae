/*
 * Stateless command that calls refreshSendDiagRequest on its receiver and returns null; it
 * declares Exception, so callers must handle checked exceptions.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to refresh the diag app
 */
public class RefreshDiagCommand extends AbstractCommand<RefreshDiagCommandReceiver, Void, Exception> {

    @Override
    public Void execute(RefreshDiagCommandReceiver refreshDiagCommandReceiver) throws Exception {
        refreshDiagCommandReceiver.refreshSendDiagRequest();
        return null;
    }
}
