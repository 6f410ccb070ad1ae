/*
 * Implements the SpecExecStrategy hooks for GGDS modules. It shares much with GDSSpec but works
 * out the DTC format, status byte, test id and translation differently. The DTC format is "04" or
 * "00": getDTCFormat asks VirtualNetwork and getModuleDTCFormat asks the selftest helper, and the
 * getIsAllCMDTCs flag on the SelfTestImpl picks which one runs. isDtcFormat04 and
 * getDTCDescription later test that format against "04". updateDTCDetails takes the status byte
 * and test id from a DTC bean, and building snapshots in fake mode is switched on and passed to
 * the network test results.
 */
package com.melbevan.fdt.application.selftest.specstrategy;

import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.DTCSnapShotInput;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.FilterDTCDataForClearedStorage;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelfTestSessionResults;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;
import java.util.Locale;

public class GGDSSpec implements SpecExecStrategy
{
    /**
     * Holds the SelfTestImpl used for the network test results, the selftest helper and the
     * getIsAllCMDTCs flag; the delegating methods fail if it is null.
     */
    private final SelfTestImpl selfTestImpl;

    public GGDSSpec(SelfTestImpl selfTestImpl)
    {
        this.selfTestImpl = selfTestImpl;
    }

    /**
     * Stores the DTC details in the given DTCInfo via the network test results.
     */
    @Override
    public void getDTCDetails ( int moduleNodeAddress, MdxHelper mdxHelper, Dtc dTC, DTCInfo dtcInfo,
            DTC dtcFromEvis )
    {
        selfTestImpl.getNetworkTestResults().setDTCInfo(moduleNodeAddress, dtcInfo, dTC, dtcFromEvis);
    }

    @Override
    public void setExtDataRecordValues ( DTCInfo dtcInfo, DTC dtc, SelftestUtil stUtil, int moduleNodeAddress )
    {
    }

    @Override
    public void updateDTCDetails ( DtcList dTCList, Module module, DTC dtc, DTCInfo dtcInfo )
    {
        if ( dtc.getDTCStatusBit() != null )
        {
            // The status bit string is read as hex: "5F" gives 95, which the mask below turns into
            // 0x4F (79). A non-hex string throws NumberFormatException.
            int statusByte = Integer.parseInt(dtc.getDTCStatusBit(), 16);

            // Keep the low byte and clear bit 0x10 of the status byte
            statusByte &= 0xef;

            dtcInfo.setStatusByteDesc(statusByte);
        }
        // A missing type becomes an empty string and is still passed on, so the test id is always
        // overwritten, even when the DTC has no type.
        String dtcType = "";
        if ( dtc.getDtcType() != null )
        {
            dtcType = dtc.getDtcType().toString();
        }
        dTCList.setTestId(selfTestImpl.getNetworkTestResults().getDtcType(dtcType));

    }

    @Override
    public boolean isSnapshotSupportsFakeMode ()
    {
        // True here, so the fake-mode snapshot hook below passes its work to the network test
        // results instead of doing nothing.
        return true;
    }

    @Override
    public void updateDTCswithSnapshotsForFakeMode ( boolean isGGDSModule, List<DTCInfo> dtcInfoUpdated,
            List<DtcList> moduleDtcList )
    {
        selfTestImpl.getNetworkTestResults().updateDTCswithSnapshots(isGGDSModule, dtcInfoUpdated, moduleDtcList);
    }

    @Override
    public void getDTCFormat ( int moduleAddr, DTCInfo dtcInfo )
    {
		// Asks the VirtualNetwork singleton whether the module address supports format 04; the
		// format is never left empty, unlike in GDSSpec.
		String dtcFormat = VirtualNetwork.getInstance().supportsFormat04DTC(moduleAddr) ? "04" : "00";
        dtcInfo.setDtcFormat(dtcFormat);
    }

    @Override
    public void setMode2StatusByteDesc ( DiagnosticTroubleCode dspDTC, String specification, DTCInfo dtcInfo )
    {
        if ( dspDTC.getStatusCode() != null )
        {
            String strStatusByte = "0X" + dspDTC.getStatusCode().trim();
            int statusByteValue = Integer.decode(strStatusByte);

            dtcInfo.setStatusByteDesc(statusByteValue);
        }
    }

    @Override
    public void getMode2SaeCode ( DiagnosticTroubleCode dspDTC, String specification, DTCInfo dtcInfo,
            int moduleAddr )
    {
        dtcInfo.setSaeCode(dspDTC.getFormattedCode().toUpperCase(Locale.US));
        // The flag decides who answers the format question: VirtualNetwork through getDTCFormat,
        // or the selftest helper through getModuleDTCFormat.
        if ( selfTestImpl.getIsAllCMDTCs() )
        {
            getDTCFormat(moduleAddr, dtcInfo);
        }
        else
        {
            getModuleDTCFormat(moduleAddr, dtcInfo);
        }
    }

