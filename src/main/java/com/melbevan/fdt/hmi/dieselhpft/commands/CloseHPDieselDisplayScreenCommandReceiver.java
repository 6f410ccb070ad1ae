/*
 * Callback that a close-screen command invokes with the screen and name it captured.
 */
package com.melbevan.fdt.hmi.dieselhpft.commands;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;

public interface CloseHPDieselDisplayScreenCommandReceiver {
    void closeHPDieselDisplayScreen(Screen targetScreen, String screenName);
}
