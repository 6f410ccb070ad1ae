/*
 * Shows a modal comms-loss popup and turns the user's choice into an integer action code, which it
 * submits to the screen's operation listener under the key "CommsLossAction". The popup reports
 * its result through an anonymous listener, which maps RETRY to 0, CANCEL to 1 and SELECT to 2.
 */
package com.melbevan.fdt.hmi.host.screens;

import com.melbevan.fdt.hmi.core.commands.ScreenOperationListener;
import com.melbevan.fdt.hmi.core.screens.swt.AbstractSwtScreen;
import com.melbevan.fdt.hmi.host.popups.CommsLossPopup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommsLoss extends AbstractSwtScreen {

	private static final transient Logger LOG = LoggerFactory.getLogger(CommsLoss.class);

	@Override
	public void openScreen() {
		LOG.info("show comms loss");
		final CommsLossPopup popup = new CommsLossPopup();
		popup.setListener(new CommsLossPopup.UserActionListener() {
			@Override
			public void onResult(final CommsLossPopup.Result result) {
				LOG.info("Processing Result");

				// Starts at 1, the same code as CANCEL, so a result that matches none of the cases
				// submits 1.
				int idAction = 1;
				switch(result){
				case RETRY: idAction = 0;
					break;
				case CANCEL: idAction = 1;
					break;
				case SELECT: idAction = 2;
					break;
				}

				// Without an attached listener the choice is only logged and nothing is submitted.
				ScreenOperationListener listener = getListener();
				if (listener != null) {
					// alert the listener that the user made a choice
					LOG.info("Submitting results");
					listener.onSubmit(
							"CommsLossAction",
							idAction
						);
				}
			}
		});
		// The listener is set before the popup opens so the callback is in place when a result
		// comes back.
		popup.doModal();

	}
}
