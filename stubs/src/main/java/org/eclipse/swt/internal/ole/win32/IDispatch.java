/*
 * Stand-in for the Windows-only SWT class of the same name, which the Linux SWT lacks. Only the
 * members this program calls; nothing Windows-specific is done.
 */
package org.eclipse.swt.internal.ole.win32;

public class IDispatch extends IUnknown {
}
