/*
 * Tells its receiver whether an application now holds its resource exclusively, passing the
 * application and flag captured at construction; the command returns null.
 */
package com.melbevan.fdt.hmi.core.commands;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.model.Application;

public class ResourceBatonStateUpdateCommand extends
		AbstractCommand<ResourceBatonStateUpdateCommandReceiver, Void, RuntimeException> {

	/**
	 * These defaults are always replaced by the constructor values, a null application included.
	 */
	private boolean isResourceExclusive = false;
	private Application application = null;

	public ResourceBatonStateUpdateCommand(Application application, boolean isResourceExclusive) {
		this.application = application;
		this.isResourceExclusive = isResourceExclusive;
	}

	/**
	 * @see com.melbevan.otx.command.AbstractCommand#execute(java.lang.Object)
	 */
	@Override
	public Void execute(final ResourceBatonStateUpdateCommandReceiver receiver)
	{
		receiver.updateResourceExclusiveState(application, isResourceExclusive);
		return null;
	}

}
