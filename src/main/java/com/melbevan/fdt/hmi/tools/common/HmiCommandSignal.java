package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.Command;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The HmiCommandSignal class represents a single command signal in a module item. An example of a command signal
 * would be the cylinder 1 cutoff subfunction on module item ETFENRDY.
 */
public class HmiCommandSignal extends HmiSignal {

    private static final transient Logger LOG = LoggerFactory.getLogger(HmiCommandSignal.class);
    /**
     * This is the display text for a signal without a subfield. It is read once, at construction.
     */
    private String defaultB1CmdDisplayString;

    /**
     * For the command signal we copy the relevant objects passed in (DiagnosticCommand, Application).
     *
     * @param diagnosticCommand The diagnostic command that this signal is part of.
     * @param application       The DPU Application
     */
    public HmiCommandSignal(Command diagnosticCommand, Application application) {
        super(diagnosticCommand, application);
        defaultB1CmdDisplayString = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_DEFAULT_B1_CMD_DISPLAY");
    }

    /**
     * This function provides a new value for our variable when a command is being sent.
     *
     * @param incremented when true, increment value; when false decrement it
     * @param isCommand   unused
     * @return new (raw) value of the signal
     */
    @Override
    public ByteCollection getModifiedRawValue(boolean incremented, boolean isCommand) {
        ByteCollection newRawValue = getRawValue();
        String acronym = getAcronym();

        // Only subfield-defined signals compute a new value. Otherwise the raw value comes back
        // unchanged and only the default display text is set.
        if (isSubfieldDefined()) {
            if (appVariable instanceof FloatVariable) {
                LOG.info("{}: is a FloatVariable", acronym);
                final FloatVariable floatVar = (FloatVariable) appVariable;
                double newValue = calculateModifiedFloatVariable(floatVar, incremented);

                // encode and store the new value
                newRawValue = encodeDoubleValue(newValue);
                floatVar.setValue(newValue);
                floatVar.setValueDefined(true);

                // truncate to long so it can be matched against the subfield value keys
                long newLongVal = (long) newValue;

                // this for loop is used to determine the value to display in the string.
                final Map<Long, String> newValues = appVariable.getSubfieldValues();
                if (newValues != null) {
                    for (Map.Entry<Long, String> newValueToDisplay : newValues.entrySet()) {
                        // The first key equal to the truncated value sets the display string. With
                        // no match, the previous override string is kept.
                        if (newValueToDisplay.getKey().toString().equals(Long.toString(newLongVal))) {
                            appVariable.setValueOverrideString(newValueToDisplay.getValue());
                            break;
                        }
                    }
                }
            } else if (appVariable instanceof StateVariable) {
                LOG.info("{}: is a StateVariable", acronym);
                final StateVariable stateVar = (StateVariable) appVariable;
                int newValue = calculateModifiedStateVariable(stateVar, incremented);

                // encode the new value
                newRawValue = encodeStateValue(newValue);
                LOG.info("{}: rawValue is {}, newValue is {}, newRawValue is {}", acronym, rawValue, newValue, newRawValue);

                // A null encoding leaves the state variable's value untouched and returns null.
                if (newRawValue != null) {
                    // re-decode the raw value, so that appVariable.valueOverrideString will contain
                    // the correct string, and also so that appVariable.value will contain the correct int.
                    final Integer redecodedNewValue = decodeStateValue(newRawValue);
                    if (redecodedNewValue != null) {
                        stateVar.setValue(redecodedNewValue);
                        LOG.info("{}: After re-decode, redecodedNewValue = {}", acronym, redecodedNewValue);
                    }
                }
            } else {
                LOG.error("{}: Unsupported HMI variable type.", acronym);
            }
        } else if (appVariable != null) {
            appVariable.setValueOverrideString(defaultB1CmdDisplayString);
        } else {
            LOG.error("{}: appVariable is null!", acronym);
        }
        return newRawValue;
    }

    /**
     * Overrides the parent class to special handle command subfields that only have a min/max display range, and
     * no value descriptors (e.g. { 1,99,"%" } ).
     *
     * @param floatVar    the floatVariable object
     * @param incremented when true, increment value; when false decrement it
     * @return updated command value as a double
     */
    @Override
    protected double calculateModifiedFloatVariable(FloatVariable floatVar, boolean incremented) {
        double newValue = 0.0;

        // With a converter the parent's stepping applies. The branch below handles min/max-only
        // subfields in steps of exactly 1.
        if (converter != null) {
            newValue = super.calculateModifiedFloatVariable(floatVar, incremented);
        } else {
            String acronym = getAcronym();
            double displayRangeHigh = getDisplayRangeHigh();
            double displayRangeLow = getDisplayRangeLow();

            if (floatVar.isValueDefined()) {
                double currentValue = floatVar.getValue();
                LOG.info("{}: Current value is defined {}", acronym, currentValue);

                double incrementValue = 1;
                LOG.info("{}: increment value is {}", acronym, incrementValue);
                newValue = currentValue;

                if (incremented) {
                    newValue += incrementValue;
                } else {
                    newValue -= incrementValue;
                }

                // The value is clamped to the display range. With range 1 to 99, incrementing 99
                // yields 99 and decrementing 1 yields 1.
                if (newValue > displayRangeHigh) {
                    LOG.warn("{}: Value limited to {}", acronym, displayRangeHigh);
                    newValue = displayRangeHigh;
                }

                if (newValue < displayRangeLow) {
                    LOG.warn("{}: Value limited to {}", acronym, displayRangeLow);
                    newValue = displayRangeLow;
                }
            } else {
                LOG.info("{}: Current value is undefined", acronym);
                // An undefined value starts at the low end of the display range unless
                // DATALOGGER_IOC_INITIAL_VALUE parses. That initial value is not clamped to the
                // range.
                newValue = displayRangeLow;

                String param = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_IOC_INITIAL_VALUE");
                if (!param.isEmpty()) {
                    try {
                        // Parsing uses the default locale, so decimal and grouping separators
                        // follow it. An unparsable value keeps the low end.
                        NumberFormat nf = NumberFormat.getInstance();
                        newValue = nf.parse(param).doubleValue();
                        LOG.info("{}: Using DATALOGGER_IOC_INITIAL_VALUE {}", acronym, newValue);
                    } catch (ParseException ex) {
                        LOG.error("convertToUserUnits failed", ex);
                    }
                }
            }
        }

        return newValue;
    }

    /**
     * Overrides the parent class to encode command subfields that only have a min/max display range, and no value
     * descriptors (e.g. { 1,99,"%" } ). Without a converter the value is encoded as its low byte.
     *
     * @param newValue double value of the request value
     * @return resulting ByteCollection raw representation of the double
     */
    @Override
    protected ByteCollection encodeDoubleValue(double newValue) {
        ByteCollection newRaw = null;

        if (converter != null) {
            newRaw = super.encodeDoubleValue(newValue);
        } else {
            // Keeps only the low byte of the truncated integer. For example, 300.7 becomes 300 and
            // encodes as 0x2C, and -1 encodes as 0xFF.
            byte newValueByte = (byte) (((int) newValue) & 0xFF);
            newRaw = new ByteCollection();
            newRaw.append(newValueByte);
        }
        return newRaw;
    }

    /**
     * Delegates to the parent so equality and hashing match HmiSignal.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
