/*
 * Loads a fixed set of ten signal ids for one module at construction and serves them by key. Each
 * returned signal is indexed under a SignalId rebuilt from its own fields, so a getter finds a
 * signal only when that rebuilt key equals its static id, and otherwise gets null. The PVT signal
 * comes from PvtOperations instead.
 */
package com.melbevan.fdt.hmi.tools.signalprovider;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.services.deviceselection.vcmm.PvtOperations;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignalProviderImpl  implements SignalProvider {
	
	/**
	 * Static and shared by every instance; the same objects are requested in the constructor and
	 * used as lookup keys by the getters.
	 */
	private static SignalId flpSignal           = new SignalId(2016, SignalDefinition.FLP, "FLP",               0, 15);
	private static SignalId frpGaugeSignal      = new SignalId(2016, SignalDefinition.FRP_GAUGE, "FRP_GAUGE",   0,  7);
	private static SignalId frpSignal           = new SignalId(2016, SignalDefinition.FRP, "FRP",               0, 15);
	private static SignalId rpmSignal           = new SignalId(2016, SignalDefinition.RPM, "RPM",               0, 15);
	private static SignalId frpPressSignal      = new SignalId(2016, SignalDefinition.FRP_PRESS, "FRP_PRESS",   0, 15);
	/**
	 * Same identifier as frpPressSignal but the upper bits, 16–31 against 0–15.
	 */
	private static SignalId frpTimeSignal       = new SignalId(2016, SignalDefinition.FRP_TIME, "FRP_TIME",     16, 31);
	/**
	 * A single-bit range, bit 26 only.
	 */
	private static SignalId ignSwSignal         = new SignalId(2016, SignalDefinition.IGN_SW, "IGN_SW",         26, 26);
	private static SignalId vpwrSignal          = new SignalId(2016, SignalDefinition.VPWR, "VPWR",             0, 15);
	private static SignalId fpSignal            = new SignalId(2016, SignalDefinition.FP, "FP",                 0, 15);
    private static SignalId injectorOnSignal    = new SignalId(2016, SignalDefinition.INJ4_F, "INJECTOR_ON",   0,  7);	
	/**
	 * Filled once in the constructor; empty if Common returns no matching signals.
	 */
	private Map<SignalId, Signal> signals = new HashMap<SignalId, Signal>();
	private PvtOperations pvtOperations;

	public SignalProviderImpl(Module module, Application application, PvtOperations pvtOperations) {
		List<SignalId> selectedSignals = new ArrayList<SignalId>();
		selectedSignals.add(frpSignal);
		selectedSignals.add(rpmSignal);
		selectedSignals.add(ignSwSignal);
		selectedSignals.add(fpSignal);
		selectedSignals.add(injectorOnSignal);
		selectedSignals.add(flpSignal);
		selectedSignals.add(frpGaugeSignal);
		selectedSignals.add(frpPressSignal);
		selectedSignals.add(frpTimeSignal);
		selectedSignals.add(vpwrSignal);
		
		// Only signals Common finds in this module come back, so a requested id with no match
		// leaves its getter returning null.
		List<Signal> signalList = Common.getSelectedModuleSignals(module, application, selectedSignals);
		for (Signal signal : signalList) {
			// Key fields come from the returned signal, in the order node address, name, id, lsb,
			// msb, unlike the static ids. A later signal with an equal key replaces the earlier
			// one in the map.
			SignalId signalId = new SignalId(signal.getNodeAddress(), signal.getName(), signal.getSignalId(), signal.getLsb(), signal.getMsb());
			signals.put(signalId, signal);
		}
		
		this.pvtOperations = pvtOperations;
	}

	

	/**
	 * These getters cover signals this provider never loads and return null unconditionally.
	 */
	@Override
	public Signal getLineDsdSignal() {
		return null;
	}

	@Override
	public Signal getSparkAdvSignal() {
		return null;
	}

	@Override
	public Signal getRpmDsdSignal() {
		return null;
	}

	@Override
	public Signal getSSAAmpSignal() {
		return null;
	}

	@Override
	public Signal getSSBAmpSignal() {
		return null;
	}

	@Override
	public Signal getSSCAmpSignal() {
		return null;
	}

	@Override
	public Signal getSSDAmpSignal() {
		return null;
	}

	@Override
	public Signal getSSEAmpSignal() {
		return null;
	}

	@Override
	public Signal getSSFAmpSignal() {
		return null;
	}

	@Override
	public Signal getTRCorrectedSignal() {
		return null;
	}

	@Override
	public Signal getTFTSignal() {
		return null;
	}

	@Override
	public Signal getFlpSignal() {
		return signals.get(flpSignal);
	}

	@Override
	public Signal getFrpSignal() {
		return signals.get(frpSignal);
	}

	@Override
	public Signal getRpmSignal() {
		return signals.get(rpmSignal);
	}

	@Override
	public Signal getIgnSwSignal() {
		return signals.get(ignSwSignal);
	}

	@Override
	public Signal getFpSignal() {
		return signals.get(fpSignal);
	}

	@Override
	public Signal getVpwrSignal() {
		return signals.get(vpwrSignal);
	}

	@Override
	public MMSignal getPvtSignal() {
		// Not cached: each call asks PvtOperations again.
		return pvtOperations.getPvtMeasurementSignal();
	}

	@Override
	public Signal getFrpPressSignal() {
		return signals.get(frpPressSignal);
	}

	@Override
	public Signal getFrpTimeSignal() {
		return signals.get(frpTimeSignal);
	}

	@Override
	public Signal getInjectorSignal() {
		return signals.get(injectorOnSignal);
	}

	@Override
	public Signal getFrpGaugeSignal() {
		return signals.get(frpGaugeSignal);
	}

	@Override
	public Map<SignalId, Signal> getSignals() {
		// Returns the live map itself, so changes by a caller show up in every getter.
		return signals;
	}
}
