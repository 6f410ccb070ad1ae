/*
 * Returns the application's self-test types as pretty-printed JSON text; the arguments are
 * ignored. When the system property hmi.fake.selftest.results is true, the types are not fetched
 * and the output is the JSON literal null. An IOException is logged, and the method then returns a
 * real null instead of that text.
 */
package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;
import com.melbevan.fdt.hmi.selftest.common.SelfTestModType;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets the self test types as JSON.
 */
public class GetSelfTestStagesImpl {
    private static final transient Logger LOG = LoggerFactory.getLogger(GetTestResultsFunctionImpl.class);

    private SelfTestHmiApplication selfTestHmiApplication;

    public GetSelfTestStagesImpl(SelfTestHmiApplication selfTestHmiApplication) {
        this.selfTestHmiApplication = selfTestHmiApplication;
    }

    public Object function(Object[] arguments) {
        LOG.debug("Getting test results.");

        String results = null;

        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            // Boolean.parseBoolean accepts only "true", ignoring case, so any other value, such as
            // "yes", counts as false.
            boolean isFakeReply = Boolean.parseBoolean(
                                System.getProperty("hmi.fake.selftest.results", "false"));

            List<SelfTestModType> testTypes = null;
            if(!isFakeReply) {
                testTypes =selfTestHmiApplication.getSelfTestTypes();
            }

            // A null list serializes as the text null, so callers still get a string in fake mode.
            mapper.writeValue(jg, testTypes);

            results = sw.toString();
            LOG.debug(results);

        } catch (IOException e) {
            LOG.error("{} failed", "GetSelfTestStagesImpl ", e);
        }

        return results;
    }
}
