/*
 * Holds one mutable argument string and forwards it unchanged when executed. The string, set by
 * the constructor or the setter, is the command's only own state. It is the only field that
 * equality and hashing read, besides the superclass's equals.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * When executed, passes the argument string to
 * RegenerateChecksumCommandReceiver.regenerateChecksum and returns null.
 */
public class RegenerateChecksumCommand extends AbstractCommand<RegenerateChecksumCommandReceiver, Void, RuntimeException> {

    /**
     * May be null: neither the constructor nor the setter checks it.
     */
    private String arrayArguments;

    public RegenerateChecksumCommand(String arguments) {
        this.arrayArguments = arguments;
    }

    @Override
    public Void execute(RegenerateChecksumCommandReceiver receiver) {
        // The field is read at execution time, so a setArrayArguments call made before execute
        // changes what the receiver gets.
        receiver.regenerateChecksum(arrayArguments);
        return null;
    }

    /**
     * Uses the string's own hash, so any arrayArguments, including null, can be hashed.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With null arguments the result is 31 * 1 + 0 = 31.
        result = prime * result + (arrayArguments == null ? 0 : arrayArguments.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Needs an exact class match, so an instance of a subclass never equals an instance of
        // this class.
        if (getClass() != obj.getClass())
            return false;
        RegenerateChecksumCommand otherEventResponse = (RegenerateChecksumCommand) obj;
        // Both the superclass's equals and the argument strings must agree; EqualsBuilder treats
        // two null strings as equal.
        return new EqualsBuilder()
                .appendSuper(super.equals(otherEventResponse))
                .append(arrayArguments, otherEventResponse.arrayArguments)
                .isEquals();
    }

    public String getArrayArguments() {
        return arrayArguments;
    }

    public void setArrayArguments(String arrayArguments) {
        this.arrayArguments = arrayArguments;
    }
}
