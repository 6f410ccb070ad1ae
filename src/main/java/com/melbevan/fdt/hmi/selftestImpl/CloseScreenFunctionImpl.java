/*
 * Closes self-test screens on request. The first argument names a screen, and when the
 * application's view is a self-test view, the name SelfTestInProgress closes only the in-progress
 * screen while any other name closes all screens. Other views are ignored, and the method returns
 * null.
 */
package com.melbevan.fdt.hmi.selftestImpl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends a close command to the self test screens.
 */
public class CloseScreenFunctionImpl {
    private static final transient Logger LOG = LoggerFactory.getLogger(CloseScreenFunctionImpl.class);
    private SelfTestHmiApplication selfTestHmiWebApplication;

    public CloseScreenFunctionImpl(SelfTestHmiApplication selfTestHmiApplication) {
        this.selfTestHmiWebApplication = selfTestHmiApplication;
    }

    public Object function(Object[] arguments) {
        // A null or non-String argument fails here, before the view is checked.
        String screenName = (String) arguments[0];
        LOG.info("Sending close command to screen: " + screenName);
        HmiApplicationView view;
        try {
            view = selfTestHmiWebApplication.getHmiApplicationView();
            if (view instanceof SelfTestApplicationView) {
                if (!screenName.isEmpty() && "SelfTestInProgress".equals(screenName)) {
                    ((SelfTestApplicationView) view).closeInProgressScreen();
                } else {
                    ((SelfTestApplicationView) view).closeAllScreens();
                }
            }
        } catch (Exception ex) {
            // Exceptions reach the caller unchanged.
            throw ex;

        }
        return null;
    }


}
