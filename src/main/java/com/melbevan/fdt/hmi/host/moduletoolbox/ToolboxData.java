package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.application.Installation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class containing the selectable toolbox data.
 */
@XmlRootElement(name = "toolboxData")
@XmlAccessorType(XmlAccessType.NONE)
public class ToolboxData {

    /** The Constant LOG. */
    private static final transient Logger LOG = LoggerFactory.getLogger(ToolboxData.class);
    /**
     * Resolved inside the complex tools directory, not the working directory.
     */
    private static final transient String DEFAULT_FILENAME = "toolboxdata.xml";

    /**
     * required = true is not checked during unmarshalling. A document with no entries leaves this
     * null, so the getter may return null.
     */
    @XmlElement(required = true, name = "toolboxDataEntry")
    private List<ToolboxDataEntry> toolboxDataEntries = null;

    public List<ToolboxDataEntry> getToolboxDataEntries() {
        return this.toolboxDataEntries;
    }

    /**
     * Creates toolboxData from XML.
     *
     * @param inputStream inputStream of XML file
     * @return ToolboxData
     */
    public static ToolboxData importXml(InputStream inputStream) {
        ToolboxData toolboxData = null;

        try {
            JAXBContext context = JAXBContext.newInstance(ToolboxData.class);
            Unmarshaller um = context.createUnmarshaller();
            // external entities are not resolved
            XMLInputFactory factory = XMLInputFactory.newFactory();
            // Entity references to external files or URLs are not fetched while parsing.
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // Any JAXB or StAX failure is logged and null is returned, so callers must check for
            // null.
            toolboxData = (ToolboxData) um.unmarshal(factory.createXMLStreamReader(inputStream));
        } catch (JAXBException | XMLStreamException e) {
            LOG.error("Failed to import ToolboxData from xml", e);
        }

        return toolboxData;
    }

    /**
     * Load complex tool definitions from xml.
     *
     * @return the toolbox data, or null if it could not be loaded
     */
    public static ToolboxData loadToolboxData() {

        ToolboxData result = null;

        File moduleGroupsDir = Installation.getComplexToolsDirectory();

        File file = new File(moduleGroupsDir, DEFAULT_FILENAME);

        // A missing file gives a null result. The IOException branch can only come from closing
        // the stream, because importXml catches parse errors itself.
        try (InputStream inputStream = new FileInputStream(file)) {
            result = importXml(inputStream);
        } catch (FileNotFoundException e) {
            LOG.warn("ToolboxData file not found", e);
        } catch (IOException e) {
            LOG.warn("Failed to close ToolboxData file", e);
        }

        return result;
    }
}
