package com.melbevan.fdt.application.reset;

import com.melbevan.fdt.hmi.complextools.reset.ResetShowInfoHookupCommandReceiver;
import com.melbevan.otx.services.vehicle.model.Module;

/**
 * The Class ResetImplHookupPopupCommandReciever implements ResetShowInfoHookupCommandReceiver
 * invokes Reset Implementation for displaying Popup Implementation for hookup
 * display.
 * 
 */
public class ResetImplHookupPopupCommandReciever implements ResetShowInfoHookupCommandReceiver {

    /**
     * The Reset Implementation instance.
     */
    private final ResetImpl resetImpl;

    /**
     * Instantiates a new Reset Implementation Hookup Popup Command
     * Receiver.
     *
     * @param resetImpl
     *            Reset Implementation instance.
     */
    public ResetImplHookupPopupCommandReciever(ResetImpl resetImpl) {
        // resetImpl is not checked for null here, so a null one fails on the first popup call.
        this.resetImpl = resetImpl;
    }

    /**
     * The popup helper is fetched from resetImpl on every call. The Void return type means this
     * always returns null.
     */
    @Override
    public Void showInfoHookupPopup(String hookMmlRef, Module selectedDestination) {
        resetImpl.getHookupPopupHelper().showPopupHookupScreen(hookMmlRef, selectedDestination);
        return null;
    }

}
