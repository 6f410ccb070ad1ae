package com.melbevan.fdt.application.cfr;

import com.melbevan.fdt.hmi.datalogger.SendDataToCfrSingleton;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureSettings;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Helper holding commands, signals and capture settings for the remote CFR implementation.
 * 
 */
public class CFRRdImplHelper2 {
	private static final Logger LOG = LoggerFactory.getLogger(CFRRdImplHelper.class);

	private CFRRdImpl cfrRdImpl = null;
	private List<Command> validatedCommands = new ArrayList<Command>();
	private List<Signal> validatedSignals = new ArrayList<Signal>();
	private List<MultiSignal> multiSignals = new ArrayList<MultiSignal>();
	private CFRCaptureSettings captureSetting = null;
	private boolean remoteMode = false;
	private UnitConverterRunnableRd converterRunnable;

	public CFRRdImplHelper2(CFRRdImpl cfrRdImpl) {
		this.cfrRdImpl = cfrRdImpl;
	}

	/**
	 * Gets all commands within App that are validated and ready to be executed
	 *
	 * @return List
	 */
	public List<Command> getValidatedCommands() {
		return validatedCommands;
	}

	/**
	 * Sets all commands within App that are validated and ready to be executed
	 *
	 */
	public void setValidatedCommands(final List<Command> validatedCommands) {
		// The setters keep the caller's list itself, so later changes made through that reference
		// show up here.
		this.validatedCommands = validatedCommands;
	}

	/**
	 * Gets validated Signals.
	 * 
	 * @return List.
	 */
	public List<Signal> getValidatedSignals() {
		return validatedSignals;
	}

	/**
	 * Sets Validated Signals.
	 * 
	 * @param validatedSignals validated signals
	 */
	public void setValidatedSignals(List<Signal> validatedSignals) {
		this.validatedSignals = validatedSignals;
	}

	public void addMutiSignal(MultiSignal multiSignal) {
		multiSignals.add(multiSignal);
	}

	/**
	 * sets CFR captured settings.
	 * 
	 * @param capSet CFR capture settings
	 */
	public void setCaptureSettings(CFRCaptureSettings capSet) {
		this.captureSetting = capSet;
	}

	/**
	 * gets CFR captured settings.
	 * 
	 * @return CFRCaptureSettings
	 */
	public CFRCaptureSettings getCaptureSetting() {
		return captureSetting;
	}

	/**
	 * Appends one line "TIMES,<pre>,<post>,60\n" in pieces, and only when capture settings are
	 * set. Post is the total duration minus the pre-trigger, which is truncated to int. For
	 * example, duration 30 and pre-trigger 10.7 give "TIMES,10,20,60".
	 */
	protected void writeCaptureSettings(List<String> configString) {
		if (captureSetting != null) {
			configString.add("TIMES,");
			configString.add(Integer.toString((int) captureSetting.getPreTriggerDuration()));
			configString.add(",");
			configString.add(Integer.toString(
					captureSetting.getDuration().getDuration() - (int) captureSetting.getPreTriggerDuration()));
			configString.add(",");
			configString.add("60");
			configString.add("\n");
		}
	}

	public boolean isCfrRemote() {
		return remoteMode;
	}

	protected void setRemoteMode(boolean userChoice) {
		this.remoteMode = userChoice;
	}

	/**
	 * The runnable is created on the first call and reused for every later call.
	 */
	public void startConverterThread() {
		if (converterRunnable == null) {
			converterRunnable = new UnitConverterRunnableRd(cfrRdImpl);
		}
		converterRunnable.execute();
	}

	/**
	 * All running tools are stopped first, then a fixed 2.5 s pause comes before the upload app is
	 * launched. An interrupt during the pause is only logged, and the launch still goes ahead. The
	 * launch is skipped if the singleton is null.
	 */
	protected void runToolboxCFRUploadApplication() {
		cfrRdImpl.getComplexToolApplication().stopAll();
		// Wait before launching the CFR upload application.
		try {
			Thread.sleep(2500);
		} catch (InterruptedException e) {
			LOG.error(e.getMessage(), e);
		}
		SendDataToCfrSingleton cfrLaunchObj = SendDataToCfrSingleton.getInstance();
		if (cfrLaunchObj != null) {
			cfrLaunchObj.startCFRUploadApp();
		}
	}
}
