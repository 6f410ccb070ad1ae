/*
 * Turns a J2534 exception into an error event of type ERROR, stamped with the current monotonic
 * time in microseconds.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;

/**
 * The device reported a J2534 error while acquiring.
 */
public class J2534ErrorEventImpl extends BaseDaqEvent implements ErrorEvent {

    private final String className;
    private final String message;

    /**
     * Private, so instances come only from createFrom.
     */
    private J2534ErrorEventImpl(final String className, final String message) {
        super(EventType.ERROR, now());
        this.className = className;
        this.message = message;
    }

    public static J2534ErrorEventImpl createFrom(final J2534Exception ex) {
        // Only the class name and message are kept, not the exception or its stack trace; the
        // message may be null if the exception had none.
        return new J2534ErrorEventImpl(ex.getClass().getName(), ex.getMessage());
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
