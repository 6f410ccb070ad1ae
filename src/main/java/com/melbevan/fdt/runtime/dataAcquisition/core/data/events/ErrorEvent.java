package com.melbevan.fdt.runtime.dataAcquisition.core.data.events;

/**
 * An error met while acquiring data.
 */
public interface ErrorEvent extends DaqEvent {

    /**
     * @return the class name of the exception that caused it
     */
    String getClassName();

    String getMessage();
}
