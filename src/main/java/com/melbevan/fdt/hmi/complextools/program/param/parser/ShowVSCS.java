package com.melbevan.fdt.hmi.complextools.program.param.parser;

import com.melbevan.fdt.hmi.core.application.Installation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class reads the VSCS and parses it.
 *
 */

@XmlRootElement(name = "ShowVSCS")
@XmlAccessorType(XmlAccessType.NONE)
public class ShowVSCS {

    /** The VSCS file name last given to loadVscsXml. */
    private static String lastVscsFile;
    private static final Logger LOG = LoggerFactory.getLogger(ShowVSCS.class);

    @XmlElement(required = true, name = "DataArea")
    private VSCSDataArea dataArea = null;


    /**
     * This method returns ShowVSCS object after importing parsed xml data in it.
     *
     * @param inputStreamReader reader over the parsed VSCS xml
     * @return ShowVSCS
     */
    public static ShowVSCS importXml(InputStreamReader inputStreamReader) {
        // Returns null rather than throwing when the XML cannot be read or bound.
        ShowVSCS vscsXmlData = null;

        try {
            // A new context is built on every call.
            JAXBContext context = JAXBContext.newInstance(ShowVSCS.class);
            Unmarshaller um = context.createUnmarshaller();
            // Parse without DTDs or external entities
            XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
            // Both properties are set before createXMLStreamReader, because the factory applies
            // them when it builds the reader.
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(inputStreamReader);
            // The reader passed in is not closed here; the caller owns it.
            vscsXmlData = (ShowVSCS) um.unmarshal(xmlStreamReader);

        } catch (JAXBException | XMLStreamException e) {
            LOG.error("Failed to import VSCS from xml", e);
        }

        return vscsXmlData;
    }



    public VSCSDataArea getDataArea() {
        return dataArea;
    }

    public void setDataArea(VSCSDataArea dataArea) {
        this.dataArea = dataArea;
    }

    /**
     * Loads again the VSCS file last loaded by name.
     *
     * @return the parsed file, or null when none was loaded yet or it can't be read
     */
    public static ShowVSCS loadVscsXml() {
        return lastVscsFile == null ? null : loadVscsXml(lastVscsFile);
    }

    /**
     * This method returns ShowVSCS object after parsing xml file.
     *
     * @param vscsFile File name without extension
     * @return ShowVSCS
     */
    public static ShowVSCS loadVscsXml(String vscsFile) {
        lastVscsFile = vscsFile;
        ShowVSCS loadVscs = null;
        // Reads from the program parameter directory with "_parsed.xml" appended, e.g. "abc" opens
        // "abc_parsed.xml". A null name throws NullPointerException.
        File file = new File(Installation.getProgramParamDirectory(), vscsFile.concat("_parsed.xml"));
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            // Create an InputStreamReader with UTF-8 encoding
            loadVscs = importXml(new InputStreamReader(fileInputStream, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Any IOException, including a missing file or a failed close, yields null. Parse
            // errors inside importXml also yield null.
            LOG.warn("VSCS file not found", e);
        }
        return loadVscs;
    }

}
