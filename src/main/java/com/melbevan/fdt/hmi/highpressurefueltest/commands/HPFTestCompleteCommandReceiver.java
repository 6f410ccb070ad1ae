package com.melbevan.fdt.hmi.highpressurefueltest.commands;

import com.melbevan.fdt.hmi.highpressurefueltest.HPFTestData;

/**
 * Gets results from HPFTestCompleteCommand, which may be null if none were added.
 */
public interface HPFTestCompleteCommandReceiver {
    /**
     * Add test results
     * 
     * @param results HPFT result data
     */
    void addResults(HPFTestData results);
}
