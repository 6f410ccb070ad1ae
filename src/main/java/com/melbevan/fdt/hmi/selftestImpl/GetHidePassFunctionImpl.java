/*
 * Reads the hide-pass preference from the shared preferences helper and the data-logger-button
 * flag from the self-test application, puts both in an inner holder object and writes that holder
 * as pretty-printed JSON text. Each call builds a new mapper, generator and writer, so calls share
 * no output state. Only the application and the helper instance live across calls. The caller
 * receives the text as a plain String.
 */
package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.melbevan.fdt.hmi.host.popups.ApplicationPreferencesHelper;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets the hide pass preference and whether the data logger button is shown.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class GetHidePassFunctionImpl {
    private static final Logger LOG = LoggerFactory.getLogger(GetHidePassFunctionImpl.class);

    private SelfTestHmiApplication selfTestHmiApplication;
    /**
     * Taken once when this object is built and reused for every call.
     */
    private ApplicationPreferencesHelper appPrefHelper = ApplicationPreferencesHelper.getInstance();

    public GetHidePassFunctionImpl(SelfTestHmiApplication selfTestHmiApplication) {
        this.selfTestHmiApplication = selfTestHmiApplication;
    }

    /**
     * Returns both flags as one pretty-printed JSON object, e.g. {"hidePass" : true,
     * "displayDataloggerButton" : false}. A null flag is written as null. Returns null if writing
     * fails.
     */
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


            // Both flags are read afresh on every call, so a changed preference or application
            // setting shows up in the next result without rebuilding this object.
            Boolean hidePass = appPrefHelper.isHidePass();
            Boolean allowDatalogger = selfTestHmiApplication.showSendToDataLogger();
            HidePassAndDisplayDatalogger hidePassAndDisplayDatalogger = new HidePassAndDisplayDatalogger(
                    hidePass, allowDatalogger);
            // The object always exposes two getters, so this setting does not change its output.
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            // Jackson names the two JSON fields after the holder's getters, so renaming
            // getHidePass or getDisplayDataloggerButton changes the keys that readers of this text
            // expect.
            mapper.writeValue(jg, hidePassAndDisplayDatalogger);

            // The text is read only after writeValue has flushed the generator into sw; reading it
            // earlier could give partial or empty output.
            results = sw.toString();
            LOG.debug(results);

        } catch (IOException e) {
            LOG.error("GetPermanentDtcsFunctionImpl Failed" , e);
        }

        return results;
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC")
    class HidePassAndDisplayDatalogger {
       private Boolean hidePass;
       private Boolean displayDataloggerButton;

        public HidePassAndDisplayDatalogger(Boolean hidePass, Boolean displayDataloggerButton) {
            this.hidePass = hidePass;
            this.displayDataloggerButton = displayDataloggerButton;

        }

        public Boolean getHidePass() {
            return hidePass;
        }

        public Boolean getDisplayDataloggerButton() {
            return displayDataloggerButton;
        }

        public void setHidePass(Boolean hidePass) {
            this.hidePass = hidePass;
        }

        public void setDisplayDataloggerButton(Boolean displayDataloggerButton) {
            this.displayDataloggerButton = displayDataloggerButton;
        }
    }

}
