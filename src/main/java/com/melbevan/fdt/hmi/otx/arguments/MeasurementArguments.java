/*
 * Builds measurement-screen arguments from an Argument array. BaseMeasurementArguments reads its
 * own keys first, then this constructor reads the two pins, the manual-measurement flag and the
 * manual result. Jackson writes each field under the same key the constructor reads.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

public class MeasurementArguments extends BaseMeasurementArguments {
    
    @JsonProperty("PIN_1")
    private String pin1;
    
    @JsonProperty("PIN_2")
    private String pin2;
    
    @JsonProperty("MANUAL_RESULT")
    private float manualResult;
    
    @JsonProperty("MANUAL_MEASUREMENT")
    private Boolean manualMeasurement;
    
    public MeasurementArguments(boolean etis, Argument... args) {
        // The same args reach the base constructor, so its fields are set before this subclass
        // reads its own keys.
        super(etis, args);
        
        pin1 = getStringArgument("PIN_1", args);
        pin2 = getStringArgument("PIN_2", args);
        manualMeasurement = getBooleanArgument("MANUAL_MEASUREMENT", args);
        manualResult = getFloatArgument("MANUAL_RESULT", args);
    }
    
    public String getPin1() {
        return pin1;
    }

    public String getPin2() {
        return pin2;
    }

    /**
     * Returns the stored float widened to double.
     */
    public double isManualResult() {
        return manualResult;
    }

    public Boolean getManualMeasurement() {
        return manualMeasurement;
    }
    
}