    @Override
    public void createDTCInfo ( int moduleAddr, SelftestHelper selftestHelper, DiagnosticTroubleCode dspDTC,
            DTCInfo dtcInfo, Dtc dTC )
    {
        // Same parse as in GDSSpec: "AB CD 01" loses its spaces and "ABCD" is read as hex, giving
        // 43981.
        int number = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4), 16);

        dtcInfo.setDtcNum(number);

        dTC.setId(dspDTC.getDtcId());
        dTC.setNumber(number);

        dtcInfo.setDtc(dTC);

        DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
        failureType.setDescription("");

        // The number stays unset when the DSP DTC has no failure type; a present value is read as
        // hex into a short, so it must not exceed 0x7FFF.
        if ( dspDTC.getFailureType() != null )
        {
            String strFailType = "0X" + dspDTC.getFailureType().trim();

            failureType.setNumber(Short.decode(strFailType));
        }
        dtcInfo.setFailureType(failureType);

        dtcInfo.setSaeCode(dspDTC.getFormattedCode().toUpperCase(Locale.US));

        // Set after the SAE code, so the format for this module is written last.
        if ( selfTestImpl.getIsAllCMDTCs() )
        {
            getDTCFormat(moduleAddr, dtcInfo);
        }
        else
        {
            getModuleDTCFormat(moduleAddr, dtcInfo);
        }
    }

    @Override
    public void setDTCInfo ( int moduleAddr, SelftestHelper selftestHelper, DiagnosticTroubleCode dspDTC,
            DTCInfo dtcInfo, Dtc dTC )
    {
        selftestHelper.setDTCInfo(moduleAddr, dspDTC, dtcInfo, dTC);
    }

    @Override
    public boolean isFailureTypeRequiredInDtc ()
    {
        return false;
    }

    @Override
    public void setDtcDetailsForDiagLink ( DTCInfo dtcInfo, DTC dtc, DTC uomDTC )
    {

    }

    @Override
    public void setExtendedDataRecordValues ( DTCInfo dtcInfo )
    {

    }

    @Override
    public boolean isGGDSModuleForCommsPurposes ()
    {
        // The fixed true marks every module handled by this strategy as GGDS for communication
        // purposes.
        return true;
    }

    @Override
    public void getOnDemandDtcInfo ( MdxHelper mdxHelper, int moduleAddr, DiagnosticTroubleCode dspDTC,
            DTCInfo dtcInfo, Dtc dTC )
    {
        selfTestImpl.getSelftestHelper().getRoutineTestHelper().getRoutineTestServiceCallHelper().setDTCInfo(moduleAddr, dspDTC, dtcInfo, dTC);
    }

    @Override
    public void getSnapshotDtcValue ( SelftestHelper selftestHelper, DTCInfo dtcInfo, int moduleNodeAddress,
            ModuleDTCInfo moduleDTCInfo,Module module, List<DTCSnapShotInput> dTCSnapShotInputList )
    {
		
		int dtcNumber1 = 0;
		int dtcNumber2 = 0;
		int failureType = 0;
		// For a DTC number of 43981, "%04X" gives "ABCD", so the two bytes are 0xAB (171) and 0xCD
		// (205).
		String saeCode = String.format(Locale.US, "%04X", dtcInfo.getDtcNum());
		dtcNumber1 = Integer.decode("0X" + saeCode.substring(0, 2));
		dtcNumber2 = Integer.decode("0X" + saeCode.substring(2, 4));
		
		 // Needs a failure type on dtcInfo, as set by createDTCInfo; without one this throws
		 // NullPointerException.
		 failureType =  dtcInfo.getFailureType().getNumber();

		DTCSnapShotInput dTCSnapShotInput = new DTCSnapShotInput(
				moduleNodeAddress,
				selftestHelper.getStUtil().getVehicleNetworkValue(moduleNodeAddress, moduleDTCInfo.getNetworkType()),
				"GGDS".equals(module.getSpec()), dtcNumber1, dtcNumber2, failureType);
		// Adds the input only if isDuplicateDtc rejects nothing, so repeated DTCs do not grow the
		// shared list.
		if (!selftestHelper.isDuplicateDtc(dTCSnapShotInputList, dTCSnapShotInput)) {
			dTCSnapShotInputList.add(dTCSnapShotInput);
		}
    }

    @Override
    public String updateSnapshotSaecode ( DTCInfo dtcInfo )
    {
        return dtcInfo.getSaeCode();
    }

    @Override
    public String getFormattedSnapshotSaecode ( DiagnosticTroubleCode dspDTC )
    {
        return dspDTC.getFormattedCode().toUpperCase(Locale.US);
    }

    @Override
    public boolean isSupportsFailureType ( DtcList dtclstItem )
    {
        // True only for these five test ids; a null id matches none of them and gives false.
        return ("0x0202".equals(dtclstItem.getTestId())) || ("0x0282".equals(dtclstItem.getTestId())) || (
                "CONT".equals(dtclstItem.getTestId())) || ("HISTORICAL".equals(dtclstItem.getTestId())) || (
                "MODEA".equals(dtclstItem.getTestId()));
    }

    @Override
    public boolean issupportsStatusByteDesc ( DtcList dtclstItem, DTCInfo dtcInfo )
    {
        // Only three of the five ids above qualify, so "0x0202" and "0x0282" support a failure
        // type but not a status byte description. GDSSpec gives the opposite answer for "0x0202".
        return "CONT".equals(dtclstItem.getTestId()) || "HISTORICAL".equals(dtclstItem.getTestId()) || "MODEA"
                .equals(dtclstItem.getTestId());
    }

    @Override
    public void setDtcNum ( String saeCode, com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc responseDtc )
    {

    }

    @Override
    public void setIntermediateId ( ModuleDTCInfo modDtc, com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc responseDtc, Dtc dTC)
    {

    }

    @Override
    public String formatDtcValue ( String dtcVal, com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc responseDtc )
    {
    	return  dtcVal + ":"+ responseDtc.getFailure() + "-"
                + responseDtc.getStatus();
    }

    @Override
    public void setSpecificationforFakedtcs ( DTC dtc, DTCInfo dtcInfo )
    {

    }

    @Override
    public boolean isDtcFormat04 ( String dtcFormat )
    {
		// An exact, null-safe match: "4", " 04" and null all give false.
		return dtcFormat != null && dtcFormat.equals("04");
	}

    @Override
    public void getDTCDescription ( SelftestTranslation selftestTranslation,
            SortModuleTestData sortModuleTestData, DTCInfo dtcInfo, String specificationName, String testId,
            boolean isClearedDtc, boolean isResultData )
    {
        String spec = specificationName;
        // With format "04" the translation key becomes "FORMAT_04" whatever specificationName was;
        // any other format, or none, keeps the name passed in.
        if ( sortModuleTestData.getDtcFormat() != null && sortModuleTestData.getDtcFormat().equals("04") )
        {
            spec = "FORMAT_04";
        }

        // Unlike GDSSpec, isResultData is not passed on to the translator.
        selftestTranslation.getGGDSTranslatedValue(sortModuleTestData, dtcInfo, spec, testId,isClearedDtc);

    }

    @Override
    public void checkDtcIsPresentInClearedList ( FilterDTCDataForClearedStorage filterDTCDataForClearedStorage,
            SortModuleTestData currentModule, List<DTC> sortClearedModuleTestData )
    {
        filterDTCDataForClearedStorage.checkDtcIsPresentInClearedList(sortClearedModuleTestData, currentModule);
    }

    @Override
    public boolean checkIfDtcsAreCleared ( FilterDTCDataForClearedStorage filterDTCDataForClearedStorage,
            SortModuleTestData currentDtc, DTC dtc, boolean isNotPresent )
    {
        return filterDTCDataForClearedStorage.checkClearedDtcs(currentDtc, dtc, isNotPresent);
    }

    @Override
    public void setModuleDTCInfo ( SelfTestSessionResults selfTestSessionResults,
            SortModuleTestData sortModuleTestData, ModuleDTCInfo moduleDTCInfo )
    {

    }

    @Override
    public void setDtcProtocol ( SortModuleTestData sortModuleTestData, String protocol )
    {
        // The category follows the caller's value, while the protocol is always set to
        // "GGDS-14229".
        sortModuleTestData.setSpecificationCategory(protocol);
        sortModuleTestData.setProtocol("GGDS-14229");
    }

    @Override
    public void getModuleDTCFormat ( int moduleAddr, DTCInfo dtcInfo )
    {
        // Same "04" or "00" mapping as getDTCFormat, but the selftest helper answers instead of
        // VirtualNetwork.
        String dtcFormat = selfTestImpl.getSelftestHelper().supportsFormat04DTC(moduleAddr) ? "04" : "00";
        dtcInfo.setDtcFormat(dtcFormat);
    }

}
