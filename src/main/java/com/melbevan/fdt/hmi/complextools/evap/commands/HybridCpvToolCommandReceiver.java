package com.melbevan.fdt.hmi.complextools.evap.commands;

/**
 * This is the Command receiver interface for HybridCPV tool
 */
public interface HybridCpvToolCommandReceiver {
    /**
     * Command to start HybridCPV tool
     * @param selectedTool
     */
    void startHybridCpvTool(String selectedTool);

    /**
     * Command to stop HybridCPV tool
     * @param selectedTool
     */
    void stopHybridCpvTool(String selectedTool);

    /**
     * Command to retest HybridCPV tool
     * @param selectedTool
     */
    void retestHybridCpvTool(String selectedTool);
}
