package com.melbevan.fdt.hmi.datalogger.livedisplay;

/**
 * Receiver interface for execute method of Command Interface
 */
public interface SettingsCommandReceiver {

    /** 
     * execute method to enable, disable the key trigger
     * 
     * @param triggerEnable status of the key trigger 
     * @param triggerChanged Change key trigger
     */
    void setTriggerStatus(final boolean triggerEnable, final boolean triggerChanged);

}
