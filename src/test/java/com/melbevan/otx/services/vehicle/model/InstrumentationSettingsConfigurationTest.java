/*
 * Round-trips InstrumentationSettingsConfiguration through a Jackson ObjectMapper. The check is
 * that the string "Min/Max" given to setSampleRateType comes back as CH_SAMPLE_MODE_MINMAX.
 */
package com.melbevan.otx.services.vehicle.model;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

/** A recording's stored VCM M channel settings read back (the clutch leak tests load them). */
public class InstrumentationSettingsConfigurationTest {

    @Test
    public void sampleRateTypeReadsBack() throws Exception {
        InstrumentationSettingsConfiguration settings = new InstrumentationSettingsConfiguration();
        // Set by its display string while the getter returns the enum, so the mapping must survive
        // writing to JSON and reading back.
        settings.setSampleRateType("Min/Max");
        ObjectMapper mapper = new ObjectMapper();

        InstrumentationSettingsConfiguration read = mapper.readValue(mapper.writeValueAsString(settings),
            InstrumentationSettingsConfiguration.class);

        assertEquals(SampleRateType.CH_SAMPLE_MODE_MINMAX, read.getSampleRateType());
    }
}
