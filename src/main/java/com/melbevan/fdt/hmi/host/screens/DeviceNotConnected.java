/*
 * Opens a modal DeviceNotConnectedPopUp and forwards the user's choice as an integer under
 * "DecideNotConnectedAction", with RETRY as 0, CANCEL as 1 and OPEN_DEVICE_EXPLORER as 2. It uses
 * the same popup and key as the device error screens.
 */
package com.melbevan.fdt.hmi.host.screens;

import com.melbevan.fdt.hmi.core.commands.ScreenOperationListener;
import com.melbevan.fdt.hmi.core.screens.swt.AbstractSwtScreen;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceNotConnected extends AbstractSwtScreen {

	private static final transient Logger LOG = LoggerFactory.getLogger(CommsLoss.class);

	@Override
	public void openScreen() {
		LOG.info("show comms loss");
		// Passing true selects the popup's boolean constructor, rather than the reason-string
		// constructor that the device error screens use.
		final DeviceNotConnectedPopUp popup = new DeviceNotConnectedPopUp(true);
		popup.setListener(new DeviceNotConnectedPopUp.UserActionListener() {
			@Override
			public void onResult(final DeviceNotConnectedPopUp.Result result) {
				LOG.info("Processing Result");

				// A result outside the three cases keeps the CANCEL code 1.
				int idAction = 1;

				switch(result){
				case RETRY: idAction = 0;
					break;
				case CANCEL: idAction = 1;
					break;
				case OPEN_DEVICE_EXPLORER: idAction = 2;
					break;
				}

				// The code is sent only when a listener is attached.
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
