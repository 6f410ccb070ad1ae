/*
 * Stand-in for the Windows-only SWT class of the same name, which the Linux SWT lacks. Only the
 * members this program calls; nothing Windows-specific is done.
 */
package org.eclipse.swt.ole.win32;

public class OleEvent {

    /** The event id. */
    public int type;

    /** The event's arguments. */
    public Variant[] arguments;
}
