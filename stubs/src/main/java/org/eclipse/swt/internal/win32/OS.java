/*
 * Stand-in for the Windows-only SWT class of the same name, which the Linux SWT lacks. Only the
 * members this program calls; nothing Windows-specific is done.
 */
package org.eclipse.swt.internal.win32;

public class OS {

    /** There is no COM library to uninitialise off Windows. */
    public static void OleUninitialize() {
    }
}
