/*
 * Stand-in for the Windows-only SWT class of the same name, which the Linux SWT lacks. Only the
 * members this program calls; nothing Windows-specific is done.
 */
package org.eclipse.swt.ole.win32;

import java.util.ArrayList;
import java.util.List;

/** An object whose properties are read by dispatch id; ids are handed out per property name. */
public class OleAutomation {

    private final List<String> names = new ArrayList<String>();
    private final List<Variant> values = new ArrayList<Variant>();

    /** @return the dispatch ids of the names, a name seen first getting a new id */
    public synchronized int[] getIDsOfNames(String[] propertyNames) {
        int[] ids = new int[propertyNames.length];
        for (int i = 0; i < propertyNames.length; i++) {
            int id = names.indexOf(propertyNames[i]);
            if (id < 0) {
                names.add(propertyNames[i]);
                values.add(null);
                id = names.size() - 1;
            }
            ids[i] = id;
        }
        return ids;
    }

    /** @return the property's value, or null when the id is unknown or the property has none */
    public synchronized Variant getProperty(int dispIdMember) {
        return dispIdMember >= 0 && dispIdMember < values.size() ? values.get(dispIdMember) : null;
    }

    public synchronized void dispose() {
        names.clear();
        values.clear();
    }
}
