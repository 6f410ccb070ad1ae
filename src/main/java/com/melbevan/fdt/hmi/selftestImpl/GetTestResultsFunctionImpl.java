package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;
import com.melbevan.fdt.hmi.selftest.common.SelfTestResultsData;

import java.io.IOException;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function implementation used to return the results object from the
 * current Self Test session back to the web page.
 *
 **/
public class GetTestResultsFunctionImpl {

	/** The constant LOG. */
	private static final transient Logger LOG = LoggerFactory.getLogger(GetTestResultsFunctionImpl.class);
    private final SelfTestHmiApplication selfTestHmiApplication;
    /** The constant DTCID_OFFSET. */
    private static final int DTCID_OFFSET = 4;
    /** The constant DTCID_PREFIX. */    
    private static final String DTCID_PREFIX = "dtc_"; //$NON-NLS_1$
    /** The constant FTBID_OFFSET. */
    private static final int FTBID_OFFSET = 4;
    /** The constant FTBID_PREFIX. */
    private static final String FTBID_PREFIX = "ftb_"; //$NON-NLS_1$
    /** The constant FTBID_APPEND. */
    private static final String FTBID_APPEND = "01"; //$NON-NLS_1$
    /** The constant SNAPSHOT_INDEX_OFFSET. */
    private static final int SNAPSHOT_INDEX_OFFSET = 1;
    

    /**
     * Instantiates a new Get test results implementation.
     *
     * @param selfTestHmiApplication
     *            the self test application
     */
    public GetTestResultsFunctionImpl(SelfTestHmiApplication selfTestHmiApplication) {
        this.selfTestHmiApplication = selfTestHmiApplication;
    }

    
    
    
    /**
     * This function retrieves filtered Results and sends them back to the
     * web application front end as JSON.
     *
     * @param arguments
     *            arguments; the first one is the flag for all CMDTCs
     * @return the object
     */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(Object[] arguments) {
        LOG.debug("Getting test results.");
        // Stays null when serialization throws, so the caller gets null instead of partial JSON.
        String jsonString = null;

        final ObjectMapper mapper = new ObjectMapper();
        final JsonFactory jf = new JsonFactory();

        try {
            final StringWriter sw = new StringWriter();
            final JsonGenerator jg = jf.createGenerator(sw);

            jg.useDefaultPrettyPrinter();
            // A null first argument counts as false. A non-Boolean value or an empty array throws
            // before the try's catch blocks can help, since neither is an IOException.
            boolean isAllCMDTCs = (arguments[0] != null)? (Boolean) arguments[0] : false ;
                       
            //set Flag for All CMDTCs 
            selfTestHmiApplication.getSelfTestSessionResults().setAllCMDTCs(isAllCMDTCs);
            

            // Filter the Result data for the target UI...
            SelfTestResultsData testResultsData = selfTestHmiApplication.getSelfTestSessionResults().
                parseResultsData( selfTestHmiApplication.getSelfTestResults());


            // Add the time stamp from the model update or the tool ...
            if (selfTestHmiApplication.isVehicleModelTimeStampFlag()) {
                // With the flag set, the time stamp comes from the last vehicle model update;
                // otherwise the current time is formatted in the user's locale.
                testResultsData.setTimeStamp(ServiceProcessorImpl.getSingleton(null).getLastUpdateTimeStamp());
            } else {
                final Locale userLocale = Translator.getLocale();
                // Ten M's give the full month name, hh a 12-hour hour and aaa the AM/PM marker,
                // e.g. "March 5 - 02:07 PM" in an English locale.
                final DateFormat formatter = new SimpleDateFormat("MMMMMMMMMM d - hh:mm aaa", userLocale);
                // Same value as System.currentTimeMillis().
                final long milliSeconds = Long.parseLong(String.valueOf(System.currentTimeMillis()));
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(milliSeconds);
                testResultsData.setTimeStamp(formatter.format(calendar.getTime()));            
            }

            // save for the Bundle Application for other usage...
            selfTestHmiApplication.setResultsData(testResultsData);

            // With FAIL_ON_EMPTY_BEANS off, a results object with no serializable properties is
            // written as {} instead of throwing.
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            mapper.writeValue(jg, testResultsData);
            jsonString = sw.toString();

            LOG.debug(jsonString);

        } catch (JsonGenerationException ex) {
            // JsonGenerationException and JsonMappingException both extend IOException, so all
            // three handlers behave alike.
            LOG.error("Failed", ex);
        } catch (JsonMappingException ex) {
            LOG.error("Failed", ex);
        } catch (IOException ex) {
            LOG.error("Failed", ex);
        }
        return jsonString;
    }
}
