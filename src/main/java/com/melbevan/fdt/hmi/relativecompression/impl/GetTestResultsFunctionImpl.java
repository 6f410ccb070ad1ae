/*
 * Serializes the application's relative compression results to a pretty-printed JSON string, which
 * is returned to the caller, and also scans that JSON text for the cylinderData array to build a
 * one-line summary. Each array entry holding cylNumber is flattened into key:value parts, its
 * cylNumber and cyldiff values are paired, and the pairs are formatted as percentages into a
 * braced string. That summary is logged and written to the author log with the current cylinder
 * run count. An IOException is logged and yields null.
 */
package com.melbevan.fdt.hmi.relativecompression.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.relativecompression.GetTestResultsFunction;
import com.melbevan.fdt.hmi.relativecompression.RCHmiWebApplication;
import com.melbevan.fdt.hmi.relativecompression.RCTestData;
import com.melbevan.fdt.hmi.relativecompression.RelativeCompressionApplicationView;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetTestResultsFunctionImpl {
    private static final Logger LOG = LoggerFactory.getLogger(GetTestResultsFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtRCGetTestResults";
    private final RCHmiWebApplication rcHmiWebApplication;

    public GetTestResultsFunctionImpl(RCHmiWebApplication rcHmiApplication) {
        rcHmiWebApplication = rcHmiApplication;
    }

    public Object function(final Object[] arguments) {
        LOG.debug("Getting test results.");
        String jsonString = null; // initialize failure response
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();

        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            RCTestData testResultsData = null; // initialize failure response

            testResultsData = rcHmiWebApplication.getRCResults();

            mapper.writeValue(jg, testResultsData);
            jsonString = sw.toString();
            // The summary is built from the serialized text rather than from the object's fields,
            // so it depends on the layout Jackson produces.
            if(jsonString != null) {
                StringBuilder result = new StringBuilder("{");

                // Search through JSON for cylinderData
                int start = jsonString.indexOf("\"cylinderData\"");
                // If cylinderData is absent, start is -1 and indexOf treats that as index 0, so
                // the first opening bracket anywhere in the text is used.
                int arrayStart = jsonString.indexOf("[", start);
                // The section ends at the first closing bracket after the opening one.
                int arrayEnd = jsonString.indexOf("]", arrayStart);

                // When no bracket pair is found the section is empty; splitting it yields one
                // empty entry with no cylNumber, so the summary stays {}.
                String cylinderSection = (arrayStart >= 0 && arrayEnd > arrayStart)
                        ? jsonString.substring(arrayStart + 1, arrayEnd) : "";
                // Splits between objects on the }, { boundary, allowing whitespace such as
                // pretty-printer newlines in between; the outer braces of the first and last
                // entries stay attached and are stripped below.
                String[] entries = cylinderSection.split("\\},\\s*\\{");

                for (String entry : entries) {
                    if (entry.contains("cylNumber")) {
                        // With pretty printing, an entry like {"cylNumber" : 2, "cyldiff" : -1.5}
                        // is reduced to cylNumber : 2,    cyldiff : -1.5, which the comma split
                        // turns into one part per field.
                        String cleanedEntry = entry.replace("{", "").replace("}", "").replace("\"", "")
                                .replace("\n", "").trim();
                        String[] parts = cleanedEntry.split(",");
                        checkForParts(parts, result);
                    }
                }

                // The closing brace is appended even when no entry matched, giving {}.
                result.append("}");
                // After this log line the same summary goes to the author log, labelled with the
                // view singleton's cylinder run count; the value returned is still the full JSON,
                // not this summary.
                LOG.info("Formatted Cylinder Output: {}", result);
                // append the result that has been found to Author Log
                AuthorLogUtil.createAuthorLogInfo(rcHmiWebApplication.getBundleApplication(),
                        "CYL Test Results #" + RelativeCompressionApplicationView.getSingleton().getCylinderRunTimes() + ":"
                                + result);
            }
            }
        catch (IOException e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }
        // Returns the full JSON, or null if an IOException was thrown before it was captured.
        return jsonString;
    }

    /**
     * Scans one flattened entry's parts, keeping the last cylNumber and cyldiff values seen and
     * warning on any other part; the value is the trimmed text after the first colon, so
     * "cylNumber : 2" gives 2.
     */
    private void checkForParts(String[] parts, StringBuilder result) {
        String cylNumber = null;
        String rawValue = null;

        for (String part : parts) {
            if (part.contains("cylNumber")) {
                cylNumber = part.split(":")[1].trim();
            } else if (part.contains("cyldiff")) {
                rawValue = part.split(":")[1].trim();
            } else {
                LOG.warn("Unknown part: {}", part);
            }
        }
        // When either field is missing from the entry its variable stays null, and nothing is
        // appended for that cylinder.
        setCylNumber(result, cylNumber, rawValue);
    }

    private void setCylNumber(StringBuilder result, String cylNumber, String rawValue) {
        if (cylNumber != null && rawValue != null) {
            try {
                double value = Double.parseDouble(rawValue);
                // Three decimals plus a literal percent sign, so -1.5 for cylinder 2 appends cyl2
                // - -1.500%; with a trailing space; String.format uses the default locale, so the
                // decimal separator follows it.
                String formattedValue = String.format("%.3f%%", value);
                result.append("cyl").append(cylNumber).append(" - ").append(formattedValue).append("; ");
            } catch (NumberFormatException e) {
                // A non-numeric cyldiff, such as the text null, skips that cylinder with a warning
                // instead of abandoning the whole summary.
                LOG.warn("Invalid value for cylinder {}: {}", cylNumber, rawValue);
            }
        }
    }
}
