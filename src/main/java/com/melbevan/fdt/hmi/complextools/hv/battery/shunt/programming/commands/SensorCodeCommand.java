package com.melbevan.fdt.hmi.complextools.hv.battery.shunt.programming.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * The SensorCodeCommand implements the Command pattern. This is a concrete
 * Command class.
 * 
 */
public class SensorCodeCommand extends
        AbstractCommand<SensorCodeCommandReceiver, Void, RuntimeException> {

    /** The value to set for the shunt Current Sensor Code */
    private String shuntCurrentSensorCode;

    /**
     * Create the Command with the target value for the new Shunt current Sensor
     * Code (a string).
     * 
     * @param shuntCurrentSensorCode
     */
    public SensorCodeCommand(String shuntCurrentSensorCode) {
        // Stored as given with no check here.
        this.shuntCurrentSensorCode = shuntCurrentSensorCode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.melbevan.otx.command.AbstractCommand#execute(com.melbevan.otx.command.CommandReceiver
     * )
     */
    @Override
    public Void execute(SensorCodeCommandReceiver sensorCodeCommandReceiver) {
        // Hands the stored code string unchanged to the receiver. The return type is Void, so null
        // is the only possible result.
        sensorCodeCommandReceiver.execute(shuntCurrentSensorCode);
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.melbevan.otx.command.AbstractCommand#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the string's own hash, so any code, including null, can be hashed.
        result = prime * result
                + (shuntCurrentSensorCode == null ? 0 : shuntCurrentSensorCode.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.melbevan.otx.command.AbstractCommand#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SensorCodeCommand comp = (SensorCodeCommand) obj;
        
        // Compares the strings, not the parsed numbers, so "042" and "42" are unequal.
        return new EqualsBuilder().appendSuper(super.equals(comp))
            .append(shuntCurrentSensorCode, comp.shuntCurrentSensorCode).isEquals();
    }

    /** Return the String of the new shunt current sensor code as a String */
    public String getShuntCurrentSensorCodeArgument() {
        return shuntCurrentSensorCode;
    }

    /** Sets the String of the new shunt current sensor code as a String */
    public void setShuntCurrentSensorCodeArgument(
            String shuntCurrentSensorCode) {
        // Changing the code changes hashCode and equals.
        this.shuntCurrentSensorCode = shuntCurrentSensorCode;
    }
}
