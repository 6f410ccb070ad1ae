/*
 * Builds the set of transmission module signals that a clutch leak test reads and serves them by
 * fixed signal ids. The constructor first calls createSignals to rebuild the static ids for the
 * given node. It adds spark advance only when the test impl asks for it, then resolves each id
 * through getSelectedModuleSignals. Every returned signal is stored in a map under a key rebuilt
 * from its own fields, and the getters look up that map with the static ids. The PVT signal is the
 * one exception: it comes from the PvtOperations passed in.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.fdt.services.deviceselection.vcmm.PvtOperations;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransmissionClutchLeakTest10r60SignalProviderImpl implements
		SignalProvider {

	/**
	 * The Module Signals.
	 */

	private Map<SignalId, Signal> signals = new HashMap<SignalId, Signal>();
	/**
	 * These ids are static, so each construction or createSignals call replaces them for every
	 * instance; the getters use whichever ids were set last.
	 */
	private static SignalId rpmSignal;
	private static SignalId lineDsdSignal;
	private static SignalId sparkAdvSignal;
	private static SignalId rpmDsdSignal;
	private static SignalId ssaAmpSignal;
	private static SignalId ssbAmpSignal;
	private static SignalId sscAmpSignal;
	private static SignalId ssdAmpSignal;
	private static SignalId sseAmpSignal;
	private static SignalId ssfAmpSignal;
	private static SignalId trCorrectedSignal;
	private static SignalId tftSignal;
	/**
	 * Node address used only for RPM_DSD, which is read from this node rather than from the module
	 * node passed to createSignals.
	 */
	private static final int PCM_NODE = 0x7e0;
	
	private PvtOperations pvtOperations;
	private TransmissionClutchTest10r60Impl impl;

	public TransmissionClutchLeakTest10r60SignalProviderImpl(TransmissionClutchTest10r60Impl impl, Integer moduleNodeAdress,
			Application application, PvtOperations pvtOperations) {

		List<Signal> signalList = new ArrayList<>();
		List<SignalId> selectedSignals = new ArrayList<>();

		this.impl = impl;

		// Must run before the ids are added below; otherwise the list would hold the ids of an
		// earlier call, or null on the first one.
		createSignals(moduleNodeAdress);
		selectedSignals.add(rpmSignal);
		selectedSignals.add(lineDsdSignal);
		selectedSignals.add(rpmDsdSignal);
		selectedSignals.add(ssaAmpSignal);
		selectedSignals.add(ssbAmpSignal);
		selectedSignals.add(sscAmpSignal);
		selectedSignals.add(ssdAmpSignal);
		selectedSignals.add(sseAmpSignal);
		selectedSignals.add(ssfAmpSignal);
		selectedSignals.add(trCorrectedSignal);
		selectedSignals.add(tftSignal);

		if (impl.getIsRanger() && "VLRD".equalsIgnoreCase(impl.getVehicleLine()) && impl.getVehicleLineForSpark()) {
            selectedSignals.add(sparkAdvSignal);
		}
		// Spark advance is requested only when the test impl reports that the vehicle line uses
		// it; otherwise getSparkAdvSignal finds no entry and returns null.
		if (impl.getVehicleLineForSpark()) {
            selectedSignals.add(sparkAdvSignal);
        }

		signalList.addAll(getSelectedModuleSignals(application,
				selectedSignals));

		// Keys are rebuilt from each found signal's node, name, id and bit range so that lookups
		// with the static ids from createSignals can find them; an id that matched no signal
		// leaves no entry, and its getter returns null.
		for (Signal signal : signalList) {
			SignalId signalId = new SignalId(signal.getNodeAddress(),
					signal.getName(), signal.getSignalId(), signal.getLsb(),
					signal.getMsb());
			signals.put(signalId, signal);

		}

		this.pvtOperations = pvtOperations;
	}

	public Signal getLineDsdSignal() {
		return signals.get(lineDsdSignal);
	}

	public Signal getSparkAdvSignal() {
		return signals.get(sparkAdvSignal);
	}

	public Signal getRpmDsdSignal() {
		return signals.get(rpmDsdSignal);
	}

	@Override
	public Signal getSSAAmpSignal() {
		return signals.get(ssaAmpSignal);
	}

	@Override
	public Signal getSSBAmpSignal() {
		return signals.get(ssbAmpSignal);
	}

	@Override
	public Signal getSSCAmpSignal() {
		return signals.get(sscAmpSignal);
	}

	@Override
	public Signal getSSDAmpSignal() {
		return signals.get(ssdAmpSignal);
	}

	@Override
	public Signal getSSEAmpSignal() {
		return signals.get(sseAmpSignal);
	}

	@Override
	public Signal getSSFAmpSignal() {
		return signals.get(ssfAmpSignal);
	}

	public Signal getTRCorrectedSignal() {
		return signals.get(trCorrectedSignal);
	}

	public Signal getTFTSignal() {
		return signals.get(tftSignal);
	}

	/**
	 * Returns null, as do the other null-returning getters below: this provider defines no id for
	 * these signals.
	 */
	public Signal getFlpSignal() {
		return null;
	}

	public Signal getFrpSignal() {
		return null;
	}

	public Signal getRpmSignal() {
		return signals.get(rpmSignal);
	}

	public Signal getIgnSwSignal() {
		return null;
	}

	public Signal getFpSignal() {
		return null;

	}

	public Signal getVpwrSignal() {
		return null;

	}

	public Signal getFrpPressSignal() {
		return null;
	}

	public Signal getFrpTimeSignal() {
		return null;
	}

	public Signal getInjectorSignal() {
		return null;
	}

	public Signal getFrpGaugeSignal() {
		return null;
	}

	@Override
	public MMSignal getPvtSignal() {
		// The PVT measurement signal is provided by pvtOperations.
		return pvtOperations.getPvtMeasurementSignal();
	}

	@Override
	public Map<SignalId, Signal> getSignals() {
		// Returns the live map rather than a copy, so changes made by callers are seen by the
		// getters.
		return signals;
	}

	/**
	 * Each id takes a node address, a data identifier, a name and an lsb to msb bit range of 0 to
	 * 15, or 0 to 7 for TR_CORRECTED.
	 */
	public static void createSignals(int moduleNodeAdress) {

		rpmSignal = new SignalId(moduleNodeAdress, 0xF40C, "RPM", 0, 15);
		lineDsdSignal = new SignalId(moduleNodeAdress, 0x1E1A, "LINEDSD", 0, 15);
		sparkAdvSignal = new SignalId(moduleNodeAdress, 0x116b, "SPARK_ADV", 0, 15);
		ssaAmpSignal = new SignalId(moduleNodeAdress, 0x1E53, "SSA_AMP", 0, 15);
		ssbAmpSignal = new SignalId(moduleNodeAdress, 0x1E54, "SSB_AMP", 0, 15);
		sscAmpSignal = new SignalId(moduleNodeAdress, 0x1E55, "SSC_AMP", 0, 15);
		ssdAmpSignal = new SignalId(moduleNodeAdress, 0x1E56, "SSD_AMP", 0, 15);
		sseAmpSignal = new SignalId(moduleNodeAdress, 0x1E58, "SSE_AMP", 0, 15);
		ssfAmpSignal = new SignalId(moduleNodeAdress, 0x1808, "SSF_AMP", 0, 15);
		trCorrectedSignal = new SignalId(moduleNodeAdress, 0x1E23, "TR_CORRECTED", 0, 7);
		tftSignal = new SignalId(moduleNodeAdress, 0x1E1C, "TFT", 0, 15);
		rpmDsdSignal = new SignalId(PCM_NODE, 0x308, "RPM_DSD", 0, 15);


	}

	public List<Signal> getSelectedModuleSignals(Application application,
			List<SignalId> signalIds) {
		List<Signal> signalList = new ArrayList<>();
		for (SignalId id : signalIds) {
			// The module is looked up per id by node address, so RPM_DSD is searched in the module
			// at PCM_NODE while the rest use the module node; results keep the order of the ids.
			List<Signal> foundSignals = Common.getSelectedModuleSignals(impl.getModule(id.getNodeAddress()),
					application, id);
			signalList.addAll(foundSignals);
		}
		return signalList;

	}
}
