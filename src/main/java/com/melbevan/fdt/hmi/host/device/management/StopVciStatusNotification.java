/*
 * Command that, when executed against a VciStatusNotificationControl, stops notification and
 * returns null, as its result type is Void.
 */
package com.melbevan.fdt.hmi.host.device.management;

import com.melbevan.fdt.hmi.core.commands.VciStatusNotificationControl;
import com.melbevan.fdt.hmi.core.commands.VciStatusNotificationListener;

public class StopVciStatusNotification extends BaseVciStatusNotification {

	public StopVciStatusNotification(
			VciStatusNotificationListener listener) {
		super(listener);
	}


	@Override
	public Void execute(VciStatusNotificationControl contextObject) {
		contextObject.stopNotification();
		return null;
	}

}
