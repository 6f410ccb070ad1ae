/*
 * Builds one DiagnosticMessageParser for the whole class from an inline GMRDB, then checks the
 * requests it builds, how it parses DID and DTC responses, and what it rejects. Requests and
 * responses are hex strings led by the four-digit node address: 07E0 for requests and 07E8 for
 * responses. The GMRDB declares one ECU at 2016 (0x7E0), DID 61840 (0xF190), the packeted DID
 * 56577 (0xDD01) with four subfields, and DTC 49443 (0xC123). Every expected value below traces
 * back to those definitions. The parser is static and only read from, so tests do not depend on
 * their order.
 */
package com.melbevan.fdt.diagnostic.message.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.melbevan.fdt.diagnostic.message.parser.exception.DiagnosticMessageParserException;
import com.melbevan.fdt.diagnostic.message.parser.exception.NoPositiveResponseException;
import com.melbevan.fdt.diagnostic.message.parser.model.DidResponse;
import com.melbevan.fdt.diagnostic.message.parser.model.DtcData;
import com.melbevan.fdt.diagnostic.message.parser.model.DtcResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The parser builds UDS requests and turns responses into DID values and DTCs, from a small GMRDB.
 */
public class DefaultDiagnosticMessageParserTest {

    /**
     * Bit ranges are inclusive and count from the first data byte: VIN bits 0-23 are three ASCII
     * bytes, Coolant bits 0-15 are scaled by 1/4 with offset -40, Mode bits 16-23 map value 2 to
     * Run, and Trim bits 24-31 are signed and scaled by 1/2. No subfield uses bits 32-39, and
     * Spare at bits 40-47 needs a sixth data byte.
     */
    private static final String GMRDB = "<GMRDB>"
            + "<ECU><ADDRESS>2016</ADDRESS></ECU>"
            + "<DID><NUMBER>61840</NUMBER><NAME>VIN</NAME><DID_TYPE>SINGLE_VALUE</DID_TYPE>"
            + sub("VIN", 0, 23, "<DATA_TYPE>ASCII</DATA_TYPE>") + "</DID>"
            + "<DID><NUMBER>56577</NUMBER><NAME>Engine</NAME><DID_TYPE>PACKETED</DID_TYPE>"
            + sub("Coolant", 0, 15, "<DATA_TYPE>UNSIGNED</DATA_TYPE><NUMERIC_PARAMETERS><RESOLUTION><NUMERATOR>1</NUMERATOR>"
                    + "<DENOMINATOR>4</DENOMINATOR></RESOLUTION><OFFSET>-40</OFFSET><UNITS>degC</UNITS></NUMERIC_PARAMETERS>")
            + sub("Mode", 16, 23, "<DATA_TYPE>ENUMERATED</DATA_TYPE><ENUMERATED_PARAMETERS>"
                    + "<ENUM_MEMBER><ENUM_VALUE>2</ENUM_VALUE><DESCRIPTION>Run</DESCRIPTION></ENUM_MEMBER></ENUMERATED_PARAMETERS>")
            + sub("Trim", 24, 31, "<DATA_TYPE>SIGNED</DATA_TYPE><NUMERIC_PARAMETERS><RESOLUTION><NUMERATOR>1</NUMERATOR>"
                    + "<DENOMINATOR>2</DENOMINATOR></RESOLUTION><OFFSET>0</OFFSET><UNITS>%</UNITS></NUMERIC_PARAMETERS>")
            + sub("Spare", 40, 47, "<DATA_TYPE>BYTES</DATA_TYPE>") + "</DID>"
            + "<DTC><NUMBER>49443</NUMBER><DESCRIPTION>Crank sensor</DESCRIPTION></DTC>"
            + "</GMRDB>";

    private static DiagnosticMessageParser parser;

    /**
     * Wraps one subfield's name, its inclusive bit range and its inner DATA_DEFINITION XML in a
     * SUB_FIELD element.
     */
    private static String sub(String name, int lsb, int msb, String dataDefinition) {
        return "<SUB_FIELD><NAME>" + name + "</NAME><LEAST_SIG_BIT>" + lsb + "</LEAST_SIG_BIT><MOST_SIG_BIT>" + msb
                + "</MOST_SIG_BIT><DATA_DEFINITION>" + dataDefinition + "</DATA_DEFINITION></SUB_FIELD>";
    }

