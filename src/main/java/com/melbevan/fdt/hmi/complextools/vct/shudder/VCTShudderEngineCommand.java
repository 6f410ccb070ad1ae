/*
 * Calls startEngine on the given VCTShudderEngineCommandReceiver when executed and yields no
 * result; VCTShudderApplicationView.startEngine dispatches it asynchronously.
 */
package com.melbevan.fdt.hmi.complextools.vct.shudder;

import com.melbevan.otx.command.AbstractCommand;

/**
 * The start engine command.
 */
public class VCTShudderEngineCommand
        extends AbstractCommand<VCTShudderEngineCommandReceiver, Void, RuntimeException> {

	/*
	 * (non-Javadoc)
	 *
	 * @see com.melbevan.otx.command.AbstractCommand#execute(java.lang.Object)
	 */
	@Override
	public Void execute(VCTShudderEngineCommandReceiver receiver) throws RuntimeException {
		receiver.startEngine();
		return null;
	}
}
