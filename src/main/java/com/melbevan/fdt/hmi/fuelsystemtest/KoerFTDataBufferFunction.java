/*
 * Gives browser JavaScript a function that pulls up to 100 FRP pressure frames from the shared
 * leakdown buffer, converts each reading to user units through the application view, and returns
 * them as one pretty-printed JSON array. function takes the signal id from args[0], getFrames
 * fills a fixed-size array, and Jackson writes that array to a string. For each frame, the view
 * also receives the value from before conversion as the final pressure value.
 */
package com.melbevan.fdt.hmi.fuelsystemtest;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.fuelsystemtest.common.LeakdownResultDataBuffer;
import com.melbevan.fdt.hmi.fuelsystemtest.common.MeasurePressureData;

import java.io.IOException;
import java.io.StringWriter;
import java.util.NoSuchElementException;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to handle function, called by JavaScript code, that gets model data for
 * number N frames from buffer.
 */
public class KoerFTDataBufferFunction extends BrowserFunction {

    // Logger for this class.
    private static final transient Logger LOG = LoggerFactory.getLogger(KoerFTDataBufferFunction.class);
    // JavaScript function name
    private static final String JS_FUNCTION_NAME = "__fdtAccessKoerDataBuffer";

    private final LeakdownResultDataBuffer frpDataBuffer;
    private final int maxNumHmiFetchFrames;
    private final FuelSystemTestApplicationView applicationView;

    
    public KoerFTDataBufferFunction(
            Browser browser,
            LeakdownResultDataBuffer frpDataBuffer,
            FuelSystemTestApplicationView applicationView) {
        super(browser, JS_FUNCTION_NAME);
        this.frpDataBuffer = frpDataBuffer;
        this.applicationView = applicationView;
        // Fixed batch size: every JSON reply is an array of exactly 100 entries, with null in any
        // slot left unfilled.
        this.maxNumHmiFetchFrames = 100;
    }

    /**
     * Get up to maxNumHmiFetchFrames frames from the FRP data buffer, converted
     * to user units
     *
     * @return MeasurePressureData
     */
    public MeasurePressureData[] getFrames(String signalID) {
        MeasurePressureData[] frames = new MeasurePressureData[maxNumHmiFetchFrames];
        MeasurePressureData dataFrame = null;
        int nFrameCount = 0;
        // Example: with 3 frames buffered, slots 0 to 2 get converted frames. The fourth
        // removeFirst throws NoSuchElementException, slot 3 gets null and the loop stops, so slots
        // 3 to 99 stay null.
        do {
            try 
            {
                // Only "FRP", in any letter case, reads the buffer; any other id leaves dataFrame
                // null on the first pass, so an all-null array is returned.
                if (signalID.equalsIgnoreCase("FRP")){
                    dataFrame = frpDataBuffer.removeFirst();
                     
                }
                
                if( dataFrame != null ){
                                        
                    // The final pressure value is set before the in-place conversion below, so the
                    // view gets the reading as it was before conversion.
                    applicationView.setFinalPressureValue(dataFrame.getCurrentValue(), signalID );
                    dataFrame.setCurrentValue( (float)applicationView.convertToUserUnits( dataFrame.getCurrentValue()) );
                }
                else{
                    return frames;
                }
            } 
			catch (NoSuchElementException e){
                LOG.debug("Data Buffer access issue", e);
                dataFrame = null;
            }
            frames[nFrameCount++] = dataFrame;
        } while ((dataFrame != null) && (nFrameCount < maxNumHmiFetchFrames));
  
        return frames;
    }
    
    /**
     * Function called by Browser JavaScript
     *
     * @param args array passed to function
     */
    @Override
    public Object function(Object[] args) {
        String signalId = (String) args[0];
        MeasurePressureData[] dataFrames = getFrames(signalId);

        String jsonString = null;
        ObjectMapper mapper = new ObjectMapper();

        JsonFactory jf = new JsonFactory();

        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter(); // Set the use of the pretty printer
            mapper.writeValue(jg, dataFrames);
            jsonString = sw.toString();
        } catch (IOException e) {
            // On a write failure the error is logged and null is returned to the JavaScript caller
            // instead of a JSON string.
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }
        return jsonString;
    }
}
