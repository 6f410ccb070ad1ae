/*
 * Exposes a JavaScript function that drains up to ten fuel-tank pressure frames per call from a
 * shared buffer, converts each frame's value into the user's units, and returns them as JSON.
 * Before each conversion, the raw reading is stored on the view's pressure signal variable, so
 * that variable ends up holding the last frame's value in the original units.
 */
package com.melbevan.fdt.hmi.complextools.evap;

import com.melbevan.fdt.hmi.complextools.evap.common.FTPDataBuffer;
import com.melbevan.fdt.hmi.complextools.evap.common.FuelTankPressureData;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;

import java.util.NoSuchElementException;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Function class is used to get the data buffer and run it.
 */
public class EvapDataBufferFunction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(EvapDataBufferFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtEvapDataBuffer";

    private FTPDataBuffer ftpDataBuffer;
    /**
     * Fixed at 10 in the constructor; it sets both the array length and the most frames removed in
     * one call.
     */
    private int maxNumHmiFetchFrames;
    private EvapApplicationView evapApplicationView;

    /**
     * EvapDataBufferFunction constructor.
     *
     * @param browser           browser
     * @param ftpDataBuffer     ftpDataBuffer
     * @param evapApplicationView evapApplicationView
     */
    public EvapDataBufferFunction(Browser browser, FTPDataBuffer ftpDataBuffer, EvapApplicationView evapApplicationView) {
        super(browser, JS_FUNCTION_NAME);
        this.ftpDataBuffer = ftpDataBuffer;
        this.maxNumHmiFetchFrames = 10;
        this.evapApplicationView = evapApplicationView;
    }

    /**
     * Gets the data frames.
     * @return fuelTank pressureData
     */
    public FuelTankPressureData[] getFrames() {
        // The array is always full length, and slots past the last frame read stay null; for
        // example, with 3 frames buffered, indices 3 to 9 are null in the result.
        FuelTankPressureData[] frames = new FuelTankPressureData[maxNumHmiFetchFrames];
        FuelTankPressureData dataFrame = null;
        int nFrameCount = 0;

        do {
            try {
                dataFrame = ftpDataBuffer.removeFirst();
                // A null frame or an empty buffer ends the loop; the NoSuchElementException path
                // also sets dataFrame to null so the while test fails.
                if (dataFrame == null) {
                    break;
                }
                evapApplicationView.getFtpSignalVariable().setOriginalMeasuredValue(dataFrame.getCurrentValue());

                // The frame is changed in place, so from here on its value is in user units rather
                // than as measured.
                dataFrame.setCurrentValue((float) evapApplicationView.convertToUserUnits(dataFrame.getCurrentValue()));
                frames[nFrameCount++] = dataFrame;
            } catch (NoSuchElementException e) {
                LOG.debug("Data Buffer access issue", e);
                dataFrame = null;
            }
        } while (dataFrame != null && nFrameCount < maxNumHmiFetchFrames);
        return frames;
    }

    @Override
    public Object function(Object[] arguments) {
        FuelTankPressureData[] dataFrames = getFrames();
        return BrowserHelper.toJsonFormat(dataFrames, JS_FUNCTION_NAME);
    }
}
