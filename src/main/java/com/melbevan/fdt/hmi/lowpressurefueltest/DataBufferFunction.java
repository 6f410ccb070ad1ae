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
 * Class used to pass data frames retrieved from a low pressure test Leakdown Result Data
 * buffer into a JavaScript type associated with an instance of this class.
 */
public class DataBufferFunction extends BrowserFunction {

	private static final Logger LOG = LoggerFactory.getLogger(DataBufferFunction.class);
	/**
	 * JavaScript in the page reaches this function only through this global name, so renaming it
	 * breaks those calls.
	 */
	private static final String JS_FUNCTION_NAME = "__fdtLowPressureDataBuffer";

	// The buffer the data frames are taken from.
	//
	private final LeakdownResultDataBuffer dataBuffer;

	// Limits the number of frames obtained in a single invocation of getFrames
	//
	private final int maxNumHmiFetchFrames;
	
	// A reference to the application view so that we may get user units data.
	private final LPFuelTestApplicationView applicationView;

	/**
	 * Create a new DataBufferFunction
	 *
	 * @param browser The Browser Widget to contain this function.
	 * @param dataBuffer The Leakdown Result Data Buffer to feed the HMI, this is the "primary" buffer.
	 * @param applicationView a reference to the application view so that we may utilize features in it.
	 */
	public DataBufferFunction(final Browser browser, final LeakdownResultDataBuffer dataBuffer, 
			LPFuelTestApplicationView applicationView) {
		super(browser, JS_FUNCTION_NAME);
		this.dataBuffer = dataBuffer;
		this.applicationView = applicationView;

		// At most 100 frames are taken per call; any remaining frames stay in the buffer for the
		// next call.
		this.maxNumHmiFetchFrames = 100;
	}
	
	/**
	 * Retrieves collection of data frames from the Leakdown Result Data Buffer.
	 *
	 * @return the data frames of the result buffer.
	 */
	public MeasurePressureData[] getFrames(){

		// Create a list for the results
		//
		MeasurePressureData [] frames = new MeasurePressureData [maxNumHmiFetchFrames];
		// The array always has maxNumHmiFetchFrames slots and unfilled slots stay null, so 3
		// frames give 3 entries followed by 97 nulls.
		int nFrameCount = 0;
		MeasurePressureData dataFrame;
		do {
			try {

				// An empty buffer ends the loop either by a null return or by
				// NoSuchElementException, and the frames gathered so far are returned.
				dataFrame = dataBuffer.removeFirst();
				if(dataFrame == null) {

					// We have no data, return what we have.
					//
					return frames;
				}
				// The raw value is recorded under "KOEO" before conversion, so swapping these two
				// lines would store it in user units.
				this.applicationView.setFinalPressureValue(dataFrame.getCurrentValue(), "KOEO");
				// The frame object itself is overwritten with the converted value.
				dataFrame.setCurrentValue((float)this.applicationView.convertToUserUnits(dataFrame.getCurrentValue()));
				frames[nFrameCount++] = dataFrame;

			} catch (NoSuchElementException e) {

				// This means the result buffer is empty, just throw away the message and allow the frame
				// queue to empty.
				//
				LOG.debug("Data Buffer access issue", e);
				dataFrame = null;
			}
		} while (dataFrame != null && nFrameCount < maxNumHmiFetchFrames);
		return frames;
	}

	@Override
	public Object function(final Object[] args) {

		// initialize the method result.
		//
		String jsonString = null;

		// get the raw frames.
		//
		MeasurePressureData [] dataFrames = getFrames();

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
			// The whole array is written, trailing nulls included.
			mapper.writeValue(jg, dataFrames);

			// convert the output generated to a simple string.
			//
			jsonString = sw.toString();

		} catch (IOException e) {
			// On failure the caller in JavaScript receives null.
			LOG.error("{} failed", JS_FUNCTION_NAME, e);
		}

		return jsonString;
	}
}
