/*
 * Calls ParameterSelect's private executeQuerySignals through reflection, against a dynamic proxy
 * that stands in for the comms service. The proxy counts querySignals calls and raises the
 * unrecognised-response flag only on the first. The overridden popup answers retry, so the method
 * has to query again and return the second call's array.
 */
package com.melbevan.fdt.application.datalogger.parameterselect;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.request.SignalQueryReturn;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A query answered with an unrecognised comms response, and the user choosing retry: the query is
 * sent again and its results are the ones returned.
 */
public class ParameterSelectTest {

    @Test
    public void retryAfterUnrecognisedResponseReturnsTheRetriedQuery() throws Exception {
        // Returning true from the popup is read by the query code as the user choosing retry.
        DataLoggerImpl dataLogger = new DataLoggerImpl() {
            @Override
            public boolean showUnrecognizedPopup() {
                return true;
            }
        };
        // The two arrays differ only in identity; assertSame at the end tells which query's result
        // came back.
        SignalQueryReturn[] first = new SignalQueryReturn[1];
        SignalQueryReturn[] second = new SignalQueryReturn[2];
        // A one-element array lets the proxy lambda increment the count.
        int[] queries = {0};
        dataLogger.setCommsService((Comms) Proxy.newProxyInstance(Comms.class.getClassLoader(), new Class<?>[] {Comms.class},
                (proxy, method, args) -> {
                    if (!"querySignals".equals(method.getName())) {
                        // Every other Comms method returns null, as none is expected to matter
                        // here.
                        return null;
                    }
                    // the first answer holds an unrecognised response
                    dataLogger.setUnrecognisedResponseNotified(++queries[0] == 1);
                    return queries[0] == 1 ? first : second;
                }));
        List<Signal> signals = Collections.singletonList(
                new Signal(0, 0xF40C, "RPM", 0, 15, "GGDS", new Module(0x7E0, "PCM"), null, "RPM", null));
        Method query = ParameterSelect.class.getDeclaredMethod("executeQuerySignals", List.class);
        query.setAccessible(true);

        Object results = query.invoke(new ParameterSelect(dataLogger), signals);

        // Exactly two queries mean a single retry, with no further loop after the clean answer.
        assertEquals(2, queries[0]);
        assertSame(second, results);
    }
}
