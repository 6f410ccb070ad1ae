/*
 * Reads the unit specification through UnitSpecSystem XPath queries in two passes. Groups get each
 * referenced unit resolved to a Unit with its display name, while systems keep only the referenced
 * ids.
 */
package com.melbevan.otx.services.unit;

import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdsp.quantity.unitspec.UnitSpecSystem;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the unit groups and systems of units from the unit specification.
 */
public class UnitService {

    public UnitsAndGroups getAvailableUnitsAndGroups() {
        List<UnitGroup> groups = new ArrayList<>();
        // Groups come out in document order, and each group's units come out in the order of its
        // UNITREF elements.
        NodeList groupElements = UnitSpecSystem.select("//UNITGROUP");
        for (int i = 0; i < groupElements.getLength(); i++) {
            Element group = (Element) groupElements.item(i);
            List<Unit> units = new ArrayList<>();
            for (String unitId : getUnitRefs(group)) {
                // Each referenced id must match a UNIT element; with no match, item(0) is null and
                // getAttribute throws NullPointerException. When several match, the first is used.
                Element unit = (Element) UnitSpecSystem.select("//UNIT[@ID='" + unitId + "']").item(0);
                units.add(new Unit(unitId, unit.getAttribute("DISPLAYNAME")));
            }
            groups.add(new UnitGroup(group.getAttribute("ID"), units));
        }
        List<UnitSystemWrapper> systems = new ArrayList<>();
        NodeList systemElements = UnitSpecSystem.select("//UNITSYSTEM");
        for (int i = 0; i < systemElements.getLength(); i++) {
            Element system = (Element) systemElements.item(i);
            systems.add(new UnitSystemWrapper(system.getAttribute("ID"), getUnitRefs(system)));
        }
        return new UnitsAndGroups(groups, systems);
    }

    private static List<String> getUnitRefs(Element parent) {
        List<String> ids = new ArrayList<>();
        // getElementsByTagName searches all descendants, not just direct children, so nested
        // UNITREF elements count too.
        NodeList refs = parent.getElementsByTagName("UNITREF");
        for (int i = 0; i < refs.getLength(); i++) {
            ids.add(((Element) refs.item(i)).getAttribute("ID"));
        }
        return ids;
    }
}
