/*
 * Takes the oldest Temp frame from the application's buffer, converts its ECT and FRT readings and
 * their maxima to the user's units through the view, and returns the frame as pretty-printed JSON.
 * One frame is consumed per call when available; the result is null when the buffer is empty or
 * writing fails.
 */
package com.melbevan.fdt.hmi.dieselhpft.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.dieselhpft.HpftDieselApplicationView;
import com.melbevan.fdt.hmi.dieselhpft.HpftDieselHmiWebApplication;
import com.melbevan.fdt.hmi.dieselhpft.PreconditionDataBufferFunction;
import com.melbevan.fdt.hmi.dieselhpft.Temp;

import java.io.IOException;
import java.io.StringWriter;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Getting temp data from data buffer and stream to html
 */
public class TempDataBufferFunctionImpl {

    private static final transient Logger LOG = LoggerFactory.getLogger(PreconditionDataBufferFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtTempDataBuffer";

    private HpftDieselHmiWebApplication hpDieselHmiWebApplication;
    private HpftDieselApplicationView hpftDieselApplicationView;

    public TempDataBufferFunctionImpl(HpftDieselHmiWebApplication hpDieselHmiApplication,
                                      HpftDieselApplicationView hpftDieselApplicationView) {
        hpDieselHmiWebApplication = hpDieselHmiApplication;
        this.hpftDieselApplicationView = hpftDieselApplicationView;
    }

    public Object function(Object[] arguments) {

        String jsonString = null;
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();

        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            Temp dataFrame = null;
            // Removed before conversion, so the frame is consumed even if a later step throws; an
            // empty buffer raises NoSuchElementException, logged at debug level below.
            dataFrame = hpDieselHmiWebApplication.geTemp().removeFirst();

            // A fake connection leaves all values and the unit as stored. Each conversion result
            // is truncated by the int cast, for example 91.6 becomes 91.
            if (!Common.checkFakeConnection()) {
                double convertedECT = hpftDieselApplicationView.convertToUserUnits(dataFrame.getEctSignal(), dataFrame.getEct());
                dataFrame.setEct((int) convertedECT);
                double maxConvertedECT = hpftDieselApplicationView.convertToUserUnits(dataFrame.getEctSignal(), dataFrame.getMaxEct());
                dataFrame.setMaxEct((int) maxConvertedECT);

                // FRT values are converted only when the raw maximum FRT exceeds 1; with a maximum
                // of 1 or less, both FRT and its maximum keep their stored values. The check reads
                // the maximum before it is converted.
                if (dataFrame.getMaxFrt() > 1) {
                    double convertedFRT = hpftDieselApplicationView.convertToUserUnits(dataFrame.getFrtSignal(), dataFrame.getFrt());
                    dataFrame.setFrt((int) convertedFRT);
                    double maxConvertedFRT = hpftDieselApplicationView.convertToUserUnits(dataFrame.getFrtSignal(), dataFrame.getMaxFrt());
                    dataFrame.setMaxFrt((int) maxConvertedFRT);
                }

                // The single unit field is looked up from the ECT signal alone.
                String unit = hpftDieselApplicationView.returnUnit(dataFrame.getEctSignal());
                dataFrame.setUnit(unit);
            }

            mapper.writeValue(jg, dataFrame);
            jsonString = sw.toString();
        } catch (IOException e) {
            LOG.error("{} failed Temp ", JS_FUNCTION_NAME, e);
        } catch (NoSuchElementException e) {
            LOG.debug("Data buffer empty!", e);
        }

        // Unlike the RR function, no pause is added before returning.
        return jsonString;
    }
}
