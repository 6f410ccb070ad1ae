/*
 * Abstract base for commands over a VciStatusNotificationControl that hold a
 * VciStatusNotificationListener, fixed once at construction and handed out unchanged by the
 * getter.
 */
package com.melbevan.fdt.hmi.host.device.management;

import com.melbevan.fdt.hmi.core.commands.VciStatusNotificationControl;
import com.melbevan.fdt.hmi.core.commands.VciStatusNotificationListener;
import com.melbevan.otx.command.AbstractCommand;

public abstract class BaseVciStatusNotification
        extends AbstractCommand<VciStatusNotificationControl, Void, RuntimeException> {

    /**
     * Final, so a command keeps the listener it was built with; the constructor stores it as
     * given, including null.
     */
    private final VciStatusNotificationListener listener;

    public BaseVciStatusNotification(VciStatusNotificationListener listener) {
        this.listener = listener;
    }

    public VciStatusNotificationListener getListener() {
        return listener;
    }

}
