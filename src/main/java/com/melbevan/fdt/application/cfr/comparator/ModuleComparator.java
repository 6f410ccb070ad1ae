package com.melbevan.fdt.application.cfr.comparator;

import com.melbevan.fdt.application.datalogger.comparator.PriorityModule;

import java.io.Serializable;
import java.util.Comparator;

/**
 * <code>ModuleComparator</code> is a Comparator class for Module
 * based on the priority in descending order
 *
 */
public class ModuleComparator implements Comparator<PriorityModule>, Serializable {

    /** class level serialVersion Id */
    private static final long serialVersionUID = 1L;

    /**
     * Compares two PriorityModule object's priorities and returns integer
     * value
     *
     * @param modulePriority1 - first PriorityModule
     * @param modulePriority2 - second PriorityModule
     * @return integer
     *              if positive number, module1Priority<module2Priority
     *              if negative number, module1Priority>module2Priority
     *              if zero, module1Priority==module2Priority
     */
    @Override
    public int compare(final PriorityModule modulePriority1, final PriorityModule modulePriority2) {

        // reversing the prioritized values
        final Integer module1Priority = 100 - Integer.parseInt(modulePriority1.getPriority());
        // Integer.parseInt throws NumberFormatException when either priority is null or not a
        // whole number.
        final Integer module2Priority = 100 - Integer.parseInt(modulePriority2.getPriority());
        // The two reversals cancel out. Priorities "10" and "20" give 90 and 80, and
        // 80.compareTo(90) is negative, so the smaller priority number sorts first.
        return module2Priority.compareTo(module1Priority);
    }
}
