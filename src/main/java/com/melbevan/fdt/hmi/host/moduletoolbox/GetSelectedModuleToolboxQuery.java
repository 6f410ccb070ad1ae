package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to get the currently selected module toolbox query.
 */
public class GetSelectedModuleToolboxQuery extends
        AbstractCommand<ToolboxQueryReceiver, Integer, RuntimeException> {

    /**
     * Runs against the receiver supplied by the command invoker and declares no checked exception.
     */
    @Override
    public Integer execute(ToolboxQueryReceiver receiver) {
        return receiver.getSelectedModuleToolboxQuery();
    }
}
