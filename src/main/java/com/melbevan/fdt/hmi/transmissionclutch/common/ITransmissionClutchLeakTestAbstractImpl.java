/*
 * Declares what a leak-test implementation must supply to its callers: module and application
 * lookup, a build-date validity check, measurement signals with their live-display settings and
 * per-signal converters, a signal provider, the session and comms service, busy and exit screens,
 * and registration of recording files. As an interface it fixes no call order and holds no state;
 * both lie with implementers.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common;

import com.melbevan.fdt.application.core.tools.framework.ModulesAndSystems;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;
import java.util.Map;

/**
 * @category Abstract Impl
 */
public interface ITransmissionClutchLeakTestAbstractImpl {

	/**
	 * Resolves a module from its module-loader alias number; the number-to-module mapping lies
	 * with the implementation.
	 */
	public Module getModule(final int moduleLoaderAliasNumber);

	public Application getApplication();

	public HmiComplexToolApplication getComplexToolApplication();
	
	public boolean isValidBuildDate();

	public List<MMSignal> getMeasurementSignals();

	public Map<SignalId, SignalLiveDisplayConfiguration> getSignalConfigMap();

	/**
	 * The wildcard type means callers cannot know the converted value type from this signature; it
	 * depends on the signal id given.
	 */
	public Converter<?> getConverter(String signalId);

	public SignalProvider getSignalProvider();

	/**
	 * One method serves both showing and hiding, selected by bShow; title and displayValue supply
	 * the screen's text.
	 */
	public void showBusyScreen(boolean bShow, String title, String displayValue);

	public void showExitPopup(String[] messages);

	public Session getSession();

	public Comms getCommsService();

	public int getSteamBufferSizeFromIniFile();

	public ModulesAndSystems getModulesAndSystems();

	public void setRecordingFilesList(String fileName);
}
