package com.melbevan.fdt.hmi.lowpressurefueltest;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.LeakdownResultDataBuffer;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.MeasurePressureData;

import java.io.IOException;
import java.io.StringWriter;
import java.util.NoSuchElementException;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to pass data frames retrieved from two low pressure test Leakdown Result Data
 * buffers into a JavaScript type associated with an instance of this class.
 */
public class KoerDataBufferFunction extends BrowserFunction {

	private static final Logger LOG = LoggerFactory.getLogger(KoerDataBufferFunction.class);
	/**
	 * JavaScript in the page reaches this function only through this global name.
	 */
	private static final String JS_FUNCTION_NAME = "__fdtAccessKoerDataBuffer";

	// The buffers the data frames are taken from.
	//
	private final LeakdownResultDataBuffer flpDataBuffer, frpDataBuffer;

	// Limits the number of frames obtained in a single invocation of getFrames
	//
	private final int maxNumHmiFetchFrames;
	
	// A reference to the application view so that we may get user units data.
	private final LPFuelTestApplicationView applicationView;

	/**
	 * Create a new KoerDataBufferFunction
	 *
	 * @param browser The Browser Widget to contain this function.
	 * @param flpDataBuffer The Leakdown Result Data Buffer to feed the HMI, this is the flp "primary" buffer.
	 * @param frpDataBuffer The Leakdown Result Data Buffer of the Rail signal.
	 * @param applicationView a reference to the application view so that we may utilize features in it.
	 */
	public KoerDataBufferFunction(final Browser browser, final LeakdownResultDataBuffer flpDataBuffer, 
			final LeakdownResultDataBuffer frpDataBuffer, LPFuelTestApplicationView applicationView) {
		super(browser, JS_FUNCTION_NAME);
		this.flpDataBuffer = flpDataBuffer;
		this.frpDataBuffer = frpDataBuffer;
		this.applicationView = applicationView;

		// At most 100 frames are taken per call; the rest wait for the next call.
		this.maxNumHmiFetchFrames = 100;
	}
	
	/**
	 * Retrieves collection of data frames from the Leakdown Result Data Buffer.
	 *
	 * @param signalID "FLP" will request from the "primary" buffer, any other value
	 * will request from the Rail buffer.
	 * @return the data frames of the result buffer.
	 */
	public MeasurePressureData[] getFrames(String signalID) {

		// Create a list for the results
		//
		MeasurePressureData [] frames = new MeasurePressureData [maxNumHmiFetchFrames];
		// The array always has maxNumHmiFetchFrames slots and unfilled slots stay null, so 5
		// frames give 5 entries followed by 95 nulls.
		int nFrameCount = 0;
		MeasurePressureData dataFrame;
		do {
			try {
				// The match ignores case, so "flp" also reads the primary buffer. Every other
				// string reads the rail buffer, and a null signalID throws NullPointerException.
				if (signalID.equalsIgnoreCase("FLP")) {
					// get the messages from the primary buffer
					dataFrame = flpDataBuffer.removeFirst();
				}
				
				else {	// get the messages from the Rail buffer
					dataFrame = frpDataBuffer.removeFirst();
				}
					
				// A null from removeFirst ends the fetch and returns whatever frames were
				// gathered.
				if(dataFrame == null) {
					// We have no data, return what we have.
					//
					return frames;
				}

				// The raw value is recorded under the caller's signalID before conversion, so this
				// must stay above the conversion.
				this.applicationView.setFinalPressureValue(dataFrame.getCurrentValue(), signalID);
				// The frame object itself is overwritten with the converted value.
				dataFrame.setCurrentValue((float)this.applicationView.convertToUserUnits(dataFrame.getCurrentValue()));
				frames[nFrameCount++] = dataFrame;

			} catch (NoSuchElementException e) {

				// This means the result buffer is empty, just throw away the message and allow the frame
				// queue to empty.
				//
				LOG.debug("Data Buffer access issue", e);
				// Clearing dataFrame ends the loop with the frames gathered so far.
				dataFrame = null;
			}
			
		} while (dataFrame != null && nFrameCount < maxNumHmiFetchFrames);
		
		return frames;
	}

	/**
	 * args[0] must be a string signal id; a missing or non-string argument throws before any frame
	 * is read.
	 */
	@Override
	public Object function(final Object[] args) {

		// get name of the signal that has been chosen.
		//
		String signalId = (String) args[0];

		// initialize the method result.
		//
		String jsonString = null;

		// get the raw frames.
		//
		MeasurePressureData [] dataFrames = getFrames(signalId);

		// create Jackson ObjectMapper and a JsonFactory
		//
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory jf = new JsonFactory();

		try {

			// create a new StringWriter and JsonGenerator
			//
			StringWriter sw = new StringWriter();
			JsonGenerator jg = jf.createGenerator(sw);

			// configure the pretty printer of the generator and write the collection
			// of data frames to the generator.
			//
			jg.useDefaultPrettyPrinter();
			mapper.writeValue(jg, dataFrames);

			// convert the output generated to a simple string.
			//
			jsonString = sw.toString();

		} catch (IOException e) {
			// On failure null is returned to JavaScript.
			LOG.error("{} failed", JS_FUNCTION_NAME, e);
		}

		return jsonString;
	}
}
