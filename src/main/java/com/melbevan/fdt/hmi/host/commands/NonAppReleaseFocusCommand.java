/*
 * Stateless command whose execution calls the receiver's startService and returns null, since Void
 * has no value.
 */
package com.melbevan.fdt.hmi.host.commands;

import com.melbevan.otx.command.AbstractCommand;

public class NonAppReleaseFocusCommand extends AbstractCommand<NonAppReleaseFocusCommandReceiver, Void, Exception> {

	@Override
	public Void execute(NonAppReleaseFocusCommandReceiver receiver) throws Exception {
		receiver.startService();
		return null;
	}

}
