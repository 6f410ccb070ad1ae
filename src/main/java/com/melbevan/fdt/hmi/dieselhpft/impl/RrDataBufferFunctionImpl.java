/*
 * Takes the oldest RR frame from the application's buffer, converts its pressure, ECT and FRT
 * readings to the user's units through the view, and returns the frame as pretty-printed JSON.
 * Each call consumes one frame when one is available and yields null when the buffer is empty or
 * writing fails. Every call then pauses the calling thread for 50 milliseconds.
 */
package com.melbevan.fdt.hmi.dieselhpft.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.dieselhpft.HpftDieselApplicationView;
import com.melbevan.fdt.hmi.dieselhpft.HpftDieselHmiWebApplication;
import com.melbevan.fdt.hmi.dieselhpft.PreconditionDataBufferFunction;
import com.melbevan.fdt.hmi.dieselhpft.Rr;

import java.io.IOException;
import java.io.StringWriter;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Getting RR data from data buffer and stream to html
 */
public class RrDataBufferFunctionImpl {

    private static final transient Logger LOG = LoggerFactory.getLogger(PreconditionDataBufferFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtRrDataBuffer";
    private HpftDieselHmiWebApplication hpDieselHmiWebApplication;
    private HpftDieselApplicationView hpftDieselApplicationView;

    public RrDataBufferFunctionImpl(HpftDieselHmiWebApplication hpDieselHmiApplication,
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

            Rr dataFrame = null;
            // The frame is removed before conversion and serialization, so it is consumed even if
            // a later step throws. An empty buffer surfaces as NoSuchElementException, handled
            // below.
            dataFrame = hpDieselHmiWebApplication.getRR().removeFirst();

            // With a fake connection the values stay as stored and the unit fields are not set.
            // Otherwise each value is converted through its own signal and truncated by the int
            // cast, for example 37.8 becomes 37.
            if (!Common.checkFakeConnection()) {
                double convertedCommand = hpftDieselApplicationView.convertToUserUnits(dataFrame.getCommandPressureSignal(), dataFrame.getCommandPressure());
                dataFrame.setCommandPressure((int) convertedCommand);
                // The pressure unit comes from the command pressure's signal; measured pressure is
                // converted without a separate unit lookup.
                String commandUnit = hpftDieselApplicationView.returnUnit(dataFrame.getCommandPressureSignal());
                dataFrame.setPressureUnit(commandUnit);
                double convertedMea = hpftDieselApplicationView.convertToUserUnits(dataFrame.getMeasuredPressureSignal(), dataFrame.getMeasuredPressure());
                dataFrame.setMeasuredPressure((int) convertedMea);
                double convertedECT = hpftDieselApplicationView.convertToUserUnits(dataFrame.getEctSignal(), dataFrame.getEct());
                dataFrame.setEct((int) convertedECT);
                String ectUnit = hpftDieselApplicationView.returnUnit(dataFrame.getEctSignal());
                dataFrame.setEctUnit(ectUnit);
                double convertedFRT = hpftDieselApplicationView.convertToUserUnits(dataFrame.getFrtSignal(), dataFrame.getFrt());
                dataFrame.setFrt((int) convertedFRT);
                String frtUnit = hpftDieselApplicationView.returnUnit(dataFrame.getFrtSignal());
                dataFrame.setFrtUnit(frtUnit);
            }

            mapper.writeValue(jg, dataFrame);
            jsonString = sw.toString();
        } catch (IOException e) {
            LOG.error("Failed to serialise RR data frame", e);
        } catch (NoSuchElementException e) {
            LOG.debug("Data buffer empty!", e);
        }

        try {
            // Runs on every path, including an empty buffer, so each call takes at least 50 ms; an
            // interrupt is only logged and the result is still returned.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            LOG.error("Failed to sleep", e);
        }

        return jsonString;
    }
}
