package com.melbevan.fdt.hmi.otx;

import static org.junit.Assert.assertEquals;

import com.melbevan.etis.runtime.apps.otx.utils.types.quantities.QuantityWrapper;

import org.junit.Test;

/**
 * Values the OTX page sends back are turned into OTX values by their type tag.
 */
public class DefaultScreenArgumentsFactoryTest {

    private final DefaultScreenArgumentsFactory factory = new DefaultScreenArgumentsFactory();

    @Test
    public void quantityGetsUnitOfItsTypeFromUnitSpecification() throws Exception {
        QuantityWrapper quantity = (QuantityWrapper) factory.createScreenArgumentFromJson("QUANTITY",
                "{\"type\":\"PressureSensor\",\"value\":\"101.5\"}");

        assertEquals(101.5f, quantity.getValue().getValue(), 0.0001f);
        assertEquals("Pressure-kPa", quantity.getUnit().getValue().getId());
        assertEquals(Long.valueOf(2), quantity.getDisplayPrecision().getValue());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void unknownTypeTagIsRefused() throws Exception {
        factory.createScreenArgumentFromJson("DATE", "\"2020-01-01\"");
    }
}
