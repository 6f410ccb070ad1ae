/*
 * Builds network interfaces from an MDX's physical and link layers. The static classifiers decide
 * by regex which predicate an XPath selects the layer with: ID, NAME, PHYSICAL_ADDRESS, or NAME
 * with PHYSICAL_ADDRESS. The getters pull out the quoted values through value. newNetworkInterface
 * parses the MDX, resolves the layer and copies its fields into a NetworkInterfaceImpl. Every
 * failure surfaces as NetworkInterfaceFactoryException, except a bad address number.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.core.impl.network.factory.mdx;

import java.io.IOException;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.melbevan.etis.runtime.mdx.PhysicalAndLinkLayer;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.impl.network.NetworkInterfaceImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.core.network.NetworkInterface;
import com.melbevan.etis.runtime.services.vehicle.comms.core.network.factory.NetworkInterfaceFactoryException;
import com.melbevan.otx.api.complextool.dflt.DefaultNodeInfoService;

/**
 * Network interfaces out of an MDX's physical and link layers (PLL), selected by an XPath that
 * names the layer by its ID, its NAME, its PHYSICAL_ADDRESS, or NAME and PHYSICAL_ADDRESS.
 */
public final class MdxNetworkInterfaceUtil {

    /**
     * Group 1 captures the text between the single quotes; empty quotes give an empty string. Only
     * the attribute form with @ counts.
     */
    private static final Pattern ID = Pattern.compile("@ID\\s*=\\s*'([^']*)'");
    private static final Pattern NAME = Pattern.compile("(?<![@_A-Z])NAME\\s*=\\s*'([^']*)'");
    /**
     * Has no lookbehind, so it matches with or without a leading @.
     */
    private static final Pattern ADDRESS = Pattern.compile("PHYSICAL_ADDRESS\\s*=\\s*'([^']*)'");

    private MdxNetworkInterfaceUtil() {
    }

    /**
     * Matches anywhere in the XPath. An ID predicate outranks the other three checks, which all
     * require its absence.
     */
    public static boolean isMdxPllXPathByID(final String xpath) {
        return ID.matcher(xpath).find();
    }

    /**
     * The four classifiers exclude one another. An XPath with none of the three predicates
     * satisfies none of them.
     */
    public static boolean isMdxPllXPathByName(final String xpath) {
        return !isMdxPllXPathByID(xpath) && NAME.matcher(xpath).find() && !ADDRESS.matcher(xpath).find();
    }

    public static boolean isMdxPllXPathByAddress(final String xpath) {
        return !isMdxPllXPathByID(xpath) && ADDRESS.matcher(xpath).find() && !NAME.matcher(xpath).find();
    }

    public static boolean isMdxPllXPathByNameAndAddress(final String xpath) {
        return !isMdxPllXPathByID(xpath) && ADDRESS.matcher(xpath).find() && NAME.matcher(xpath).find();
    }

    /**
     * Integer.decode reads decimal, "0x"/"#" hex and leading-zero octal; for example,
     * "PHYSICAL_ADDRESS='0x726'" gives 1830. Text it cannot read, including empty quotes, throws
     * NumberFormatException.
     */
    public static Integer getMdxPllXPathPhysicalAddress(final String xpath) throws NetworkInterfaceFactoryException {
        return Integer.decode(value(ADDRESS, xpath));
    }

    public static String getMdxPllXPathName(final String xpath) throws NetworkInterfaceFactoryException {
        return value(NAME, xpath);
    }

    /**
     * @return the physical and link layer the XPath selects in the MDX
     */
    public static PhysicalAndLinkLayer resolveMdxPhysicalAndLinkLayer(final URI mdx, final String xpath) throws NetworkInterfaceFactoryException {
        try {
            // Each call parses the whole MDX again from the URI's text, using a fresh default
            // DocumentBuilderFactory, then resolves the XPath to a PhysicalAndLinkLayer.
            return DefaultNodeInfoService.xmlResolver(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(mdx.toString()))
                .resolveInstance(PhysicalAndLinkLayer.class, xpath);
        } catch (ParserConfigurationException | SAXException | IOException | MdxResolutionException e) {
            // All four failure kinds become one exception that names the XPath and the MDX and
            // keeps the original cause.
            throw new NetworkInterfaceFactoryException("No physical and link layer " + xpath + " in " + mdx, e);
        }
    }

    /**
     * @return the network of the physical and link layer the XPath selects in the MDX
     */
    public static NetworkInterface newNetworkInterface(final URI mdx, final String xpath) throws NetworkInterfaceFactoryException {
        final PhysicalAndLinkLayer pll = resolveMdxPhysicalAndLinkLayer(mdx, xpath);
        // The ID stands in when the layer has no name.
        final String name = pll.getName() == null ? pll.getId() : String.valueOf(pll.getName());
        // The null check keeps a missing connector null; String.valueOf would otherwise turn it
        // into the text "null".
        final String connector = pll.getConnector() == null ? null : String.valueOf(pll.getConnector());
        // The name also fills the protocol. Pins are empty, and the data rate is cast to int.
        return new NetworkInterfaceImpl(name, name, (int) pll.getDataRate(), connector, "");
    }

    /**
     * Only the first match counts. The error message carries the regex itself and the XPath
     * searched.
     */
    private static String value(final Pattern pattern, final String xpath) throws NetworkInterfaceFactoryException {
        final Matcher matcher = pattern.matcher(xpath);
        if (!matcher.find()) {
            throw new NetworkInterfaceFactoryException("No " + pattern.pattern() + " in " + xpath);
        }
        return matcher.group(1);
    }
}
