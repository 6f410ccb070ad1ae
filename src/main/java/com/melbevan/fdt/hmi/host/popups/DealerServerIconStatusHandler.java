/*
 * Shared registry that passes dealer server icon-status and logout notifications to registered
 * listeners. getInstance creates the single instance lazily under the class lock. Neither post
 * method calls listeners directly; each hands a Runnable containing the loop to
 * DisplayUtils.asyncExec.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Iterator;

public class DealerServerIconStatusHandler {
    private static DealerServerIconStatusHandler instance = null;

    /**
     * Listeners are kept in the order they were added and duplicates are allowed, so a listener
     * added twice is notified twice.
     */
    private ArrayList<IDealerServerIconStatusListener> iconStatusListener = new ArrayList<IDealerServerIconStatusListener>();

    private DealerServerIconStatusHandler() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized DealerServerIconStatusHandler getInstance() {
        if (instance == null) {
            instance = new DealerServerIconStatusHandler();
        }

        return instance;
    }

    public void addIconStatusListener(IDealerServerIconStatusListener listener) {
        iconStatusListener.add(listener);
    }

    /**
     * The warning is suppressed because the anonymous Runnable reads the instance's listener list.
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void postNotification() {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                // The list is read when the Runnable runs, not when the notification is posted, so
                // listeners added in between are included.
                for (Iterator<IDealerServerIconStatusListener> iterator = iconStatusListener.iterator(); iterator
                        .hasNext();) {
                    IDealerServerIconStatusListener listener = iterator.next();
                    listener.notifyDealerServerIconStatus();
                }
            }
        });
    }

    /**
     * Same dispatch as postNotification, but calls notifyLogout on each listener.
     */
    public void postLogoutNotification() {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                for (Iterator<IDealerServerIconStatusListener> iterator = iconStatusListener.iterator(); iterator
                        .hasNext();) {
                    IDealerServerIconStatusListener listener = iterator.next();
                    listener.notifyLogout();
                }
            }
        });
    }
}
