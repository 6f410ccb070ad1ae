/*
 * Receiver contract for CVDTCdataCommand: it processes diagnostic links for the given module DTC
 * list.
 */
package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;

import java.util.List;

public interface CVDTCdataCommandReceiver {
    public List<ModuleDTCInfo> processDiagnosticLinksforCV(List<ModuleDTCInfo> moduledtcInfoList);
}
