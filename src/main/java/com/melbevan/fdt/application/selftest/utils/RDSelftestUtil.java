/*
 * Helpers for remote-diagnostic self-test results, all reading the module list of the
 * SelfTestRDImpl given at construction. Lookups map a node address to a module spec, protocol name
 * or acronym, and an acronym to a hex node address. sendDTCListToVehicleModel turns each module's
 * DTC lists for recognised test IDs into vehicle-model DTCs, each with a type, an id, failure and
 * status bytes, a packed 4-byte value and de-duplicated snapshots. It keeps stored DTCs of
 * untested modules unless getIsAllCMDTCs is set, writes the list with SetVehicleDTCs, then reads
 * it back for trace logging.
 */
package com.melbevan.fdt.application.selftest.utils;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.DTCList;
import com.melbevan.etis.vehicle.beans.evis.DTCType;
import com.melbevan.etis.vehicle.beans.evis.ProtocolType;
import com.melbevan.etis.vehicle.beans.evis.Snapshot;
import com.melbevan.etis.vehicle.beans.evis.SnapshotList;
import com.melbevan.etis.vehicle.beans.evis.SnapshotPID;
import com.melbevan.etis.vehicle.beans.evis.SnapshotPIDList;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.selftest.printresult.PrintResultValues;
import com.melbevan.fdt.application.selftest.remote.diag.SelfTestRDImpl;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.otx.services.vehicle.command.GetVehicleDTCs;
import com.melbevan.otx.services.vehicle.command.SetVehicleDTCs;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RDSelftestUtil {

	private static final transient Logger LOG = LoggerFactory.getLogger(RDSelftestUtil.class);

	private SelfTestRDImpl stRDImpl;

	/**
	 * Protocol names returned by getModuleProtocol for the specs "GGDS" and "GDS".
	 */
	private static final String GGDS_PROTOCOL = "GGDS-14229";
	private static final String GDS_PROTOCOL = "GDS-CAN";

	public RDSelftestUtil(SelfTestRDImpl stRDImpl) {
		this.stRDImpl = stRDImpl;
	}

	/**
	 * An unknown address gives an empty spec and so an empty protocol.
	 */
	public String getModuleProtocol(int nodeAddress) {
		String modSpec = getModuleSpec(nodeAddress);
		return getModuleProtocol(modSpec);
	}

	/**
	 * Returns the spec of the first module with this address, or "" when the list is null or has
	 * no match.
	 */
	public String getModuleSpec(int nodeAddress) {
		String modSpec = "";
		ListWrapper<Module> allModules = stRDImpl.getAllModules();
		if (allModules != null) {

			for (final Module module : allModules) {
				if (module.getNodeAddress() == nodeAddress) {
					modSpec = module.getSpec();
					break;
				}
			}
		}
		return modSpec;
	}

	private String getModuleProtocol(String modSpec) {
		String modProtocol = "";
		// A null spec makes the string switch throw NullPointerException; any other spec but "GDS"
		// or "GGDS" yields "".
		switch (modSpec) {
		case "GDS":
			modProtocol = GDS_PROTOCOL;
			break;
		case "GGDS":
			modProtocol = GGDS_PROTOCOL;
			break;
		}
		return modProtocol;
	}

	/**
	 * The acronym match here is exact and case-sensitive; null is returned when no entry matches.
	 */
	public ModuleDTCInfo getModuleDtcInfo(List<ModuleDTCInfo> modDtcList, Module module) {

		ModuleDTCInfo moduleDTCData = null;

		for (ModuleDTCInfo moduleDTCInfo : modDtcList) {

			if (module.getAcronym().equals(moduleDTCInfo.getModule())) {
				moduleDTCData = moduleDTCInfo;
				break;
			}
		}
		return moduleDTCData;
	}

	public VehicleNetwork getVehicleNetworkValue(NetworkType netType) {
		// TODO: This needs to be done. How to differentiate between CAN, MSCAN,
		// etc. Or is HS enough ?
		return VehicleNetwork.HS;
	}

	/**
	 * Only a "fake.connection" system property equal to "true", ignoring case, gives true; an
	 * absent property gives false.
	 */
	public static boolean isFakeConnection() {
		return Boolean.parseBoolean(System.getProperty("fake.connection", "false"));
	}

	public void printModuleDTCInfo(List<ModuleDTCInfo> modDtcList) {

		LOG.debug("Received a list of modDtcInfo list of size" + modDtcList.size());

		for (ModuleDTCInfo modInfo : modDtcList) {

			// Null entries in the list are skipped.
			if (modInfo != null) {

				LOG.debug("Printing the final result for module " + modInfo.getModule());
				LOG.debug(PrintResultValues.printRevisedTestResults(modInfo.getModuleDtcList(), modInfo.getModule()));
			}
		}

	}

	/*
	 * Builds the vehicle model DTC list from the tested modules' DTC information.
	 */
	public void sendDTCListToVehicleModel(List<ModuleDTCInfo> modDtcList) {

		final DTCList dtcList = new DTCList();
		// Holds lowercase hex addresses without padding (node 1830 becomes "726"), compared later
		// with the node addresses of stored DTCs.
		final ArrayList<String> moduleNodesTested = new ArrayList<String>();
		// Shared across all DTCs of this call, so a snapshot event appears once per call.
		final List<String> snapshotEventList = new ArrayList<String>();

		for (final ModuleDTCInfo moddtcInfo : modDtcList) {
			// An acronym with no module gives "", which is still recorded as tested.
			final String strModuleAddr = getModuleAddressUsingModuleName(moddtcInfo.getModule());
			moduleNodesTested.add(strModuleAddr);
			for (final DtcList dtcList1 : moddtcInfo.getModuleDtcList()) {

				// Only these test IDs are taken over; lists with a null DTC info list or test ID
				// are dropped. "CONT" falls through to CMDTC in addDtcInfo.
				if ((dtcList1.getDtcInfoList() != null) && (dtcList1.getTestId() != null) && (("HISTORICAL"
						.equalsIgnoreCase(dtcList1.getTestId()) || "CONT".equalsIgnoreCase(dtcList1.getTestId())
						|| "MODEA".equalsIgnoreCase(dtcList1.getTestId())
						|| "MODE2".equalsIgnoreCase(dtcList1.getTestId())
						|| "0x0202".equalsIgnoreCase(dtcList1.getTestId())))) {

					for (final DTCInfo dtcInfo : dtcList1.getDtcInfoList()) {
						final DTC newDTC = new DTC();

						addDtcInfo(snapshotEventList, strModuleAddr, dtcList1, dtcInfo, newDTC);

						newDTC.setProtocol(ProtocolType.fromValue(moddtcInfo.getSpecification()));
						dtcList.getDTCs().add(newDTC);
					}
				}
			}
		}

		// Retained DTCs of untested modules go after the newly built ones.
		addExistingDtcsFromModulesNotTested(dtcList, moduleNodesTested);

		CommandUtil.invokeCommand(new SetVehicleDTCs(dtcList));
		printDTCInformation();
	}

	private String getModuleAddressUsingModuleName(String strModuleName) {
		// Case-insensitive acronym match; null modules are skipped.
		for (final Module module : stRDImpl.getAllModules()) {
			if ((null != module) && module.getAcronym().equalsIgnoreCase(strModuleName)) {
				return Integer.toHexString(module.getNodeAddress());
			}
		}
		return "";
	}

	private void addDtcInfo(List<String> snapshotEventList, final String strModuleAddr, DtcList dtcList1,
			DTCInfo dtcInfo, DTC newDTC) {

		// HISTORICAL, MODEA, MODE2 and 0x0202 map to their own types; every other test ID becomes
		// CMDTC.
		if ("HISTORICAL".equalsIgnoreCase(dtcList1.getTestId())) {
			newDTC.setDtcType(DTCType.HISTORICAL);
		} else if ("MODEA".equalsIgnoreCase(dtcList1.getTestId())) {
			newDTC.setDtcType(DTCType.PERM);
		} else if ("MODE2".equalsIgnoreCase(dtcList1.getTestId())) {
			newDTC.setDtcType(DTCType.MODE2);
		} else if ("0x0202".equalsIgnoreCase(dtcList1.getTestId())) {
			newDTC.setDtcType(DTCType.ON_DEMAND);
		} else {
			newDTC.setDtcType(DTCType.CMDTC);
		}

		if (dtcInfo.getDtc() != null) {
			newDTC.setDescription(dtcInfo.getDtc().getDescription());
			newDTC.setDTCId(dtcInfo.getDtc().getId());
		} else {
			//if the DTC is null use the DTC Num to create the id
			final String id = String.format("dtc_%04X", dtcInfo.getDtcNum());
			newDTC.setDescription("test");
			newDTC.setDTCId(id);
		}
		newDTC.setDTCTransform(dtcInfo.getSaeCode());
		newDTC.setNodeAddress(strModuleAddr);

		// Must run before appendFailureAndStatusBit, because it sets the failure type and status
		// bit that are packed below.
		writeSnapshotDataToVehicleModel(dtcInfo, newDTC, snapshotEventList);

		// Append the status byte and failure type to dtcNum
		final String dtcHex = String.format("%04X", dtcInfo.getDtcNum()) + appendFailureAndStatusBit(newDTC);
		// For dtcNum 0x1234, failure type "13" and status "2F", this gives "1234132F", stored as
		// bytes 12 34 13 2F. A dtcNum wider than four hex digits makes the string longer, and
		// intValue keeps only the low 32 bits.
		final BigInteger dtcValue = new BigInteger(dtcHex, 16);
		newDTC.setDTCValue(ByteBuffer.allocate(4).putInt(dtcValue.intValue()).array());
	}

	private void addExistingDtcsFromModulesNotTested(DTCList dtcList, ArrayList<String> moduleNodesTested) {

		// When all DTCs are CMDTCs, stored DTCs are not merged, and the new list replaces them
		// entirely.
		if (!stRDImpl.getIsAllCMDTCs()) {

			final DTCList vehicleDtcList = CommandUtil.invokeCommand(new GetVehicleDTCs());
			if (vehicleDtcList != null) {
				// keep the DTCs of modules that were not tested in this run
				final ArrayList<DTC> dtcsToBeRetained = new ArrayList<>();
				for (final DTC dtc : vehicleDtcList.getDTCs()) {
					if (!moduleNodesTested.contains(dtc.getNodeAddress())) {
						dtcsToBeRetained.add(dtc);
					}
				}

				dtcList.getDTCs().addAll(dtcsToBeRetained);
			}
		}
	}

	private void printDTCInformation() {
		// Reads back what SetVehicleDTCs stored, so the log reflects the vehicle model, not the
		// list just built.
		final DTCList getDtcList = CommandUtil.invokeCommand(new GetVehicleDTCs());

		if (getDtcList == null) {
			return;
		}

		for (final DTC dtc : getDtcList.getDTCs()) {
			LOG.trace("The DTC Description is :: " + dtc.getDescription());
			LOG.trace("The DTC ID is :: " + dtc.getDTCId());
			LOG.trace("The DTC Node Address is " + dtc.getNodeAddress());
			LOG.trace("The DTC FailureType is " + dtc.getDTCFailureType());
			LOG.trace("The DTC StatusBit is " + dtc.getDTCStatusBit());

			LOG.trace("The DTC SnapshotList is :: ");

			final SnapshotList snapShotList = dtc.getSnapshotList();

			if (snapShotList == null) {
				LOG.trace("No snapshots present");
				continue;
			}

			for (final Snapshot snapshot : snapShotList.getSnapshots()) {
				final SnapshotPIDList snapshotPIDList = snapshot.getSnapshotPIDList();
				LOG.trace("The snapshot mode id :: " + snapshot.getSnapshotId());
				LOG.trace("The snapshot DID list is :: \n");

				for (final SnapshotPID snapshotPID : snapshotPIDList.getSnapshotPIDs()) {
					LOG.trace(
							"Name :: " + snapshotPID.getName() + "  Value :: " + snapshotPID.getValue() + "  Unit :: "
									+ snapshotPID.getUnit());
				}
			}
		}
	}

	private void writeSnapshotDataToVehicleModel(DTCInfo dtcInfo, final DTC newDTC,
			final List<String> snapshotEventList) {
		// Builds the duplicate key from the SAE code plus the non-zero failure type and status
		// numbers in decimal. The snapshot mode is then added in isDuplicateSnapshot, e.g.
		// "X1_19_47_" plus mode 1 gives "X1_19_47_1".
		String snapshotEvent = dtcInfo.getSaeCode() + "_";

		if (dtcInfo.getFailureType() != null) {
			// A zero failure type is left out of both the key and the DTC, so
			// appendFailureAndStatusBit uses "00".
			if (dtcInfo.getFailureType().getNumber() != 0) {
				snapshotEvent = snapshotEvent + dtcInfo.getFailureType().getNumber() + "_";

				// Only written when it is non zero
				newDTC.setDTCFailureType(String.format("%02X", dtcInfo.getFailureType().getNumber()));
			}
		}
		if (dtcInfo.getStatusByteDesc() != 0) {
			snapshotEvent = snapshotEvent + dtcInfo.getStatusByteDesc() + "_";
			newDTC.setDTCStatusBit(String.format("%02X", dtcInfo.getStatusByteDesc()));
		}

		addSnapshotListToNewDTC(snapshotEventList, snapshotEvent, newDTC, dtcInfo);
	}

	private void addSnapshotListToNewDTC(List<String> snapshotEventList, String snapshotEvent, final DTC newDTC,
			DTCInfo dtcInfo) {
		// If the DTC contains a valid snapshot add it to the DTC
		final List<SnapShotDID> snapshotDID = dtcInfo.getDtcSnapshot();

		// A null snapshot list leaves the DTC without a SnapshotList. If every snapshot is a
		// duplicate or empty, an empty SnapshotList is still set.
		if (snapshotDID != null) {
			final SnapshotList snapshotList = new SnapshotList();
			final List<Snapshot> snapShots = new ArrayList<Snapshot>();
			for (final SnapShotDID snapShotDID : snapshotDID) {

				// This check also records the key, so the first DTC in this call to carry a given
				// event and mode gets the snapshot.
				if (!isDuplicateSnapshot(snapshotEvent, snapshotEventList, snapShotDID)) {
					final List<DID> didList = snapShotDID.getDidList();

					// Snapshots with no DIDs are skipped, yet their key was already recorded.
					if (!didList.isEmpty()) {
						final Snapshot snapshot = new Snapshot(snapShotDID.getSnapshotMode());

						// These are the DIDS
						final SnapshotPIDList snapshotPIDList = new SnapshotPIDList();
						for (final DID did : didList) {

							final SnapshotPID snapshotPID = new SnapshotPID(did.getName(), did.getValue(), did.getUnit(),
									Integer.toString(did.getId()));
							snapshotPIDList.getSnapshotPIDs().add(snapshotPID);
						}
						snapshot.setSnapshotPIDList(snapshotPIDList);
						snapShots.add(snapshot);
					}
				}
			}
			snapshotList.getSnapshots().addAll(snapShots);
			newDTC.setSnapshotList(snapshotList);
		}
	}

	/**
	 * Each part defaults to "00", so a DTC with no failure type and status "2F" gives "002F".
	 */
	public String appendFailureAndStatusBit(final DTC newDTC) {
		String failureType = String.format("%02X", 0);
		String statusBit = String.format("%02X", 0);
		
		if (newDTC.getDTCFailureType() != null) {
			failureType = newDTC.getDTCFailureType();
		}
		if (newDTC.getDTCStatusBit() != null) {
			statusBit = newDTC.getDTCStatusBit();
		}
		
		return failureType + statusBit;
	}

	private static boolean isDuplicateSnapshot(String snapshotEvent, List<String> snapshotEventList,
			SnapShotDID snapShotDID) {
		// The key is the event prefix followed by the snapshot mode; a key not found is added to
		// the shared list before returning false.
		final String snapShotEvent = snapshotEvent + snapShotDID.getSnapshotMode();
		boolean isDuplicateSnapshotEvent = false;

		for (final String sample : snapshotEventList) {
			if (sample.equals(snapShotEvent)) {
				isDuplicateSnapshotEvent = true;
				break;
			}
		}

		if (!isDuplicateSnapshotEvent) {
			snapshotEventList.add(snapShotEvent);
		}
		return isDuplicateSnapshotEvent;
	}

	/**
	 * Same first-match scan as getModuleSpec, returning "" when there is no module list or no
	 * match.
	 */
	public String getModuleAcronym(int nodeAddress) {
		String modAcronym = "";
		ListWrapper<Module> allModules = stRDImpl.getAllModules();
		if (allModules != null) {

			for (final Module module : allModules) {
				if (module.getNodeAddress() == nodeAddress) {
					modAcronym = module.getAcronym();
					break;
				}
			}
		}
		return modAcronym;
	}

}
