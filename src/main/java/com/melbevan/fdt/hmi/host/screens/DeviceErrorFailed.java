/*
 * Opens a modal DeviceNotConnectedPopUp built with the reason string "Errorfailed", then maps the
 * user's result to an integer and submits it under "DecideNotConnectedAction". It differs from
 * DeviceErrorTimeout only in that reason string. DeviceNotConnected instead calls the popup's
 * boolean constructor.
 */
package com.melbevan.fdt.hmi.host.screens;

import com.melbevan.fdt.hmi.core.commands.ScreenOperationListener;
import com.melbevan.fdt.hmi.core.screens.swt.AbstractSwtScreen;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceErrorFailed extends AbstractSwtScreen {

	private static final transient Logger LOG = LoggerFactory.getLogger(CommsLoss.class);

	@Override
	public void openScreen() {
		LOG.info("show comms loss");
		String reasonForFailure = "Errorfailed";
		final DeviceNotConnectedPopUp popup = new DeviceNotConnectedPopUp(reasonForFailure);
		popup.setListener(new DeviceNotConnectedPopUp.UserActionListener() {
			@Override
			public void onResult(final DeviceNotConnectedPopUp.Result result) {
				LOG.info("Processing Result");

				// Defaults to 1, the CANCEL code, for any result the switch does not list.
				int idAction = 1;

				switch(result){
				case RETRY: idAction = 0;
					break;
				case CANCEL: idAction = 1;
					break;
				case OPEN_DEVICE_EXPLORER: idAction = 2;
					break;
				}

				// With no listener attached, the mapped code is dropped after logging.
				ScreenOperationListener listener = getListener();
				if (listener != null) {
					LOG.info("Submitting results");
					listener.onSubmit(
							"DecideNotConnectedAction",
							idAction
						);
				}
			}
		});
		popup.doModal();
	}
}