    @BeforeClass
    public static void createParser() throws DiagnosticMessageParserException {
        // The expected strings such as "60.000 degC" use a dot as the decimal mark, so the default
        // locale is pinned to US before any parsing; the setting is process-wide.
        Locale.setDefault(Locale.US);
        parser = DefaultDiagnosticMessageParser.getParser(new ByteArrayInputStream(GMRDB.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void buildsRequestsForKnownEcuOnly() throws DiagnosticMessageParserException {
        // Each request is the address 07E0 followed by the service bytes and its argument: 22 then
        // DID F190, or 19 02 then the mask FF.
        assertEquals("07E022F190", parser.getReadDidRequest(0x7E0, 0xF190));
        assertEquals("07E01902FF", parser.getReadDtcByStatusMaskRequest(0x7E0, "FF"));
        try {
            // Address 0x7E1 has no ECU entry in the GMRDB, so the request must fail with the
            // lookup message checked below.
            parser.getReadDidRequest(0x7E1, 0xF190);
            fail("unknown ECU accepted");
        } catch (DiagnosticMessageParserException e) {
            assertEquals("Unable to get data from GMRDB - Ecu not found by node address", e.getMessage());
        }
    }

    @Test
    public void positiveDidResponseGivesScaledSubfieldValues() throws DiagnosticMessageParserException {
        // The data after 07E8 62 DD01 is 01 90 02 FE. Coolant is 0x0190 = 400, and 400/4 - 40 =
        // 60. Mode is 02, which maps to Run. Trim is FE, signed -2, and -2/2 = -1.
        DidResponse packeted = parser.parseReadDidResponse("07E862DD01019002FE");
        assertEquals("Engine", packeted.getName());
        assertEquals(0xDD01, packeted.getNumber());
        assertEquals("60.000 degC", packeted.getSubfields().get(0).getConvertedValue());
        assertEquals("Run", packeted.getSubfields().get(1).getConvertedValue());
        assertEquals("-1.000 %", packeted.getSubfields().get(2).getConvertedValue());
        // the response ends before the spare byte
        assertEquals("Subfield hex invalid", packeted.getSubfields().get(3).getConvertedValue());

        // Bytes 41 42 43 decode as ASCII "ABC", while the hex value keeps the raw digits.
        DidResponse vin = parser.parseReadDidResponse("07E862F190414243");
        assertEquals("ABC", vin.getSubfields().get(0).getConvertedValue());
        assertEquals("414243", vin.getSubfields().get(0).getHexValue());
    }

    @Test
    public void positiveDtcResponseGivesDtcsWithDescriptions() throws DiagnosticMessageParserException {
        // After 59 02 and the FF byte, the data splits into 4-byte records: a DTC number, a
        // failure type and a status. C1230F08 matches DTC 49443; ABCD is not in the GMRDB, so it
        // gets the fallback description.
        List<DtcData> dtcs = parser.parseReadDtcResponse("07E85902FFC1230F08ABCD0109").getDtcs();
        assertEquals(2, dtcs.size());
        assertEquals(0xC123, dtcs.get(0).getNumber());
        assertEquals("Crank sensor", dtcs.get(0).getDescription());
        assertEquals("0F", dtcs.get(0).getFailureType());
        assertEquals("08", dtcs.get(0).getStatus());
        assertEquals("Dtc data unavailable in GMRDB", dtcs.get(1).getDescription());

        // A response led by 58 00 carries 3-byte records, a DTC number and a status with no
        // failure type, so the failure type stays null and the hex response keeps only the record
        // bytes.
        DtcResponse gds = parser.parseReadDtcResponse("07E85800C12308");
        assertEquals("C12308", gds.getHexResponse());
        assertEquals("08", gds.getDtcs().get(0).getStatus());
        assertNull(gds.getDtcs().get(0).getFailureType());
    }

    @Test
    public void snapshotResponseGivesItsDtc() throws DiagnosticMessageParserException {
        // A 59 04 response yields the DTC from the record C123 0F 08, with status 08.
        DtcData dtc = parser.parseReadDtcResponse("07E85904C1230F08").getDtcs().get(0);
        assertEquals(0xC123, dtc.getNumber());
        assertEquals("08", dtc.getStatus());
    }

    @Test
    public void negativeResponsesThrowNoPositiveResponse() throws DiagnosticMessageParserException {
        try {
            // 7F marks a negative response, followed by the service byte of the request and a
            // code; both the DID and the DTC path must throw rather than return a result.
            parser.parseReadDidResponse("07E87F2231");
            fail("negative DID response parsed");
        } catch (NoPositiveResponseException expected) {
            // the DID path rejects it
        }
        try {
            parser.parseReadDtcResponse("07E87F1931");
            fail("negative DTC response parsed");
        } catch (NoPositiveResponseException expected) {
            // the DTC path rejects it
        }
    }

    /**
     * The expected attribute accepts this exception class or any subclass of it.
     */
    @Test(expected = DiagnosticMessageParserException.class)
    public void didMissingFromGmrdbIsRejected() throws DiagnosticMessageParserException {
        // DID 0xF1AA has no GMRDB entry even though the response itself is positive.
        parser.parseReadDidResponse("07E862F1AA00");
    }
}
