/*
 * Declares the receiver told when an application's resource exclusivity changes.
 */
package com.melbevan.fdt.hmi.core.commands;

import com.melbevan.otx.services.application.model.Application;

public interface ResourceBatonStateUpdateCommandReceiver {

	void updateResourceExclusiveState(Application application, boolean isResourceExclusive);
}
