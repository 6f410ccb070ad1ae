package com.melbevan.fdt.application.selftest.strategy;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;
import java.util.Map;

/**
 * This interface is implemented by
 * {@link com.melbevan.fdt.application.selftest.strategy.FordSelftestExecStrategy
 * FordSelftestExecStrategy} and
 * {@link com.melbevan.fdt.application.selftest.strategy.jv.VWSelftestExecStrategy
 * VWSelftestExecStrategy} class.
 * 
 *
 */
public interface ISelftestExecStrategy {

	/**
	 * This method reports continuous DTCs of the module
	 * @param module
	 * @param dtcList
	 * @param selftestHelper
	 * @return List of DTCs for the module
	 */
	public List<DTCInfo> reportCONTDTCsFromService(Module module, DtcList dtcList, SelftestHelper selftestHelper);

	/**
	 * This method executes the Snapshot test for the given modules
	 * 
	 * @param bHistorical
	 * @param mapSnapShotRequiredData
	 * @param selftestHelper 
	 * @return true if snapshot is available
	 */
	public boolean startSNAPSHOTTestfromService(boolean bHistorical,
			Map<Module, ModuleDTCInfo> mapSnapShotRequiredData, SelftestHelper selftestHelper);

	/**
	 * Reading the raw extended Dtc records from service
	 * @param moduleDtcs
	 * @param selfTestImpl
	 * @param module
	 * @param dtcs
	 * @throws VehicleCommsException
	 */
	public void readExtendedDataRecords(ModuleDTCInfo moduleDtcs, BaseModule module, SelfTestImpl selfTestImpl,
			List<DiagnosticTroubleCode> dtcs) throws VehicleCommsException;

}
