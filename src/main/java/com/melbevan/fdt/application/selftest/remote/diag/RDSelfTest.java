/*
 * Contract for a remote-diagnostic self test: gather module DTCs, run the test, show its results.
 */
package com.melbevan.fdt.application.selftest.remote.diag;

import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;

import java.util.List;

public interface RDSelfTest {

    List<ModuleDTCInfo> getAllCMDTC();

    void startRDSelfTest();

    void showRDSTResultScreen();
}
