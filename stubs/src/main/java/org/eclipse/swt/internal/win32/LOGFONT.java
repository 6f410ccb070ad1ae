/*
 * Stand-in for the Windows-only SWT class of the same name, which the Linux SWT lacks. Only the
 * members this program reaches; off Windows no font carries one, so setting it has no effect.
 */
package org.eclipse.swt.internal.win32;

public class LOGFONT {

    /** Non-zero requests an underlined font. */
    public byte lfUnderline;
}
