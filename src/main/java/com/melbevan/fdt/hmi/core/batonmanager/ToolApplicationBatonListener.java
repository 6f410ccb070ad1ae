/*
 * Baton listener whose answer to acquireApplicationBaton is a flag set by the caller, true until
 * setLockFreeStatus changes it. Instances are cached per string key in a static map, so each key
 * keeps the same listener and flag.
 */
package com.melbevan.fdt.hmi.core.batonmanager;

import com.melbevan.otx.services.application.baton.ApplicationBatonListener;

import java.util.HashMap;
import java.util.Map;

public class ToolApplicationBatonListener implements ApplicationBatonListener {

    private boolean bsetLockFree = true;
    private static Map<String, ToolApplicationBatonListener> mapListener = new HashMap<String, ToolApplicationBatonListener>();

    private ToolApplicationBatonListener() {
    }

    /**
     * getInstance.
     * 
     * @param str
     *            String
     * @return ToolApplicationBatonListener
     */
    public static synchronized ToolApplicationBatonListener getInstance(String str) {
        // Lookup and creation run under the class lock, so two callers with a new key get one
        // instance.
        if (!mapListener.containsKey(str)) {
            mapListener.put(str, new ToolApplicationBatonListener());
        }
        return mapListener.get(str);
    }

    @Override
    public boolean acquireApplicationBaton() {
        return bsetLockFree;
    }

    /**
     * setLockFreeStatus.
     * 
     * @param flag
     *            boolean
     */
    public void setLockFreeStatus(boolean flag) {
        this.bsetLockFree = flag;
    }
}
