/*
 * Sorts HMI signals by one field chosen at construction: the MDL item's signal id, the
 * description, the units, the selection state, or the acronym of the item's module. compare tests
 * the chosen field in a fixed sequence and returns on the first match. If comparatorField is null,
 * no branch matches and the toString results are compared. The comparator is Serializable, so it
 * can travel with a serialized sorted collection.
 */
package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator to compare 2 HMI signals by acronym, description, units, selection or module.
 *
 */
public class HmiSignalComparator implements Comparator<HmiSignal>, Serializable {
    /**
     * ACRONYM compares the item's signal id, while MODULE compares the acronym of the item's
     * module.
     */
    public enum ComparatorField {ACRONYM, DESCRIPTION, UNITS, SELECTED, MODULE}

    private static final long serialVersionUID = -7232368806453709499L;
    private ComparatorField comparatorField;

    public HmiSignalComparator(final ComparatorField comparatorField) {
        this.comparatorField = comparatorField;
    }

    /**
     * {@inheritDoc}
     *
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(final HmiSignal hmiSignal1, final HmiSignal hmiSignal2) {
        final MDLItem mdlItem1 = hmiSignal1.getMDLItem();
        final MDLItem mdlItem2 = hmiSignal2.getMDLItem();

        if(comparatorField == ComparatorField.ACRONYM) {
            final String acronym1 = mdlItem1.getSignalId();
            final String acronym2 = mdlItem2.getSignalId();
            // Plain case-sensitive String comparison; a null signal id, description or units value
            // in any of these three branches throws.
            return acronym1.compareTo(acronym2);
        }

        if(comparatorField == ComparatorField.DESCRIPTION) {
            final String description1 = hmiSignal1.getDescription();
            final String description2 = hmiSignal2.getDescription();
            return description1.compareTo(description2);
        }
        if(comparatorField == ComparatorField.UNITS) {
            final String units1 = hmiSignal1.getUnits();
            final String units2 = hmiSignal2.getUnits();
            return units1.compareTo(units2);
        }

        // sort the signals depending on their selection.
        if(comparatorField == ComparatorField.SELECTED) {
            final boolean selected1 = hmiSignal1.isSelected();
            final boolean selected2 = hmiSignal2.isSelected();

            // Selected signals sort before unselected ones; for example, the states [false, true,
            // false] sort to [true, false, false], and since equal states return 0 a stable sort
            // keeps their relative order.
            if(selected1 && selected2)
                return 0;

            if(!selected1 && selected2)
                return 1;

            if(selected1 && !selected2)
                return -1;

            return 0; // if both are FALSE (backup)
        }

        // A missing module counts as an empty acronym, so that signal sorts ahead of any signal
        // whose module has a non-empty acronym.
        if(comparatorField == ComparatorField.MODULE) {
            final Module hmiModule1 = hmiSignal1.getMDLItem().getModule();
            String hmiAcronym1 = "";
            if(hmiModule1 != null) {
                hmiAcronym1 = hmiModule1.getAcronym();
            }
            final Module hmiModule2 = hmiSignal2.getMDLItem().getModule();
            String hmiAcronym2 = "";
            if(hmiModule2 != null) {
                hmiAcronym2 = hmiModule2.getAcronym();
            }

            return hmiAcronym1.compareTo(hmiAcronym2);
        }
        // Reached only when comparatorField is null, since all five enum values return above.
        return hmiSignal1.toString().compareTo(hmiSignal2.toString());
    }

}
