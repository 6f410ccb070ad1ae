package com.melbevan.fdt.runtime.dataAcquisition.core.data.events;

/**
 * Data a tool wrote into the session at a moment of the recording, such as the commanded state
 * of an output.
 */
public interface MetaDataEvent extends DaqEvent {

    /**
     * @return the data as written
     */
    byte[] getContent();
}
