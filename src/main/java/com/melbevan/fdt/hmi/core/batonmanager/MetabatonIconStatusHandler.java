/*
 * Holds one shared list of icon status listeners and, on request, calls each of them through
 * DisplayUtils.asyncExec. BatonManager posts after a successful application-baton acquire and
 * after each metabaton acquire; posting hands the loop to asyncExec and returns.
 */
package com.melbevan.fdt.hmi.core.batonmanager;

import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;

public class MetabatonIconStatusHandler {

    private static MetabatonIconStatusHandler instance = null;

    private ArrayList<IMetabatonIconStatusListener> iconStatusListener = new ArrayList<IMetabatonIconStatusListener>();

    private MetabatonIconStatusHandler() {
    }

    /**
     * getInstance.
     *
     * @return instance
     */
    public static synchronized MetabatonIconStatusHandler getInstance() {
        // Lazy creation under the class lock, so concurrent first calls still share one instance.
        if (instance == null) {
            instance = new MetabatonIconStatusHandler();
        }
        return instance;
    }

    /**
     * addIconStatusListener.
     *
     * @param iMetabatonIconStatusListener - iMetabatonIconStatusListener
     */
    public void addIconStatusListener(IMetabatonIconStatusListener iMetabatonIconStatusListener) {
        iconStatusListener.add(iMetabatonIconStatusListener);
    }

    /**
     * postNotification.
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void postNotification() {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                // Listeners are called in the order they were added, and a listener added twice is
                // called twice.
                for (IMetabatonIconStatusListener listener : iconStatusListener) {
                    listener.notifyIconStatus();
                }
            }
        });
    }
}
