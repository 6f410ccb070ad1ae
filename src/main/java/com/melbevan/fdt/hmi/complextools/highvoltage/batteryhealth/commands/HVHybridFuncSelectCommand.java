/*
 * Wraps one selected option string as a command. execute hands it to the receiver's
 * executeHybridFuncSelect and returns null, since the result type is Void. Equality and hashing
 * rest on that string, and equals also needs the superclass's equals to agree.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.apache.commons.lang.builder.EqualsBuilder;

public class HVHybridFuncSelectCommand
		extends
		AbstractCommand<HVHybridFuncSelectCommandReceiver, Void, RuntimeException> {
	/**
	 * Read by execute, equals and hashCode, so a setter call changes both what is sent and how the
	 * command compares.
	 */
	private String hybridFuncOptionSelected;

	public HVHybridFuncSelectCommand(String hybridFuncOptionSelected) {
		this.hybridFuncOptionSelected = hybridFuncOptionSelected;
	}

	@Override
	public Void execute(HVHybridFuncSelectCommandReceiver hvHybridFuncSelectCommandReceiver) {
		hvHybridFuncSelectCommandReceiver.executeHybridFuncSelect(hybridFuncOptionSelected);
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// For a null option the hash is 31 + 0 = 31; for "A" it is 31 + 65 = 96.
		final int prime = 31;
		// Uses the string's own hash, so any option, including null, can be hashed.
		return prime + ((hybridFuncOptionSelected == null) ? 0 : hybridFuncOptionSelected.hashCode());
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
		// Comparing exact classes keeps a subclass instance from ever equaling this class.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		final HVHybridFuncSelectCommand comp = (HVHybridFuncSelectCommand) obj;

		return new EqualsBuilder().appendSuper(super.equals(comp))
				.append(this.hybridFuncOptionSelected, comp.hybridFuncOptionSelected).isEquals();
	}

	/**
	 * @return the hybridFuncOptionSelected
	 */
	public String getHybridFuncOptionSelected() {
		return hybridFuncOptionSelected;
	}

	/**
	 * @param hybridFuncOptionSelected
	 *            the hybridFuncOptionSelected to set
	 */
	public void setHybridFuncOptionSelected(String hybridFuncOptionSelected) {
		this.hybridFuncOptionSelected = hybridFuncOptionSelected;
	}	
}
