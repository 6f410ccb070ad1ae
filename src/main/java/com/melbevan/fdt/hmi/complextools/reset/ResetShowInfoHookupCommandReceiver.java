package com.melbevan.fdt.hmi.complextools.reset;

import com.melbevan.otx.services.vehicle.model.Module;

/**
 * Target of ResetShowInfoHookupCommand, which calls showInfoHookupPopup with its stored reference
 * and module.
 */
public interface ResetShowInfoHookupCommandReceiver {

    /**
     * Shows the info hookup popup for the given module.
     * 
     * @param hookup
     *            hookup MML reference
     * @param currentModule
     *            module the popup is shown for
     * @return nothing
     */
    public Void showInfoHookupPopup(String hookup, Module currentModule);

}
