package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;

import java.util.List;

/**
 * Receiver with one callback, which takes a data logger session id and the modules to show.
 */
public interface LaunchCVViewTabCommandReceiver {
    /**
     * Provide to Service Gateway to launch CV dtc.
     *
     * @param sessionGuId the data logger session id
     * @param modulesList list of the modules to be shown
     */
    void launchCvDtcViewTab(String sessionGuId, List<SortModuleTestData> modulesList);

}
