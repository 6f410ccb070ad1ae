package com.melbevan.fdt.hmi.complextools.evap.commands;

/**
 * This is the Command receiver interface for VBV tool
 */
public interface VbvToolCommandReceiver {
    /**
     * Command to start VBV tool
     * @param selectedTool
     */
    void startVbvTool(String selectedTool);

    /**
     * Command to stop VBV tool
     * @param selectedTool
     */
    void stopVbvTool(String selectedTool);

    /**
     * Command to retest VBV tool
     * @param selectedTool
     */
    void retestVbvTool(String selectedTool);
}
