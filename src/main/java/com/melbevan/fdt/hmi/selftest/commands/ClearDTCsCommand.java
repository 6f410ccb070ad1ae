package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.application.core.dtc.DTCClearType;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.otx.command.AbstractCommand;

/**
 * This class is used to send clear DTC request information to Selftest service.
 * <br>
 * This class is instantiated by Selftest Backend GUI.
 */
public class ClearDTCsCommand extends AbstractCommand<ClearDTCsCommandReceiver, Boolean, RuntimeException> {

    private DTCClearType typeOfClear;
    private HmiToolsEvent hmiToolsEvent;

    /**
     * Executed when clear DTC button is clicked on Selftest Backend GUI.
     */
    public ClearDTCsCommand(HmiToolsEvent hmiToolsEvent, DTCClearType dtcClearTypeMethod) {
        // The event comes first and the clear type second, and execute passes them to the receiver
        // in that same order.
        this.typeOfClear = dtcClearTypeMethod;
        this.hmiToolsEvent = hmiToolsEvent;
    }


    @Override
    public Boolean execute(ClearDTCsCommandReceiver receiver) {
        // The receiver returns a primitive boolean, so this boxed result is never null.
        return receiver.clearDTCs(this.hmiToolsEvent, this.typeOfClear);
    }

}
