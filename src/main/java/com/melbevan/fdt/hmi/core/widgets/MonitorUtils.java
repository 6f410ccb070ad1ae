package com.melbevan.fdt.hmi.core.widgets;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;

/**
 * Facts about the monitors of the display.
 */
public final class MonitorUtils {

    private MonitorUtils() {
    }

    /**
     * @return the width in pixels of the widest monitor attached to the default display
     */
    public static int getWidestMonitorWidth() {
        int widest = 0;
        for (Monitor monitor : Display.getDefault().getMonitors()) {
            widest = Math.max(widest, monitor.getBounds().width);
        }
        return widest;
    }
}
