/*
 * Command that answers whether a static VCMM upload is in progress by querying the live-display
 * helper's static method and returning its boolean.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayVcmmHelper;
import com.melbevan.otx.command.AbstractCommand;

public class CheckVcmmUploadInProgressCommand
        extends AbstractCommand<CheckVcmmUploadInProgressCommandReceiver,Boolean,RuntimeException> {

    @Override
    public Boolean execute(CheckVcmmUploadInProgressCommandReceiver checkVcmmUploadInProgressCommandReceiver) {
        return LiveDisplayVcmmHelper.isStaticVcmmUploadInProgress();
    }
}
