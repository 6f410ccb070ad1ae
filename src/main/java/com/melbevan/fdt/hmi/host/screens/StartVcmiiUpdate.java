/*
 * Shows the start-update popup modelessly and submits the user's result under
 * "StartVcmiiUpdateAction". SELECT gives 1, CONTINUE gives 3 and any other result gives 0. The
 * listener is attached before the popup opens, and the submission is skipped when the screen has
 * no listener.
 */
package com.melbevan.fdt.hmi.host.screens;

import com.melbevan.fdt.hmi.core.commands.ScreenOperationListener;
import com.melbevan.fdt.hmi.core.screens.swt.AbstractSwtScreen;
import com.melbevan.fdt.hmi.host.popups.StartVcmiiUpdatePopup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartVcmiiUpdate extends AbstractSwtScreen {

	private static final transient Logger LOG = LoggerFactory.getLogger(StartVcmiiUpdate.class);

	@Override
	public void openScreen() {
		LOG.info("show start VCM II update");
		final StartVcmiiUpdatePopup popup = new StartVcmiiUpdatePopup();
		popup.setListener(new StartVcmiiUpdatePopup.UserActionListener() {
			@Override
			public void onResult(final StartVcmiiUpdatePopup.Result result) {
				LOG.info("processing result");
				// The codes are not consecutive: 2 is never produced here, and any result other
				// than SELECT or CONTINUE keeps 0.
				int responseCode = 0;

				if (result == StartVcmiiUpdatePopup.Result.SELECT) {
					responseCode = 1;
				} else if (result == StartVcmiiUpdatePopup.Result.CONTINUE) {
					responseCode = 3;
				}
				ScreenOperationListener listener = getListener();
				if (listener != null) {
					LOG.info("Submitting results");
					listener.onSubmit(
							"StartVcmiiUpdateAction",
							responseCode
						);
				}
			}
		});
		popup.doModeless();
	}
}
