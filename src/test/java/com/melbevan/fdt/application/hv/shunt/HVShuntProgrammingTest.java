package com.melbevan.fdt.application.hv.shunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.fdt.application.batthealth.BatteryBench;
import com.melbevan.fdt.application.hv.shunt.utils.NewCommsInteraction;

import org.junit.Test;

/**
 * The HV shunt tool: the barcode of a replacement current sensor decoded into the shunt rating and
 * the A, B and C offsets with their CRCs, written to DID 0xFE05 after security access and read back.
 */
public class HVShuntProgrammingTest {

    /** A 28-character header, then rating 100 and offsets A 12345, B 6789, C 321, and the CRC pair. */
    private static final String BARCODE = "HVSHUNT-0123456789ABCDEFGHIJ100-X.Y.12345A.6789BBB.321CC";

    @Test
    public void barcodeIsDecodedWrittenToTheShuntDidAndReadBack() throws Exception {
        HVShuntCalculations decoded = new HVShuntCalculations(BARCODE);
        assertEquals("21 04 00 10 27 55 55 2A", decoded.getShuntData());
        assertEquals("21 04 01 47 54 1E 00 12", decoded.getAData());
        assertEquals("21 04 02 05 9F 1E 00 3F", decoded.getBData());
        assertEquals("21 04 03 C1 85 1E 00 AD", decoded.getCData());

        BatteryBench bench = new BatteryBench();
        try {
            NewCommsInteraction comms = new NewCommsInteraction(new HVBatteryShuntProgrammingImpl(), VehicleNetwork.HS);
            String written = decoded.getShuntData() + " " + decoded.getAData() + " " + decoded.getBData() + " "
                    + decoded.getCData();
            comms.didWrite2E(0x7E4, 0xFE05, written, 0);
            // The tool reads back after the key cycle, on a new connection.
            comms.disconnectComms();
            assertTrue(comms.didReadTwentyTwo(0x7E4, 0xFE05, 0.0, 32).contains(written));
        } finally {
            bench.stop();
        }
    }

    @Test
    public void aWriteShorterThanTheFourRecordsSendsOnlyItsOwnBytes() throws Exception {
        BatteryBench bench = new BatteryBench();
        try {
            NewCommsInteraction comms = new NewCommsInteraction(new HVBatteryShuntProgrammingImpl(), VehicleNetwork.HS);
            comms.didWrite2E(0x7E4, 0xFE05, "21 04 00 10 27 55 55 2A", 0);
            comms.disconnectComms();
            String read = comms.didReadTwentyTwo(0x7E4, 0xFE05, 0.0, 8).trim();
            assertTrue(read, read.endsWith("FE 05 21 04 00 10 27 55 55 2A"));
        } finally {
            bench.stop();
        }
    }

    @Test
    public void decimalShuntRatingIsProgrammedInHundredths() {
        // 1.15 is 115 hundredths (0x0073), though 1.15 * 100 is just under 115 in binary.
        HVShuntCalculations decoded = new HVShuntCalculations("HVSHUNT-0123456789ABCDEFGHIJ1.15-X.12345A.6789BBB.321CC");
        assertEquals("21 04 00 73 00 55 55 F4", decoded.getShuntData());
    }

    @Test
    public void malformedBarcodeIsRefused() {
        assertThrows(StringIndexOutOfBoundsException.class, () -> new HVShuntCalculations("HV-SHUNT-100"));
    }
}
