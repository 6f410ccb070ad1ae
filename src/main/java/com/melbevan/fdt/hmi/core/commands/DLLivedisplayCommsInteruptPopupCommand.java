package com.melbevan.fdt.hmi.core.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command asking whether the comms interrupt popup should be shown.
 */
public class DLLivedisplayCommsInteruptPopupCommand extends AbstractCommand<DLLivedisplayCommsInteruptPopupCommandReceiver, Boolean, RuntimeException> {


    /**
     * Constructor.
     */
    public DLLivedisplayCommsInteruptPopupCommand() {
        super();
    }

    /**
     * The receiver's Boolean is unboxed, so a null from showPopupforCommsInterupt throws
     * NullPointerException here.
     */
    @Override
    public Boolean execute(final DLLivedisplayCommsInteruptPopupCommandReceiver receiver)  throws RuntimeException {
    	int flag = 1;

        //This is to determine weather popup should be shown or not
        // false if popup is not to be displayed, true otherwise.
        return receiver.showPopupforCommsInterupt().booleanValue();
    }
}
