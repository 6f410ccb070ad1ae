/*
 * Orders HMI modules by their runtime module's acronym using String natural order, which is
 * case-sensitive, so "Bcm" sorts before "abs" because 'B' (66) precedes 'a' (97).
 */
package com.melbevan.fdt.hmi.tools.common;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator to compare 2 HMI modules by acronym.
 *
 */
public class HmiModuleAcronymComparator implements Comparator<HmiModule>, Serializable {
    private static final long serialVersionUID = 2976586663942391700L;

    /**
     * {@inheritDoc}
     *
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(final HmiModule hmiModule1, final HmiModule hmiModule2) {
        final String acronym1 = hmiModule1.getRuntimeModule().getAcronym();
        final String acronym2 = hmiModule2.getRuntimeModule().getAcronym();
        // Both modules need a runtime module with a non-null acronym, otherwise a
        // NullPointerException is thrown.
        return acronym1.compareTo(acronym2);

    }

}
