package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;

import java.util.List;

/**
 * This class is used to inform Service Gateway about the name of the module to be retested.
 * <br>
 * This class is instantiated by Selftest Core service and sent to Service Gateway with the name
 * of the module to be retested.
 */

public class RetestSTCommand extends AbstractCommand<RetestSTCommandReceiver, Void, RuntimeException> {

    private List<String> moduleName;

    public RetestSTCommand(List<String> moduleName) {
        // The list reference is stored, not copied, so changes made to it before execute are what
        // the receiver sees.
        this.moduleName = moduleName;
    }

    /**
     * Executed when module is to be retested.
     */
    @Override
    public Void execute(RetestSTCommandReceiver receiver) {
        receiver.retestModules(this.moduleName);
        return null;
    }

}
