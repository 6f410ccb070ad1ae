/*
 * Returns the session's cleared-DTC data as pretty-printed JSON text; the arguments are not read.
 * The data comes from the application's session results and is serialized through a generator that
 * writes into a StringWriter, then logged at debug level. On an I/O failure the error is logged
 * and null is returned instead of throwing.
 */
package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;
import com.melbevan.fdt.hmi.selftest.common.SelfTestResultsData;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get cleared DTCs.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class GetClearedDTCsFunctionImpl {
    private final static transient Logger LOG = LoggerFactory.getLogger(GetClearedDTCsFunctionImpl.class);
    private final SelfTestHmiApplication selfTestHmiApplication;

    public GetClearedDTCsFunctionImpl(SelfTestHmiApplication selfTestHmiApplication) {
        this.selfTestHmiApplication = selfTestHmiApplication;
    }

    /**
     * Returns the JSON text, for example the literal null when there is no cleared data, or a real
     * null when serialization fails.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(Object[] arguments) {
        LOG.debug("Getting test results.");

        String results = null;

        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            // Must be set before writeValue so the output is indented.
            jg.useDefaultPrettyPrinter();

            SelfTestResultsData testResultsData = selfTestHmiApplication.getSelfTestSessionResults().getClearedDTCData();
            // Lets objects without serializable properties be written as {} rather than raising an
            // error.
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            mapper.writeValue(jg, testResultsData);

            results = sw.toString();
            LOG.debug("*************************CLEARED DTCS ***************************");
            LOG.debug(results);

        } catch (IOException e) {
            LOG.error("{} failed", "GetClearedDTCsFunctionImpl ", e);
        }

        return results;
    }
}
