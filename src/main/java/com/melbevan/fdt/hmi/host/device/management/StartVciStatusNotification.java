/*
 * Command that, when executed against a VciStatusNotificationControl, starts notification with the
 * listener given to its constructor and returns null, as its result type is Void.
 */
package com.melbevan.fdt.hmi.host.device.management;

import com.melbevan.fdt.hmi.core.commands.VciStatusNotificationControl;
import com.melbevan.fdt.hmi.core.commands.VciStatusNotificationListener;

public class StartVciStatusNotification extends BaseVciStatusNotification {

	public StartVciStatusNotification(
			VciStatusNotificationListener listener) {
		super(listener);

	}

	@Override
	public Void execute(VciStatusNotificationControl contextObject) {
		contextObject.startNotification(getListener());
		return null;
	}

}
