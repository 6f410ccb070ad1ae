/*
 * Command that, when run by a command invoker, asks its receiver to show the info hookup popup,
 * passing on unchanged the hookup reference and module captured by the constructor.
 */
package com.melbevan.fdt.hmi.complextools.reset;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.model.Module;

public class ResetShowInfoHookupCommand extends
        AbstractCommand<ResetShowInfoHookupCommandReceiver, Void, RuntimeException> {

    private String hookupMmlRef;

    private Module module;

    public ResetShowInfoHookupCommand(String hookup, Module currentModule) {
        hookupMmlRef = hookup;
        module = currentModule;

    }

    @Override
    public Void execute(ResetShowInfoHookupCommandReceiver receiver) {
        receiver.showInfoHookupPopup(hookupMmlRef, module);
        return null;
    }
}
