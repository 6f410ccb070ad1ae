/*
 * Resolves an MDX unit to a specification unit by an XPath search of the shared specification
 * document for a UNIT whose MDXUNIT attribute equals the unit's literal. It builds a new Unit from
 * that element's ID and DISPLAYNAME attributes.
 */
package com.melbevan.fdsp.quantity.unitspec.impl;

import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.fdsp.quantity.unitspec.NoSuchUnitSpecElementException;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdsp.quantity.unitspec.UnitSpec;
import com.melbevan.fdsp.quantity.unitspec.UnitSpecSystem;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Finds units in the unit specification of {@link UnitSpecSystem} by their MDX literal.
 */
public class UnitSpecImpl implements UnitSpec {

    @Override
    public Unit getUnitFor(Units units) throws NoSuchUnitSpecElementException {
        NodeList found = UnitSpecSystem.select("//UNIT[@MDXUNIT='" + units.getLiteral() + "']");
        if (found.getLength() == 0) {
            throw new NoSuchUnitSpecElementException("No unit for MDX unit " + units.getLiteral());
        }
        // When several UNIT elements share the literal, the first in document order wins.
        Element unit = (Element) found.item(0);
        return new Unit(unit.getAttribute("ID"), unit.getAttribute("DISPLAYNAME"));
    }
}
