/*
 * Stateless command that asks the receiver to show the security window popup and returns null, as
 * Void requires.
 */
package com.melbevan.fdt.hmi.host.commands;

import com.melbevan.otx.command.AbstractCommand;

public class SecurityWindowPopupCommand extends AbstractCommand<SecurityWindowPopupCommandReceiver, Void, Exception> {

	@Override
	public Void execute(SecurityWindowPopupCommandReceiver receiver) throws Exception {
		receiver.showSecurityWindowPopup();
		return null;
	}

}
