/*
 * Lets the web front end read or write the permanent DTC popup shown flag held by the self test
 * application, with the second argument choosing the operation. A get turns the flag into
 * pretty-printed JSON text, and a set casts the first argument to Boolean and stores it. Requests
 * that are too short, or that name neither operation, are logged and answered by returning the
 * same arguments array.
 */
package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermanentDtcPopupShownFunctionImpl {

    
    /** The constant logger. */
    private final static Logger LOG = LoggerFactory.getLogger(SetPermanentDtcsFunctionImpl.class);

   private SelfTestHmiApplication selfTestHmiApplication;

     /**
     * Instantiates a new Permanent Dtc Popup Shown function implementation.
     *
     * @param selfTestHmiApplications
     *            the self test Hmi Application
     */
    public PermanentDtcPopupShownFunctionImpl(SelfTestHmiApplication selfTestHmiApplications) {
        this.selfTestHmiApplication = selfTestHmiApplications;
    }

    
    /**
     * Gets or sets the permanent dtc popup shown flag, depending on whether the
     * second argument is "get" or "set".
     *
     * @param arguments
     *            arguments
     * @return the object
     **/
    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(final Object[] arguments) {
        // Both the value and the operation name are read by index, so fewer than two arguments
        // would fail with an out-of-bounds error; the array is returned unchanged instead.
        if (arguments.length < 2) {
            LOG.error("Invalid Arguments size passed for PermanentDtcPopupShownFunctionImpl");
            return arguments;
        }
        // String.valueOf turns a null second argument into "null", so null falls through to the
        // final else instead of throwing, and the match ignores case, so "GET" also selects this
        // branch.
        if (String.valueOf(arguments[1]).equalsIgnoreCase("get")) {
            LOG.debug("PermanentDtcPopupShownFunctionImpl results for GET.");
            String jsonString = null;

            final ObjectMapper mapper = new ObjectMapper();
            final JsonFactory jf = new JsonFactory();

            try {
                final StringWriter sw = new StringWriter();
                final JsonGenerator jg = jf.createGenerator(sw);
                jg.useDefaultPrettyPrinter();

                final Boolean permanentDtcPopupShown = selfTestHmiApplication.getIsPermanentDTCPopupShown();
                mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
                // A null flag is written as the JSON literal null; on an IOException the error is
                // logged and null is returned instead of JSON.
                mapper.writeValue(jg, permanentDtcPopupShown);

                jsonString = sw.toString();
                LOG.debug(jsonString);
            } catch (IOException ex) {
                LOG.error("PermanentDtcPopupShownFunctionImpl Failed", ex);
            }
            return jsonString;
        }else if (String.valueOf(arguments[1]).equalsIgnoreCase("set")) {
            LOG.debug("PermanentDtcPopupShownFunctionImpl results for SET.");
            // The first argument must be a Boolean or null; any other type throws
            // ClassCastException out of this method before the flag is stored.
            final Boolean showPermanentDtcs =  (Boolean) arguments[0];
            selfTestHmiApplication.setIsPermanentDTCPopupShown(showPermanentDtcs);
            return arguments;
        } else {
            LOG.debug("PermanentDtcPopupShownFunctionImpl is not validated .");
            return arguments;
        }
    }
}
