package com.melbevan.fdt.application.cfr.lua;

import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes the current vehicle's VIN into the recorder descriptor (descriptor.xml) that the remote
 * CFR setup packs with its Lua configuration: the text of the root's "vin" element, which is
 * added when the descriptor has none.
 */
public class WriteDescriptor {
    private static final Logger LOG = LoggerFactory.getLogger(WriteDescriptor.class);

    /**
     * @param descriptorFile path of the copied descriptor.xml; failures are logged
     */
    public void writeVinXML(String descriptorFile) {
        String vin = GetCurrentVehicle.getCurrentVehicle().getVehicle().getVin().getVin();
        try {
            File file = new File(descriptorFile);
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            Element root = document.getDocumentElement();
            NodeList vins = root.getElementsByTagName("vin");
            Element vinElement;
            if (vins.getLength() > 0) {
                vinElement = (Element) vins.item(0);
            } else {
                vinElement = document.createElement("vin");
                root.appendChild(vinElement);
            }
            vinElement.setTextContent(vin);
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
            LOG.info("VIN {} written to {}", vin, descriptorFile);
        } catch (Exception e) {
            LOG.error("Could not write the VIN to the descriptor " + descriptorFile, e);
        }
    }
}
