/*
 * Returns the application's self-test font size as JSON text; the arguments are ignored. The
 * Integer is written through a pretty-printing generator into a StringWriter, so a size of 14
 * yields "14" and a null size yields "null". If serialization throws an IOException, it is logged
 * and null is returned.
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
 * Gets Font Size of self test
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class GetFontSizeImpl {
    private static final Logger LOG = LoggerFactory.getLogger(GetFontSizeImpl.class);

    private SelfTestHmiApplication selfTestHmiApplication;

    public GetFontSizeImpl(SelfTestHmiApplication selfTestHmiApplication) {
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


            Integer fontSize = selfTestHmiApplication.getFontSize();
            // This setting only affects bean values; an Integer is written as a plain number
            // either way.
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            mapper.writeValue(jg, fontSize);
            results = sw.toString();
            LOG.debug(results);

        } catch (IOException e) {
            LOG.error("GetFontSizeImpl Failed" , e);
        }

        // A null return means serialization failed, which is distinct from the text "null".
        return results;
    }
}
