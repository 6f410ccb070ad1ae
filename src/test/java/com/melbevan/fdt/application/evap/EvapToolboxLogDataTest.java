/*
 * Records one VBV run and two CPV runs, each CPV run with its result string, on an EvapImpl whose
 * storeResultData is captured. It then calls logData and reads the first stored element as the
 * toolbox record.
 */
package com.melbevan.fdt.application.evap;

import static org.junit.Assert.assertEquals;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CpvCheckResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.EVAPToolboxDataType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.junit.Test;

/**
 * EVAP toolbox: the runs of the checks and each canister purge valve result (pass or fail with the
 * fuel tank pressure delta) as the toolbox records them for the vehicle history.
 */
public class EvapToolboxLogDataTest {

    @Test
    public void cpvResultsAreRecordedWithTheirVerdictAndPressureDelta() {
        List<JAXBElement<? extends JAXBSerialisable>> stored = new ArrayList<>();
        EvapImpl evap = new EvapImpl() {
            @Override
            public void storeResultData(List<JAXBElement<? extends JAXBSerialisable>> results) {
                stored.addAll(results);
            }
        };
        // Each toolCounter call counts one run of the named check, giving one VBV and two CPV
        // here.
        evap.toolCounter("VBV Check");
        evap.toolCounter("CPV Check");
        // A result string holds the verdict, a space, then the pressure delta.
        evap.setCpvResults("PASS -120.123456");
        evap.toolCounter("CPV Check");
        evap.setCpvResults("FAIL -985.2");
        evap.logData();

        EVAPToolboxDataType record = (EVAPToolboxDataType) stored.get(0).getValue();
        assertEquals(BigInteger.ONE, record.getVbvCheckRuns());
        assertEquals(BigInteger.valueOf(2), record.getCpvCheckRuns());
        CpvCheckResultType pass = record.getCpvCheckResults().get(0);
        assertEquals(SuccessType.PASS, pass.getCpvCheckPassFail());
        // The delta is kept to four decimals, so -120.123456 becomes -120.1235; BigDecimal equals
        // also compares scale, so the stored value must have scale 4.
        assertEquals(new BigDecimal("-120.1235"), pass.getFTPdeltaAtCPVcheck());
        // Results are listed in the order they were set, so the second entry is the FAIL.
        assertEquals(SuccessType.FAIL, record.getCpvCheckResults().get(1).getCpvCheckPassFail());
    }
}
