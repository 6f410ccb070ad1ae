/*
 * Fetches the fuel test results, returns them as pretty-printed JSON and records a one-line
 * summary for each injector. function serializes the HPFTestData and parses that text back into a
 * tree. It then walks the injectorData array and builds the summary through formatInjectorData,
 * which logResults then writes to the author log. The injectorFailure field connects the two
 * helpers: it is cleared at the start of each call, raised by formatInjectorData and read by
 * logResults.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTHmiWebApplication;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTestData;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFuelTestApplicationView;

import java.io.IOException;
import java.io.StringWriter;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of get test results function
 */
public class GetTestResultsFunctionImpl {
    private static final Logger LOG = LoggerFactory.getLogger(GetTestResultsFunctionImpl.class);
    private static final String JS_FUNCTION_NAME = "__fdtHPFTGetTestResults";
    private static final Pattern INJECTOR_ENTRY_PATTERN = Pattern.compile("\\{");
    private static final Pattern NON_NUMERIC_COMMA_PATTERN = Pattern.compile("[^0-9,]");
    /**
     * Set to true once any injector reports a flow time of 0. It is set back to false at the
     * start of each call to function.
     */
    private boolean injectorFailure = false;
    private final HPFTHmiWebApplication hpftHmiWebApplication;

    public GetTestResultsFunctionImpl(HPFTHmiWebApplication hpftHmiApplication) {
        hpftHmiWebApplication = hpftHmiApplication;
    }

    public Object function(Object[] arguments) {
        LOG.debug("Getting test results.");
        injectorFailure = false;
        String jsonString = null;
        long start = hpftHmiWebApplication.getTime();
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            HPFTestData testResultsData = hpftHmiWebApplication.getHPFTResults();
            mapper.writeValue(jg, testResultsData);
            jsonString = sw.toString();
            // The summary opens with a brace that is closed after the loop; injectors 1 at 120 and
            // 2 at 0 produce {Inj1 - 120ms; Inj2 - 0ms; }.
            StringBuilder result = new StringBuilder("{");

            // The JSON just written is read back as a tree so injector fields can be taken by
            // name. Each element of injectorData is read for injectorNumber and injectorTimeDiff.
            JsonNode root = mapper.readTree(jsonString);
            for (JsonNode node : root.get("injectorData")) {
                int injNo = node.get("injectorNumber").asInt();
                int diff = node.get("injectorTimeDiff").asInt();
                formatInjectorData(injNo, diff, result);
            }

            result.append("}");
            logResults(result, start);
        } catch (IOException e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }

        // The caller gets the full serialized results, not the summary. If readTree throws after
        // serialization, jsonString is already set and is still returned, but the summary is never
        // logged.
        return jsonString;
    }

    private void formatInjectorData(int injector, int flowTime, StringBuilder result) {
        result.append("Inj").append(injector).append(" - ").append(flowTime).append("ms; ");
        // Any zero flow time marks the run as failed, and no later entry can clear the flag within
        // the same call.
        if (flowTime == 0 && !injectorFailure) {
            injectorFailure = true;
        }
    }

    private void logResults(StringBuilder result, long start) {
        LOG.info(result.toString());
        // The run count and raw flow data come from the static view singleton, not from the
        // application's current view.
        Integer testRanTimes = HPFuelTestApplicationView.getSingleton().getInjectorRunTimes();
        String rawValue = HPFuelTestApplicationView.getSingleton().getRawData();
        AuthorLogUtil.createAuthorLogInfo(hpftHmiWebApplication.getBundleApplication(), "RIF Test Results #" + testRanTimes + ":" + result);
        // The results entry is always written; the failure note and the raw data are added only
        // when some injector reported 0ms.
        if (injectorFailure) {
            AuthorLogUtil.createAuthorLogInfo(hpftHmiWebApplication.getBundleApplication(), "Injector Failure occured.");
            AuthorLogUtil.createAuthorLogInfo(hpftHmiWebApplication.getBundleApplication(), "Flow time raw data:" + rawValue);
        }
        LOG.info("+++++From inside HMI...");
        LOG.info("+++++Time taken for Results screen to display: " + (System.currentTimeMillis() - start) + "ms +++++");
    }

}
