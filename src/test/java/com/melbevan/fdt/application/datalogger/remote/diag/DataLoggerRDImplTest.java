/*
 * Fills a remote-diagnostics data logger with one single-rate list and one rapid-rate packet. Each
 * mixes an ordinary signal with one typed as 2F-only. Both filter methods must keep just the
 * ordinary signal.
 */
package com.melbevan.fdt.application.datalogger.remote.diag;

import static org.junit.Assert.assertEquals;

import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The remote-diagnostics data logger's session leaves out the signals that only service 2F
 * (IO control) reaches, from its single-rate signals and from its rapid-rate packets.
 */
public class DataLoggerRDImplTest {

    /**
     * Every signal shares the same DID and module and differs only in ID and
     * DATALOGGER_SIGNAL_TYPE, so filtering can depend on the type alone.
     */
    private static Signal signal(String signalId, String type) {
        return new Signal(0, 0xF405, signalId, 0, 7, "GGDS", new Module(0x7E0, "PCM"),
                Collections.singletonList(new Parameter("DATALOGGER_SIGNAL_TYPE", "STRING", type)), signalId, null);
    }

    @Test
    public void sessionLeavesOut2FOnlySignals() {
        DataLoggerRDImpl dataLogger = new DataLoggerRDImpl();
        Signal read = signal("ECT", "$22");
        Signal rapid = signal("RPM", "$2A");
        dataLogger.setSingleRateSignals(Arrays.asList(read, signal("FAN", "$2FONLY")));
        dataLogger.getRapidRatePackets()
                .add(new Packet(0x7E0, new ArrayList<>(Arrays.asList(signal("PUMP", "$2FONLY_VW"), rapid))));

        assertEquals(Collections.singletonList(read), dataLogger.filterSingleRateSignals());
        // The packet's 2F-only signal is typed "$2FONLY_VW", the list's "$2FONLY"; both are
        // dropped, so the match covers either spelling.
        assertEquals(Collections.singletonList(rapid), dataLogger.filterRapidRatePackets().get(0).getSignals());
    }
}
