/*
 * Stand-in for the Windows-only SWT class of the same name, which the Linux SWT lacks. Only the
 * members this program calls; nothing Windows-specific is done.
 */
package org.eclipse.swt.internal.ole.win32;

public class IUnknown {

    private int refCount = 1;

    /** Drops one reference; returns the references left. */
    public synchronized int Release() {
        if (refCount > 0) {
            refCount--;
        }
        return refCount;
    }
}
