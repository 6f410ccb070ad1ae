/*
 * Drains pressure frames from a leakdown data buffer for the browser page under the JavaScript
 * name __fdtLowPressureDataBuffer. Each call removes up to 100 frames and reports each raw value
 * to the view as the final "KOEO" pressure. It converts the frame's value to user units in place
 * and returns the batch as pretty-printed JSON. Frames are removed as they are read, so a frame
 * handed to one query is not returned by a later one.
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

public class DataBufferFunction extends BrowserFunction {
    private static final transient Logger LOG = LoggerFactory.getLogger(DataBufferFunction.class);
    /** 
     * Function name used in JavaScript. 
     */
    private static final String JS_FUNCTION_NAME = "__fdtLowPressureDataBuffer";

    private final LeakdownResultDataBuffer dataBuffer;
    /**
     * Caps how many frames one browser query can return; the constructor fixes it at 100.
     */
    private final int maxNumHmiFetchFrames;

    private final FuelSystemTestApplicationView applicationView;

    public DataBufferFunction(final Browser browser, final LeakdownResultDataBuffer dataBuffer,
    		FuelSystemTestApplicationView applicationView) {
        super(browser, JS_FUNCTION_NAME);

        this.dataBuffer = dataBuffer;
        this.applicationView = applicationView;
        maxNumHmiFetchFrames = 100;
    }
       
    /**
     * Fills a fixed-size array and leaves unused slots null, so with 3 frames buffered the result
     * holds those 3 frames followed by 97 nulls. The loop stops at a null frame, an empty buffer
     * or a full array.
     */
    public MeasurePressureData[] getFrames() {
        // The number of frames returned to the HMI per browser query
        MeasurePressureData[] frames = new MeasurePressureData[maxNumHmiFetchFrames];
        int nFrameCount = 0;
        MeasurePressureData dataFrame = null;

        do
        {
            try {
                dataFrame = dataBuffer.removeFirst();
                if (dataFrame == null) {
                	return frames;
                }
                // Order matters: the view gets the raw reading before the next step overwrites the
                // frame's value with the converted one.
                applicationView.setFinalPressureValue(dataFrame.getCurrentValue(), "KOEO");
                // Mutates the frame itself, and the float cast narrows whatever the view's
                // conversion returns.
                dataFrame.setCurrentValue((float)applicationView.convertToUserUnits(dataFrame.getCurrentValue()));
                frames[nFrameCount++] = dataFrame;
            } catch (NoSuchElementException e) {
            	LOG.debug("Data Buffer access issue", e);
                dataFrame = null;
            }
        } while ((dataFrame != null) && (nFrameCount < maxNumHmiFetchFrames));

        return frames;
    }

    @Override
    public Object function(final Object[] arguments) {
        MeasurePressureData[] dataFrames = getFrames();
        
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        
        String jsonString = null;
        
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            // Null slots in the array are written as JSON nulls after the real frames.
            mapper.writeValue(jg, dataFrames);
            jsonString = sw.toString();
        } catch (IOException e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);

        }
        // If serialization fails, the error is logged and null goes back to the script, while the
        // frames already removed from the buffer stay removed.
        return jsonString;
    }
}
