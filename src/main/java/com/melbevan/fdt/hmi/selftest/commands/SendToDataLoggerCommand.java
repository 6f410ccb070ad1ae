package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.hmi.selftest.SelftestToDlConfig;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Command that interacts with selftest module and passes the list of pidlist and GlobalModule ids to Datalogger.
 * If user confirms the creation of datalogger on selftest GUI then the command passes the list of pidlist to datalogger module.
 */
public class SendToDataLoggerCommand extends AbstractCommand<SendToDataLoggerCommandReceiver, Void, RuntimeException> {


    /**
     * The constructor always overwrites this null initializer, so the value is whatever the caller
     * passed, null included.
     */
    private SelftestToDlConfig pidListConfig = null;

    public SendToDataLoggerCommand(SelftestToDlConfig pidListConfig) {
        this.pidListConfig = pidListConfig;
    }

    @Override
    public Void execute(SendToDataLoggerCommandReceiver receiver) {
        receiver.sendPidListfromSelftestToDatalogger(this.pidListConfig);
        return null;
    }


}
