package com.melbevan.fdt.hmi.core.theme;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;

/**
 * Event sent to {@link ThemeEngineListener}s when the current theme of the {@link ThemeEngine} changes.
 */
public class ThemeEngineEvent extends EventObject {

    private static final long serialVersionUID = 3112503413926520419L;

    /**
     * Creates a theme engine event.
     *
     * @param source the theme engine whose theme changed
     */
    public ThemeEngineEvent(Object source) {
        super(source);
    }

    /**
     * Tells every listener that the theme changed. A copy of the collection is walked, so a listener
     * may add or remove listeners while being notified.
     *
     * @param listeners the listeners to notify
     * @param event the event to hand on
     */
    public static void notifyThemeChanged(Collection<ThemeEngineListener> listeners, ThemeEngineEvent event) {
        for (ThemeEngineListener listener : new ArrayList<ThemeEngineListener>(listeners)) {
            listener.themeChanged(event);
        }
    }
}
