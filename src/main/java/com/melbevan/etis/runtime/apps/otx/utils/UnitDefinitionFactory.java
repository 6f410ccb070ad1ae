package com.melbevan.etis.runtime.apps.otx.utils;

import com.melbevan.etis.runtime.apps.otx.utils.types.quantities.UnitDefinition;
import com.melbevan.fdsp.quantity.unitspec.UnitSpecSystem;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Looks units up in the unit specification by an XPath expression such as
 * {@code //UNIT[@ID='Voltage-V']}.
 */
public final class UnitDefinitionFactory {

    private UnitDefinitionFactory() {
    }

    /**
     * @return the first unit the expression selects, or null when it selects none
     */
    public static UnitDefinition getUnitDefinition(String xpath) {
        NodeList units = UnitSpecSystem.select(xpath);
        if (units.getLength() == 0) {
            return null;
        }
        Element unit = (Element) units.item(0);
        return new UnitDefinition(unit.getAttribute("ID"), unit.getAttribute("DISPLAYNAME"),
                Float.parseFloat(unit.getAttribute("FACTOR")), Float.parseFloat(unit.getAttribute("OFFSET")),
                unit.getAttribute("PHYSICALDIMENSIONREF"));
    }
}
