/*
 * Stand-in for the Windows-only SWT class of the same name, which the Linux SWT lacks. Only the
 * members this program calls; nothing Windows-specific is done.
 */
package org.eclipse.swt.ole.win32;

public interface OleListener {

    void handleEvent(OleEvent event);
}
