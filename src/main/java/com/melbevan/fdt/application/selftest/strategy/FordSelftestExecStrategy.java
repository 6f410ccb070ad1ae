/*
 * Ford selftest strategy. Continuous DTC reporting goes straight to the SelftestHelper, the
 * snapshot test runs through a SnapshotHelper built fresh for each call, and no extended data
 * records are read. The class keeps no fields, so one instance can serve any number of calls.
 */
package com.melbevan.fdt.application.selftest.strategy;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.tests.snapshot.SnapshotHelper;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;
import java.util.Map;

/**
 * This class provides implementation of
 * {@link com.melbevan.fdt.application.selftest.strategy.ISelftestExecStrategy
 * ISelftestExecStrategy} interface.
 * 
 *
 */
public class FordSelftestExecStrategy extends AbstractSelftestExecStrategy implements ISelftestExecStrategy {

	/**
	 * The result is whatever list the helper returns; this strategy adds no filtering of its own.
	 */
	@Override
	public List<DTCInfo> reportCONTDTCsFromService(Module module, DtcList dtcList, SelftestHelper selftestHelper) {
		return selftestHelper.reportCONTDTCsFromService(module, dtcList);
	}

	/**
	 * processTsb runs before the snapshot start, with the same historical flag, and availability
	 * is read only after both have finished.
	 */
	@Override
	public boolean startSNAPSHOTTestfromService(boolean bHistorical, Map<Module, ModuleDTCInfo> mapSnapShotRequiredData,
			SelftestHelper selftestHelper) {
		SnapshotHelper snapshotHelper = new SnapshotHelper(selftestHelper, mapSnapShotRequiredData);
		snapshotHelper.processTsb(bHistorical);
		snapshotHelper.startSNAPSHOTTestfromService(bHistorical);	
		return snapshotHelper.isSnapshotAvailable();
	}

	@Override
	public void readExtendedDataRecords(ModuleDTCInfo moduleDtcs, BaseModule module, SelfTestImpl selfTestImpl,
			List<DiagnosticTroubleCode> dtcs) throws VehicleCommsException {
		// No extended data records are read by this strategy
		
	}

}
