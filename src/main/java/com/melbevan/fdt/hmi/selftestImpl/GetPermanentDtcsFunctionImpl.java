/*
 * Reports whether permanent DTCs should be shown, as JSON text built from the application's flag;
 * the arguments are ignored. The value is serialized through a pretty-printing generator into a
 * StringWriter. Any IOException is logged and makes the method return null.
 */
package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets parmanent dtcs
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class GetPermanentDtcsFunctionImpl {
    private static final Logger LOG = LoggerFactory.getLogger(GetPermanentDtcsFunctionImpl.class);

    private SelfTestHmiApplication selfTestHmiApplication;

    public GetPermanentDtcsFunctionImpl(SelfTestHmiApplication selfTestHmiApplication) {
        this.selfTestHmiApplication = selfTestHmiApplication;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(Object[] arguments) {
        LOG.debug("GetPermanentDtcsFunctionImpl Getting test results.");

        String results = null;

        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();


            Boolean showPermanentDtcs = selfTestHmiApplication.isShowPermanentDtcs();
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            // A Boolean is written as a bare JSON literal, so the caller receives the text true or
            // false rather than an object.
            mapper.writeValue(jg, showPermanentDtcs);
            results = sw.toString();
            LOG.debug(results);

        } catch (IOException e) {
            LOG.error("GetPermanentDtcsFunctionImpl Failed" , e);
        }

        // A null here only means serialization failed.
        return results;
    }
}
