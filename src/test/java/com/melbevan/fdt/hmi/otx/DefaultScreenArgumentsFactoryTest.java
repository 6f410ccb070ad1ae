/*
 * Checks DefaultScreenArgumentsFactory in both directions. A type tag plus a JSON text from the
 * page is turned into an OTX variable. An array of procedure arguments is turned into an object
 * whose toJson output the tests search for the expected key and value.
 */
package com.melbevan.fdt.hmi.otx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.datatype.Structure;
import com.melbevan.etis.runtime.apps.otx.utils.types.quantities.QuantityWrapper;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.InboundArgument;

import org.junit.Test;

/**
 * Values the OTX page sends back are turned into OTX values by their type tag, and the procedure's
 * arguments into what each screen's page is given.
 */
public class DefaultScreenArgumentsFactoryTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets its own factory and no
     * state carries over between tests.
     */
    private final DefaultScreenArgumentsFactory factory = new DefaultScreenArgumentsFactory();

    @Test
    public void quantityGetsUnitOfItsTypeFromUnitSpecification() throws Exception {
        // The value arrives as a JSON string, not a number, so the factory must parse it. The unit
        // is not in the JSON; it is looked up from the sensor type.
        QuantityWrapper quantity = (QuantityWrapper) factory.createScreenArgumentFromJson("QUANTITY",
                "{\"type\":\"PressureSensor\",\"value\":\"101.5\"}");

        assertEquals(101.5f, quantity.getValue().getValue(), 0.0001f);
        assertEquals("Pressure-kPa", quantity.getUnit().getValue().getId());
        // The display precision of 2 comes from the same unit specification as the unit id, not
        // from the JSON input.
        assertEquals(Long.valueOf(2), quantity.getDisplayPrecision().getValue());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void unknownTypeTagIsRefused() throws Exception {
        // The JSON here is well formed, so the exception can only come from the unsupported type
        // tag, not from parsing.
        factory.createScreenArgumentFromJson("DATE", "\"2020-01-01\"");
    }

    @Test
    public void componentIndictmentPageIsGivenTheUserAction() {
        // A BidiArgument is written into the page arguments under its own name, with the string
        // value as a JSON string.
        String json = factory.createScreenArguments("ComponentIndictment",
                new Argument[] {new BidiArgument<>("USER_ACTION", new StringVariable("CONTINUE"))}, false).toJson();
        assertTrue(json, json.contains("\"USER_ACTION\":\"CONTINUE\""));
    }

    @Test
    public void pmiModuleSelectionOpensWithTheModuleListAlone() {
        // An empty ListVariable must serialise as an empty JSON array, not as null and not be left
        // out of the output.
        String json = factory.createScreenArguments("KrakenSelectPmiModules",
                new Argument[] {new InboundArgument<>("NODES_INPUT", new ListVariable<>(Structure.class))}, false).toJson();
        assertTrue(json, json.contains("\"NODES_INPUT\":[]"));
    }
}
