/*
 * Carries one argument string as a command. execute passes it to the receiver's updateChecksum and
 * returns null for the Void result. Equality needs the same class, an equal string and agreement
 * from the superclass's equals.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.apache.commons.lang.builder.EqualsBuilder;

public class HVUpdateChecksumCommand extends
		AbstractCommand<HVUpdateChecksumCommandReceiver, Void, RuntimeException> {

	/**
	 * Shared by execute, equals and hashCode, so setArrayArguments changes all three.
	 */
	private String arrayArguments;	

	public HVUpdateChecksumCommand(String argument) {		
		this.arrayArguments = argument;		
	}

	@Override
	public Void execute(
			HVUpdateChecksumCommandReceiver updateChecksumCommandReceiver) {

		updateChecksumCommandReceiver.updateChecksum(arrayArguments);
		
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Starting from 1 gives 31 * 1 + hash, so a null argument hashes to 31 and "A" hashes to
		// 96.
		int result = 1;
		// Uses the string's own hash, so any argument, including null, can be hashed.
		result = (prime * result) + ((arrayArguments == null) ? 0 : arrayArguments.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, so a subclass instance never equals this one.
		if (getClass() != obj.getClass()) {
			return false;
		}

		final HVUpdateChecksumCommand comp = (HVUpdateChecksumCommand) obj;

		return new EqualsBuilder().appendSuper(super.equals(comp))
				.append(this.arrayArguments, comp.arrayArguments).isEquals();
	}	

	/**
	 * @return the array arguments
	 */
	public String getArrayArguments() {
		return this.arrayArguments;
	}

	/**
	 * @param arrayArguments
	 *            the arrayArguments to set
	 */
	public void setArrayArguments(String arrayArguments) {
		this.arrayArguments = arrayArguments;
	}
}
