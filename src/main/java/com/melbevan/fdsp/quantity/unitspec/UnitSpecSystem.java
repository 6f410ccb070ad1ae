package com.melbevan.fdsp.quantity.unitspec;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.measure.Unit;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import tec.units.ri.unit.Units;

/**
 * The unit specification of the program (resource /unitspec/unitspec.xml) and the measurement
 * units its unit ids stand for. A unit id such as "Pressure-kPa" is turned into the SI unit of its
 * dimension, scaled by the unit's factor and shifted by its offset.
 */
public final class UnitSpecSystem {

    private static final String SPEC_RESOURCE = "/unitspec/unitspec.xml";

    private static final Map<String, Unit<?>> SI_UNITS = new HashMap<>();

    static {
        SI_UNITS.put("Voltage", Units.VOLT);
        SI_UNITS.put("Current", Units.AMPERE);
        SI_UNITS.put("Frequency", Units.HERTZ);
        SI_UNITS.put("Resistance", Units.OHM);
        SI_UNITS.put("Pressure", Units.PASCAL);
        SI_UNITS.put("Temperature", Units.KELVIN);
        SI_UNITS.put("FuelConsumption", Units.CUBIC_METRE.divide(Units.METRE));
        SI_UNITS.put("FuelEconomy", Units.METRE.divide(Units.CUBIC_METRE));
    }

    private static Document spec;

    public static final Unit<?> Pressure_kPa = getUnit("Pressure-kPa");

    public static final Unit<?> Temperature_degC = getUnit("Temperature-degC");

    public static final Unit<?> Economy_L_100km = getUnit("Economy-L/100km");

    public static final Unit<?> Economy_mi_galUS = getUnit("Economy-mi/galUS");

    private UnitSpecSystem() {
    }

    /**
     * @return the parsed unit specification
     */
    public static synchronized Document getSpecification() {
        if (spec == null) {
            try (InputStream in = UnitSpecSystem.class.getResourceAsStream(SPEC_RESOURCE)) {
                if (in == null) {
                    throw new IllegalStateException("Unit specification " + SPEC_RESOURCE + " is missing");
                }
                spec = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } catch (IOException | org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
                throw new IllegalStateException("Unit specification " + SPEC_RESOURCE + " cannot be read", e);
            }
        }
        return spec;
    }

    /**
     * @return the UNIT elements the XPath expression selects from the specification
     */
    public static NodeList select(String xpath) {
        try {
            return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, getSpecification(), XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("Bad unit expression " + xpath, e);
        }
    }

    /**
     * @return the UNIT element of the unit id, or null for an id the specification lacks
     */
    public static Element getUnitElement(String unitId) {
        NodeList units = select("//UNIT[@ID='" + unitId + "']");
        return units.getLength() == 0 ? null : (Element) units.item(0);
    }

    /**
     * @return the measurement unit of the unit id, or null for an id the specification lacks
     */
    public static Unit<?> getUnit(String unitId) {
        Element unit = getUnitElement(unitId);
        if (unit == null) {
            return null;
        }
        Unit<?> siUnit = SI_UNITS.get(unit.getAttribute("PHYSICALDIMENSIONREF"));
        if (siUnit == null) {
            return null;
        }
        double factor = Double.parseDouble(unit.getAttribute("FACTOR"));
        double offset = Double.parseDouble(unit.getAttribute("OFFSET"));
        Unit<?> result = siUnit;
        if (offset != 0) {
            result = result.shift(offset);
        }
        if (factor != 1) {
            result = result.multiply(factor);
        }
        return result;
    }
}
