/*
 * Supplies trigger actions for a data-acquisition session. The action built here, when its trigger
 * fires, disarms that trigger and turns off auto-record and every trigger on the session. It then
 * starts a timed recording unless a VCMM upload is running, and may also request a manual
 * measurement capture. IOException and IllegalArgumentException from these steps are logged, not
 * propagated.
 */
package com.melbevan.fdt.application.datalogger.livedisplay;

import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.fdt.application.datalogger.helpers.DataloggerUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.datalogger.commands.CheckVcmmUploadInProgressCommand;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerAction;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataloggerTriggerActions {

	private static final Logger LOG = LoggerFactory.getLogger(DataloggerTriggerActions.class);

	/**
	 * Trigger action that disarms the trigger, disables all triggers and starts
	 * a recording.
	 *
	 * @param captureVcmm
	 *            whether a manual measurement capture is also requested
	 * @return the trigger action
	 */
	public static final TriggerAction startRecordingandDisableTriggers(boolean captureVcmm) {
		return new TriggerAction() {
			@Override
			public void onFired(Session s, Trigger t, TriggerEvent cause) {
				try {

					// Triggers stay off after this action; the command receivers' enableTriggers
					// turns auto-record and triggers back on and resets arming.
					t.setArmed(false);

					s.setAutoRecordOnTrigger(false);

					LOG.info("Disabling all triggers globally..");
					s.setTriggerEnabled(false);

					String filename = DataloggerUtil.getNextRecordingName();
					// Six seconds when no live-display configuration exists; otherwise playback
					// minus pre-trigger duration, so 30 and 10 give a 20-second recording.
					int durationInSec = 6;
					LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
					if (ldConfig != null) {
						durationInSec = ldConfig.getPlaybackDuration() - ldConfig.getPreTriggerDuration();
					}

					// Auto triggered recording not started when a VCMM
					// upload is in progress
					boolean isUploadInProgress = isVcmmUploadInProgress();
					if (!isUploadInProgress) {
						LOG.info(t + " fired starting recording '" + filename + "'");
						s.record(filename, null, new Time(durationInSec, TimeUnit.SECONDS));
					}
					// The capture request does not depend on the upload check, so it is sent even
					// when the recording was skipped.
					if (captureVcmm) {
						s.manualMeasurementCapture();
					}

					// After setArmed(false) above, this logs false unless the trigger was armed
					// again meanwhile.
					LOG.info("Trigger re-arm status :" + (t.isArmed() && !t.isTriggered()));

				} catch (IOException e) {
					LOG.error("IOException: ", e);
				} catch (IllegalArgumentException e) {
					LOG.error("IllegalArgumentException: ", e);
				}
			}

			private boolean isVcmmUploadInProgress() {
				return CommandHelper.getCommandInvoker().invoke(new CheckVcmmUploadInProgressCommand());
			}
		};
	}
}
