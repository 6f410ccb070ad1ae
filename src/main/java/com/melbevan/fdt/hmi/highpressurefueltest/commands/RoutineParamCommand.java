/*
 * Wraps an override-arguments string and delivers it to a receiver's executeHPFT when executed.
 * The string can be replaced through its setter. Because equals and hashCode are both derived from
 * it, changing it after the command has been placed in a hash-based collection changes its hash
 * and leaves it stored under the old one.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.apache.commons.lang.builder.EqualsBuilder;

public class RoutineParamCommand extends AbstractCommand<RoutineParamCommandReceiver, Void, RuntimeException> {

    private String routineParamOverrideArguments;

    public RoutineParamCommand(String routineParamOverrideArguments) {
        this.routineParamOverrideArguments = routineParamOverrideArguments;
    }

    @Override
    public Void execute(RoutineParamCommandReceiver routineParamCommandReceiver) {

        // The receiver gets the string as currently set, which differs from the constructor value
        // if the setter has run since.
        routineParamCommandReceiver.executeHPFT(routineParamOverrideArguments);

        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the string's own hash, so any argument, including null, can be hashed.
        result = prime * result
                + (routineParamOverrideArguments == null ? 0 : routineParamOverrideArguments.hashCode());
        // For a null argument the result is 31 * 1 + 0 = 31.
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // An exact class match is required, so an instance of a subclass is never equal to an
        // instance of this class.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final RoutineParamCommand comp = (RoutineParamCommand)obj;
        // Equality compares the raw strings, so "7" and "07" are unequal.
        return new EqualsBuilder().appendSuper(super.equals(comp))
                                  .append(routineParamOverrideArguments, comp.routineParamOverrideArguments)
                                  .isEquals();
    }

    public String getRoutineParamOverrideArguments() {
        return routineParamOverrideArguments;
    }

    public void setRoutineParamOverrideArguments(String routineParamOverrideArguments) {
        this.routineParamOverrideArguments = routineParamOverrideArguments;
    }

}
