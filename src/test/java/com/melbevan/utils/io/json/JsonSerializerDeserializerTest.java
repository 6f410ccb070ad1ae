package com.melbevan.utils.io.json;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.hmi.selftest.common.DTCInfo;

import org.junit.Test;

/**
 * A DTC written with its MDX failure type, as CFR upload writes a recording's DTC file, reads back
 * for the DTC tab.
 */
public class JsonSerializerDeserializerTest {

    @Test
    public void aDtcReadsBackWithItsFailureType() throws Exception {
        final DTCInfo dtc = new DTCInfo();
        dtc.setSaeCode("P0171");
        dtc.setFailureTypeCode(0x13);
        final JsonSerializerDeserializer json = new JsonSerializerDeserializer();

        final DTCInfo read = json.readValue(json.writeValueAsString(dtc), DTCInfo.class);

        assertEquals("P0171", read.getSaeCode());
        assertEquals(0x13, read.getFailureType().getNumber());
    }
}
