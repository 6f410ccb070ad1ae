package com.melbevan.fdt.application.core.hookup;

/**
 * Told which button the user pressed on a hookup screen.
 */
public interface HookupListener {

    void onHookupContinue(HookupEvent event);

    void onHookupCancel(HookupEvent event);

    void onHookupApplicationAbort(HookupEvent event);
}
