/*
 * Target of the two launch commands: opens the option tab for an option, or the entry condition
 * tab.
 */
package com.melbevan.fdt.hmi.complextools.program.param;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;

public interface LaunchParamOptionTabCommandReceiver {
    void launchParamOptionTab(String option);
    void launchParamEntryConditionTab() throws FordEtisRuntimeException;
}
