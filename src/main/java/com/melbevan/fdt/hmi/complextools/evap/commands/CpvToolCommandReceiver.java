package com.melbevan.fdt.hmi.complextools.evap.commands;

/**
 * This is the Command receiver interface for CPV tool
 */
public interface CpvToolCommandReceiver {
    /**
     * Command to start CPV tool
     * @param selectedTool
     */
    void startCpvTool(String selectedTool);

    /**
     * Command to stop CPV tool
     * @param selectedTool
     */
    void stopCpvTool(String selectedTool);

    /**
     * Command to retest CPV tool
     * @param selectedTool
     */
    void retestCpvTool(String selectedTool);
}
