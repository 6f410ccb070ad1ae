/*
 * JMC selftest strategy, returned by JVSelftestExecStrategy.getStrategy for
 * VehicleManufacturer.JMC. It forwards continuous DTC reporting to the SelftestHelper unchanged
 * and reads no extended data records. Its snapshot path differs from the Ford one: it calls the JV
 * snapshot entry point and skips processTsb. No fields are kept, so each call stands alone.
 */
package com.melbevan.fdt.application.selftest.strategy.jv;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.strategy.ISelftestExecStrategy;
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
 * ISelftestExecStrategy} interface for JMC modules
 * 
 *
 */
public class JMCSelftestExecStrategy extends JVSelftestExecStrategy implements ISelftestExecStrategy {

	@Override
	public List<DTCInfo> reportCONTDTCsFromService(Module module, DtcList dtcList, SelftestHelper selftestHelper) {
		return selftestHelper.reportCONTDTCsFromService(module, dtcList);
	}

	@Override
	public boolean startSNAPSHOTTestfromService(boolean bHistorical, Map<Module, ModuleDTCInfo> mapSnapShotRequiredData,
			SelftestHelper selftestHelper) {
		// A new SnapshotHelper per call keeps one run's map and outcome apart from the next;
		// isSnapshotAvailable is read only after the start call returns.
		SnapshotHelper snapshotHelper = new SnapshotHelper(selftestHelper, mapSnapShotRequiredData);
		snapshotHelper.startJVSNAPSHOTTestfromService(bHistorical);
		return snapshotHelper.isSnapshotAvailable();
	}

	@Override
	public void readExtendedDataRecords(ModuleDTCInfo moduleDtcs, BaseModule module, SelfTestImpl selfTestImpl,
			List<DiagnosticTroubleCode> dtcs) throws VehicleCommsException {
		// No extended data records are read by this strategy
		
	}

}
