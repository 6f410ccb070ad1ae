/*
 * Orders modules by their numeric priority string, lowest number first.
 */
package com.melbevan.fdt.application.datalogger.comparator;

import java.io.Serializable;
import java.util.Comparator;

public class ModuleComparator implements Comparator<PriorityModule>, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(PriorityModule modulePriority1, PriorityModule modulePriority2) {
        Integer module1Priority = 100 - Integer.parseInt(modulePriority1.getPriority());
        Integer module2Priority = 100 - Integer.parseInt(modulePriority2.getPriority());
        // For priorities "3" and "5" the values are 97 and 95, and 95 compared with 97 is
        // negative, so "3" sorts first; a non-numeric priority throws NumberFormatException.
        return module2Priority.compareTo(module1Priority);
    }
}
