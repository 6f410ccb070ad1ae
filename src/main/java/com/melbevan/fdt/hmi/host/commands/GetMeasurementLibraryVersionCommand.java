/*
 * Holds no state; executing it returns the receiver's measurement library version string directly,
 * with nothing added or changed.
 */
package com.melbevan.fdt.hmi.host.commands;

import com.melbevan.otx.command.AbstractCommand;

public class GetMeasurementLibraryVersionCommand extends AbstractCommand<GetMeasurementLibraryVersionCommandReceiver, String, Exception> {

	@Override
	public String execute(GetMeasurementLibraryVersionCommandReceiver receiver) throws Exception {
		return receiver.getMeasurementLibraryVersion();
	}

}
