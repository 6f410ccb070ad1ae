/*
 * An error event from the measurement module, carrying a class name, a message and the module's
 * numeric error code. Its type is MEASUREMENT_ERROR rather than ERROR, so consumers can tell it
 * apart from device errors.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;

/**
 * The measurement module reported an error, with its error code, while acquiring.
 */
public class MeasurementErrorEventImpl extends BaseDaqEvent implements ErrorEvent {

    private final String className;
    private final String message;
    private final int errorCode;

    public MeasurementErrorEventImpl(final String className, final String message, final int errorCode) {
        // The timestamp is taken when this object is built, not when the module raised the error.
        super(EventType.MEASUREMENT_ERROR, now());
        this.className = className;
        this.message = message;
        this.errorCode = errorCode;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
