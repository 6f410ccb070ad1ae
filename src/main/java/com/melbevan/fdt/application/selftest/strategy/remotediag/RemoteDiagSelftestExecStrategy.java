/*
 * Supplies the remote diagnostics variant of the self-test execution steps, on top of
 * AbstractSelftestExecStrategy. Continuous DTC reporting yields an empty list. Snapshot testing is
 * handed to a SnapshotHelper built from the caller's helper and snapshot data. Reading extended
 * data records does nothing.
 */
package com.melbevan.fdt.application.selftest.strategy.remotediag;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.strategy.AbstractSelftestExecStrategy;
import com.melbevan.fdt.application.selftest.strategy.ISelftestExecStrategy;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.tests.snapshot.SnapshotHelper;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteDiagSelftestExecStrategy extends AbstractSelftestExecStrategy implements ISelftestExecStrategy {

	private static final Logger LOG = LoggerFactory.getLogger(RemoteDiagSelftestExecStrategy.class);
	
	@Override
	public List<DTCInfo> reportCONTDTCsFromService(Module module, DtcList dtcList, SelftestHelper selftestHelper) {
		LOG.info("Remote Diagnostics SelftestExecStrategy : reportCONTDTCsFromService ..!!]");		
		// A new empty list is returned on each call, so callers get no continuous DTCs from this
		// strategy and may add to the list.
		return new ArrayList<>();
	}

	@Override
	public boolean startSNAPSHOTTestfromService(boolean bHistorical, Map<Module, ModuleDTCInfo> mapSnapShotRequiredData,
			SelftestHelper selftestHelper) {
		SnapshotHelper snapshotHelper = new SnapshotHelper(selftestHelper, mapSnapShotRequiredData);		
		// TSB processing runs before the snapshot test starts, both on the same helper with the
		// same historical flag. The returned availability is read from the helper after both
		// calls.
		snapshotHelper.processTsb(bHistorical);		
		snapshotHelper.startSNAPSHOTTestfromService(bHistorical);		
		return snapshotHelper.isSnapshotAvailable();
	}
	
	/**
	 * The body is empty, so no extended data records are read and the declared
	 * VehicleCommsException is never thrown here.
	 */
	@Override
	public void  readExtendedDataRecords(ModuleDTCInfo moduleDtcs, BaseModule module, SelfTestImpl selfTestImpl, List<DiagnosticTroubleCode> dtcs)
			throws VehicleCommsException {
	}

}
