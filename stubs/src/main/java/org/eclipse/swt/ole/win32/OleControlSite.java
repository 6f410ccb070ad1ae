/*
 * Stand-in for the Windows-only SWT class of the same name, which the Linux SWT lacks. Only the
 * members this program calls; nothing Windows-specific is done.
 */
package org.eclipse.swt.ole.win32;

import java.util.ArrayList;
import java.util.List;

/** Keeps the event listeners added to a COM control; no control fires events off Windows. */
public class OleControlSite {

    private final List<Object[]> listeners = new ArrayList<Object[]>();

    public synchronized void addEventListener(int eventID, OleListener listener) {
        listeners.add(new Object[] {eventID, listener});
    }

    public synchronized void removeEventListener(int eventID, OleListener listener) {
        listeners.removeIf(entry -> entry[0].equals(eventID) && entry[1] == listener);
    }
}
