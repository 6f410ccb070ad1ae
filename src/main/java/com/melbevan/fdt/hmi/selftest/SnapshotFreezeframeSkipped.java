/*
 * Exposes __fdtSnapshotFreezeframeSkipped to page script; its first argument must be a JavaScript
 * boolean, which is passed to the view as whether the user skipped the snapshot.
 */
package com.melbevan.fdt.hmi.selftest;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

@SuppressWarnings("unused")
public class SnapshotFreezeframeSkipped extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtSnapshotFreezeframeSkipped";

    public SnapshotFreezeframeSkipped(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        SelfTestApplicationView.getSingleton().setUserSkippedSnapshot((Boolean) arguments[0]);
        return null;
    }
}
