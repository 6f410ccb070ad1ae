/*
 * Opens the device-selection popup modally. When it closes, the screen forwards the chosen device
 * and instance names as value changes, then submits whether it is OK to connect. The popup is held
 * as a DialogPopup and cast to SelectDeviceScreen to register the SelectDeviceScreenListener
 * callback.
 */
package com.melbevan.fdt.hmi.host.screens;

import com.melbevan.fdt.hmi.core.commands.ScreenOperationListener;
import com.melbevan.fdt.hmi.core.screens.swt.AbstractSwtScreen;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.SelectVcmiiDevicePopup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectDevice extends AbstractSwtScreen {

	private static final transient Logger LOG = LoggerFactory.getLogger(SelectDevice.class);

	@Override
	public void openScreen() {
		LOG.info("show select device");
		final DialogPopup popup = new SelectVcmiiDevicePopup();
		((SelectDeviceScreen) popup).setListener(new SelectDeviceScreenListener() {

			@Override
			public void onClose(boolean okToConnect, String deviceName, String instanceName ) {
				LOG.info("ON CLOSE ! " + okToConnect);
				// Both names are sent before the submit, so the listener already has them when
				// OkToConnect arrives.
				ScreenOperationListener listener = getListener();
				if (listener != null) {
					LOG.info("Alerting listeners");
					listener.onValueChange("SelectedDeviceName", deviceName);
					listener.onValueChange("SelectedInstanceName", instanceName);
					listener.onSubmit("OkToConnect", okToConnect);
				}
			}
		});
		popup.doModal();

	}
}
