/*
 * Turns the application's results data into a pretty-printed JSON string for the browser function;
 * nothing is cached, so each call serializes the data as it is at that moment.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serializes the CFR DTC results of the DataLogger application to JSON.<br>
 *
 */
public class GetCFRDTCResultsFunctionImpl
{
	
    private static final Logger LOG = LoggerFactory.getLogger(GetCFRDTCResultsFunctionImpl.class);
        
    private final DataLoggerHmiApplication dlHmiApplication;
    
    /**
     * The constructor.<br>
     * @param dlHmiApplication
     *            - the application providing the results data.
     */
    public GetCFRDTCResultsFunctionImpl(DataLoggerHmiApplication dlHmiApplication)
    {
    	this.dlHmiApplication = dlHmiApplication;
    }

    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(final Object[] arguments)
    {
       LOG.info("Getting CFR test results.");
       String jsonString = null;
       ObjectMapper mapper = new ObjectMapper();
       JsonFactory jf = new JsonFactory();

       try {
           final StringWriter sw = new StringWriter();
           final JsonGenerator jg = jf.createGenerator(sw);
           jg.useDefaultPrettyPrinter();
           // Disabled so that a results object with no serializable properties is written as an
           // empty object instead of failing.
           mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
           
           // writeValue flushes the generator by default, so the StringWriter holds the complete
           // text when it is read on the next line.
           mapper.writeValue(jg, dlHmiApplication.getResultsData());

           jsonString = sw.toString();
           LOG.debug(jsonString);
         }
         catch (final IOException e)
         {
            LOG.error("Failed", e);
         }   
       
       // Null when serialization throws an IOException, which is only logged.
       return jsonString;
    }
    
}
