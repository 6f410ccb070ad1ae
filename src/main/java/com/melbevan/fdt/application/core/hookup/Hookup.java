package com.melbevan.fdt.application.core.hookup;

/**
 * A hookup screen a tool shows before it talks to the vehicle.
 */
public interface Hookup {

    void addHookupListener(HookupListener listener);

    /** Opens the screen on its own thread. */
    void showScreen();

    /** Waits until the user has answered and the listeners were told. */
    void waitForThread();
}
