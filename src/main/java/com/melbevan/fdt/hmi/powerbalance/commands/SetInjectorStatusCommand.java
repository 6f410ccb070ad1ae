/*
 * A value-style command carrying an injector ID and an on/off state. When executed, it passes both
 * to the ManualInjectorCommandReceiver, and two commands are equal when both fields match.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

public class SetInjectorStatusCommand extends AbstractCommand <ManualInjectorCommandReceiver, Void, RuntimeException> {

	private int injectorID;
	private boolean bState;
	
	public SetInjectorStatusCommand(int injectorID, boolean bState) {
		super();
		this.injectorID = injectorID;
		this.bState = bState;
	}
	
	public final boolean isbState() {
		return bState;
	}

	public final void setbState(boolean bState) {
		this.bState = bState;
	}

	public final  int getInjectorID() {
		return injectorID;
	}

	public final void setInjectorID(int injectorID) {
		this.injectorID = injectorID;
	}

	@Override
	public int hashCode() {
		// With prime 1 the hash is 1 + ID + (state ? 1 : 0). For example, (3, true) gives 5, the
		// same as (4, false), which is still consistent with equals.
		final int prime = 1;
		int result = 1;
		result = prime * result + getInjectorID();
		result = result + (isbState() ? 1 : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact class, so a subclass instance is never equal to this one.
		if (getClass() != obj.getClass()) {
			return false;
		}
		SetInjectorStatusCommand other = (SetInjectorStatusCommand) obj;
		if (getInjectorID() != other.getInjectorID()) {
			return false;
		}
		if (isbState() != other.isbState()) {
			return false;
		}
		return true;
	}

	public String getLoggingDetails() {		
		// Produces text such as "3, true".
		return getInjectorID() + ", " + isbState();
	}

	@Override
	public Void execute(ManualInjectorCommandReceiver receiver) {
		receiver.setInjectorStatus(injectorID, bState);
		return null;
	}

	
}
