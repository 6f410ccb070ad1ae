/*
 * Filters a program-parameter XML file in two passes: it first runs the source through an XSLT
 * stylesheet with ProgramParamXMLFormating, then streams the formatted result event by event into
 * a "_parsed.xml" copy. While streaming, summary, macro and revision-history sections are dropped,
 * and each parent element is buffered until its filter child is seen. The buffer is written only
 * when that child's text is Y and is otherwise discarded at the parent's end tag.
 * checkForSoftwareData toggles the shared ignorePref flag so that parent elements inside
 * SoftwareDownloadData pass through without buffering.
 */
package com.melbevan.fdt.application.programparam;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgramParamXMLParser {

    private static final Logger LOG = LoggerFactory.getLogger(ProgramParamXMLParser.class);

    /**
     * Shared by filterXML and checkForSoftwareData: true between a SoftwareDownloadData start tag
     * and its end tag, and reset to false at the start of each filtering run.
     */
    private static boolean ignorePref = false;

    /**
     * Default constructor
     */
    ProgramParamXMLParser() {
    }

    /**
     * @param parentElement - Name of the parent element
     * @param filterElement - Name of the filter element
     * @param programParamImpl - Class that provides Java implementation of the ProgramParam interfaces
     * @param vscsfile - name of the VSCS file
     * @return - true if no error occurs else false
     */
    public static boolean filterXML(String parentElement, String filterElement, ProgramParamImpl programParamImpl,
            String vscsfile) {

        boolean filterResult = false;
        LOG.info("Started filtered XML based on customer prefernce value");
        AuthorLogUtil.createAuthorLogInfo(programParamImpl.getApplication(),
                "Started filtering XML based on customer prefernce value Y");
        // All files sit in the program-param directory; for vscsfile "ABC" the input is ABC.xml,
        // the formatter writes ABC_formatted.xml, and filtering writes ABC_parsed.xml.
        File sourceFile = new File(Installation.getProgramParamDirectory(), vscsfile.concat(".xml"));
        File formattedFile = new File(Installation.getProgramParamDirectory(), vscsfile.concat("_formatted.xml"));
        File stylesheet = new File(Installation.getProgramParamDirectory(), "VSCS_XSLT.xslt");
        // A failed formatting returns false at once. Otherwise this result is returned only when
        // filtering completes; any checked exception during filtering returns false instead.
        filterResult = ProgramParamXMLFormating.formatXML(sourceFile, formattedFile, stylesheet, programParamImpl);
        if (!filterResult) {
            return false;
        }
        File targetFile = new File(Installation.getProgramParamDirectory(), vscsfile.concat("_parsed.xml"));
        XMLEventReader reader = null;
        XMLEventWriter writer = null;
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        inputFactory.setProperty("javax.xml.stream.isSupportingExternalEntities", Boolean.FALSE);
        inputFactory.setProperty("javax.xml.stream.supportDTD", Boolean.FALSE);
        XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
        // A repairing writer adds namespace declarations as needed for the names of the events it
        // copies.
        outputFactory.setProperty("javax.xml.stream.isRepairingNamespaces", true);
        // True while events are being skipped, or while a buffered parent is marked to be dropped
        // at its end tag.
        boolean deleteSection = false;
        try (InputStream in = new FileInputStream(formattedFile);
                OutputStream out = new FileOutputStream(targetFile);) {
            reader = inputFactory.createXMLEventReader(in);
            writer = outputFactory.createXMLEventWriter(out);
            // The flag is static, so a value left by an earlier run must be cleared here.
            ignorePref = false;
            List<XMLEvent> eventList = new ArrayList<>();
            while (reader.hasNext()) {
                XMLEvent event = reader.nextEvent();
                if (event.getEventType() == XMLStreamConstants.START_ELEMENT) {

                    String startElement = event.asStartElement().getName().toString();
                    if (startElement.contains("VSCSSummary") || startElement.contains("VSCSMacro")
                            || startElement.contains("VSCSRevisionHistory")) {
                        // The start tag itself is not written; later events reach the check at 138
                        // with an empty buffer and are skipped.
                        deleteSection = true;
                        continue;
                    }
                    // Matching uses contains on the full name string, so parentElement "Param"
                    // would also match "ParamList".
                    if (startElement.contains(parentElement) && !ignorePref) {
                        eventList.add(event);
                        continue;
                    }
                    checkForSoftwareData(startElement, true);
                } else if (event.getEventType() == XMLStreamConstants.END_ELEMENT) {
                    String endElement = event.asEndElement().getName().toString();
                    if (endElement.contains("VSCSSummary") || endElement.contains("VSCSMacro")
                            || endElement.contains("VSCSRevisionHistory")) {
                        deleteSection = false;
                        // The event right after the closing tag is consumed and never written.
                        reader.nextEvent();
                        continue;
                    }
                    // The parent closes after a non-Y filter value: the whole buffer, end tag
                    // included, is dropped, and the next event is consumed unwritten.
                    if (!eventList.isEmpty() && endElement.contains(parentElement) && deleteSection) {
                        eventList = new ArrayList<>();
                        deleteSection = false;
                        reader.nextEvent();
                        continue;
                    }
                    // The parent closes with no filter child seen, so the buffer is written with
                    // its end tag.
                    if (!eventList.isEmpty() && endElement.contains(parentElement)) {
                        eventList.add(event);
                        writeEvents(eventList, writer);
                        eventList = new ArrayList<>();
                        continue;
                    }
                    checkForSoftwareData(endElement, false);
                }
                // While buffering, every event except a filter start tag is appended, including
                // text and the filter's own end tag.
                if (!eventList.isEmpty() && (event.getEventType() != XMLStreamConstants.START_ELEMENT
                        || !event.asStartElement().getName().toString().contains(filterElement))) {
                    eventList.add(event);
                } else {
                    if (event.getEventType() == XMLStreamConstants.START_ELEMENT
                            && event.asStartElement().getName().toString().contains(filterElement)) {
                        eventList.add(event);
                        // Peek leaves the text event unconsumed, so it is still handled on the
                        // next pass. Only a characters event equal to Y, ignoring case, keeps the
                        // parent: "y" passes, " Y" does not.
                        XMLEvent eventValue = reader.peek();
                        if (eventValue.getEventType() == XMLStreamConstants.CHARACTERS
                                && eventValue.asCharacters().toString().equalsIgnoreCase("Y")) {
                            // With the buffer now empty, the rest of this parent is written event
                            // by event at 141.
                            writeEvents(eventList, writer);
                            eventList = new ArrayList<>();
                            continue;
                        }
                        // Later events keep being appended at 118 until the parent's end tag
                        // discards them at 102.
                        deleteSection = true;
                        continue;
                    } else if ((event.getEventType() == XMLStreamConstants.END_ELEMENT
                            && event.asEndElement().getName().toString().contains(filterElement) && deleteSection)) {
                        eventList = new ArrayList<>();
                        deleteSection = false;
                        continue;
                    }
                    if (deleteSection) {
                        continue;
                    }
                    writer.add(event);
                }
            }

            // Only the writer is closed here; both streams are closed by the try-with-resources.
            writer.flush();
            writer.close();
            LOG.info("Filtered XML based on customer prefernce value");
            AuthorLogUtil.createAuthorLogInfo(programParamImpl.getApplication(),
                    "Filtered XML based on customer prefernce value");

        } catch (RuntimeException e) {
            // Runtime exceptions propagate unlogged. Checked ones, such as XMLStreamException or
            // IOException, are logged, stored as a fatal data error and turn into false.
            throw e;
        } catch (Exception ex) {
            LOG.error("exception while filtering xml:{}", ex);
            AuthorLogUtil.storeApplicationError(programParamImpl.getApplication(), ex,
                    ApplicationState.DATA_FATAL_ERROR, Severity.HIGH, ApplicationStateSubtype.VSCS);
            AuthorLogUtil.createAuthorErrorLogSnapshot(programParamImpl.getApplication(), ex.getMessage(), ex);
            return false;
        }
        // Reached only when formatting succeeded and the loop ended without a checked exception,
        // so this is always true.
        return filterResult;
    }

    /**
     * @param eventList - Filtered List of Events
     * @param writer - writes the events into file
     * @throws XMLStreamException
     *             if an event cannot be written
     */
    public static void writeEvents(List<XMLEvent> eventList, XMLEventWriter writer) throws XMLStreamException {
        // Events are added in list order; nothing is flushed here.
        for (XMLEvent event : eventList) {
            writer.add(event);
        }
    }

    /**
     * @param element - name of the element
     * @param softwareData - To collect software elements and ignore them
     */
    public static void checkForSoftwareData(String element, boolean softwareData) {
        // Callers pass true for a start tag and false for an end tag, so the flag is set on entry
        // to a SoftwareDownloadData element and cleared on exit. Any other name leaves it
        // unchanged.
        if (element.contains("SoftwareDownloadData")) {
            ignorePref = softwareData;
        }
    }
}
