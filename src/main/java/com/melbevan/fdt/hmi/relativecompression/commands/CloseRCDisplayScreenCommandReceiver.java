/*
 * Contract for whatever closes a screen, given the screen object and its name.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;

public interface CloseRCDisplayScreenCommandReceiver {
    void closeRCDisplayScreen(final Screen targetScreen, final String screenName);
}
