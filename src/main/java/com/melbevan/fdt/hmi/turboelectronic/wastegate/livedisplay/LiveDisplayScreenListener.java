package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

import com.melbevan.fdt.hmi.tools.HmiToolsEvent;

/** A public interface for listeners of the live display screen. */
public interface LiveDisplayScreenListener {

    /**
     * Notification that the data retrieval is to be stopped.
     * @param obj The event sending the message.
     */
    void stopData(HmiToolsEvent obj);	
}
