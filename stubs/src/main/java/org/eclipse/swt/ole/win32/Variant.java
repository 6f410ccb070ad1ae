/*
 * Stand-in for the Windows-only SWT class of the same name, which the Linux SWT lacks. Only the
 * members this program calls; nothing Windows-specific is done.
 */
package org.eclipse.swt.ole.win32;

/** A value handed between COM objects: a string, an int or an automation object. */
public class Variant {

    private Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public OleAutomation getAutomation() {
        return value instanceof OleAutomation ? (OleAutomation) value : null;
    }

    public String getString() {
        return value == null ? null : value.toString();
    }

    public int getInt() {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
    }

    public void dispose() {
        value = null;
    }
}
