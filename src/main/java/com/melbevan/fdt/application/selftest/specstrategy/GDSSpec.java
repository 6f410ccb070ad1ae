/*
 * Implements the SpecExecStrategy hooks that the self-test calls for each DTC and module under
 * this spec. DTC storage, snapshot checks, translation and cleared-list checks are passed on to
 * helpers reached through the SelfTestImpl given at construction. The remaining hooks do nothing
 * or return fixed answers. createDTCInfo and getMode2SaeCode fill a DTCInfo from a
 * DiagnosticTroubleCode and then pick getDTCFormat or getModuleDTCFormat using the getIsAllCMDTCs
 * flag. Both of those set an empty format here. getSnapshotDtcValue reads back the number and
 * failure type that createDTCInfo stored, so it relies on that step having run first.
 */
package com.melbevan.fdt.application.selftest.specstrategy;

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

public class GDSSpec implements SpecExecStrategy
{
    /**
     * Every delegating method reaches the network test results, the selftest helper and the
     * getIsAllCMDTCs flag through this object, so those methods fail if it was constructed with
     * null.
     */
    private final SelfTestImpl selfTestImpl;

    public GDSSpec(SelfTestImpl selfTestImpl)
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
        selfTestImpl.getNetworkTestResults().updateDTCDetails(dTCList, module, dtc, dtcInfo);
    }

    /**
     * Pairs with the empty updateDTCswithSnapshotsForFakeMode below: this spec builds no snapshots
     * in fake mode.
     */
    @Override
    public boolean isSnapshotSupportsFakeMode ()
    {
        return false;
    }

    @Override
    public void updateDTCswithSnapshotsForFakeMode ( boolean isGGDSModule, List<DTCInfo> dtcInfoUpdated,
            List<DtcList> moduleDtcList )
    {

    }

    @Override
    public void getDTCFormat ( int moduleAddr, DTCInfo dtcInfo )
    {
        // The format is set to an empty string, not null, so later string comparisons against it
        // need no null check; GGDSSpec sets "04" or "00" here instead.
        dtcInfo.setDtcFormat("");
    }

    @Override
    public void setMode2StatusByteDesc ( DiagnosticTroubleCode dspDTC, String specification, DTCInfo dtcInfo )
    {
        if ( dspDTC.getStatusCode() != null )
        {
            // Integer.decode accepts the "0X" prefix, so a status code of "2F" becomes 47; a blank
            // or non-hex code throws NumberFormatException.
            String strStatusByte = "0X" + dspDTC.getStatusCode().trim();
            int statusByteValue = Integer.decode(strStatusByte);

            dtcInfo.setStatusByteDesc(statusByteValue);
        }
    }

    @Override
    public void getMode2SaeCode ( DiagnosticTroubleCode dspDTC, String specification, DTCInfo dtcInfo,
            int moduleAddr )
    {
        // Upper-casing with Locale.US keeps the result independent of the default locale's case
        // rules.
        dtcInfo.setSaeCode(dspDTC.getFormattedCode().toUpperCase(Locale.US));
        // In this class both branches set the same empty format, so the flag changes nothing here.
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
        // Spaces are removed and the first four characters are read as hex: "12 34 56" gives
        // "1234", which is 4660. Fewer than four characters throws
        // StringIndexOutOfBoundsException, and non-hex characters throw NumberFormatException.
        int number = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4), 16);

        dtcInfo.setDtcNum(number);

        // The same number goes into both dTC and dtcInfo, and dtcInfo keeps the dTC object itself,
        // so both report one consistent DTC number.
        dTC.setId(dspDTC.getDtcId());
        dTC.setNumber(number);

        dtcInfo.setDtc(dTC);

        DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
        failureType.setDescription("");

        // Without a failure type on the DSP DTC, setNumber is never called on the proxy and only
        // the empty description is set.
        if ( dspDTC.getFailureType() != null )
        {
            String strFailType = "0X" + dspDTC.getFailureType().trim();

            // Short.decode reads "0X1A" as 26; a value above 0x7FFF is out of short range and
            // throws NumberFormatException.
            failureType.setNumber(Short.decode(strFailType));
        }
        dtcInfo.setFailureType(failureType);

        dtcInfo.setSaeCode(dspDTC.getFormattedCode().toUpperCase(Locale.US));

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
        return false;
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
        // The DTC number is split into two bytes. For 4660, "%04X" gives "1234", so dtcNumber1 is
        // 0x12 (18) and dtcNumber2 is 0x34 (52). A number above 0xFFFF gives five or more digits,
        // and only the first four are split.
        String saeCode = String.format(Locale.US, "%04X", dtcInfo.getDtcNum());
        dtcNumber1 = Integer.decode("0X" + saeCode.substring(0, 2));
        dtcNumber2 = Integer.decode("0X" + saeCode.substring(2, 4));

        // This needs a failure type already set on dtcInfo, as createDTCInfo does; a null failure
        // type throws NullPointerException.
        failureType = dtcInfo.getFailureType().getNumber();

        // The GGDS flag comes from the module's spec string, not from this class, so it is true
        // here whenever the module reports "GGDS".
        DTCSnapShotInput dTCSnapShotInput = new DTCSnapShotInput(
                moduleNodeAddress,
                selftestHelper.getStUtil().getVehicleNetworkValue(moduleNodeAddress, moduleDTCInfo.getNetworkType()),
                "GGDS".equals(module.getSpec()), dtcNumber1, dtcNumber2, failureType);
        // The caller's list is changed in place and shared across calls; an input that
        // isDuplicateDtc reports is left out, so each DTC is added once.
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
        return false;
    }

    @Override
    public boolean issupportsStatusByteDesc ( DtcList dtclstItem, DTCInfo dtcInfo )
    {
        // Every test id except "0x0202", including null, is treated as supporting a status byte
        // description.
        return !"0x0202".equals(dtclstItem.getTestId());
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
        // Builds "<dtcVal>:<failure>-<status>" by string concatenation; a null failure or status
        // appears as the text "null".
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
		// Returns false for every argument, matching the empty format this class assigns.
		return false;
	}
    
    @Override
    public void getDTCDescription ( SelftestTranslation selftestTranslation,
            SortModuleTestData sortModuleTestData, DTCInfo dtcInfo, String specificationName, String testId,
            boolean isClearedDtc, boolean isResultData )
    {
        // Unlike GGDSSpec, this passes isResultData to the translator and keeps the specification
        // name unchanged.
        selftestTranslation
                .getGDSTranslatedValue(sortModuleTestData, dtcInfo, specificationName, testId, isClearedDtc,
                isResultData);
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
        // The category takes the caller's protocol, but the protocol itself is always overwritten
        // with "GDS-CAN".
        sortModuleTestData.setSpecificationCategory(protocol);
        sortModuleTestData.setProtocol("GDS-CAN");
    }

    @Override
    public void getModuleDTCFormat ( int moduleAddr, DTCInfo dtcInfo )
    {
        // Same result as getDTCFormat, so the DTC format is empty on both code paths.
        dtcInfo.setDtcFormat("");
    }

}
