package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.otx.services.vehicle.model.Module;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A Comparator used to sort Modules using assigned acronym.
 */
public class RuntimeModuleAcronymComparator implements Comparator<Module>, Serializable {
    /** Serial version UID for Serializable interface. */
    private static final long serialVersionUID = 2976586663942391700L;

    /**
     * Compares the acronyms of two modules.
     * @param module1 The first module to compare.
     * @param module2 The second module to compare.
     * @return the result of comparing the acronym of module1 with the acronym of module2
     */
    @Override
    public int compare(Module module1, Module module2) {
        String acronym1 = module1.getAcronym();
        String acronym2 = module2.getAcronym();
        // Compares with String.compareTo, which is case-sensitive and goes by UTF-16 code unit, so
        // "XYZ" sorts before "abc". A null acronym on either module throws.
        return acronym1.compareTo(acronym2);
    }
		
}
