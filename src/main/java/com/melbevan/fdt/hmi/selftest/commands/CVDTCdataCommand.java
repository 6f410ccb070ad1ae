/*
 * Command that passes a list of module DTC entries to a receiver, which processes their diagnostic
 * links for CV, and then returns that same list instance. The receiver's own return value is
 * discarded, so any result must come from changes it makes to the list.
 */
package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.otx.command.AbstractCommand;

import java.util.ArrayList;
import java.util.List;

public class CVDTCdataCommand extends
        AbstractCommand<CVDTCdataCommandReceiver, List<ModuleDTCInfo>, Exception> {

    private List<ModuleDTCInfo> moduledtcInfoList = new ArrayList<>();

    public CVDTCdataCommand(List<ModuleDTCInfo> moduledtcInfoList) {
        this.moduledtcInfoList = moduledtcInfoList;
    }

    @Override
    public List<ModuleDTCInfo> execute(CVDTCdataCommandReceiver receiver) throws Exception {
        receiver.processDiagnosticLinksforCV(moduledtcInfoList);
        return moduledtcInfoList;
    }
}
