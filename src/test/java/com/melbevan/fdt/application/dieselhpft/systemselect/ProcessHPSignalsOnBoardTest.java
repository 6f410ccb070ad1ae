package com.melbevan.fdt.application.dieselhpft.systemselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.fdt.application.dieselhpft.DieselHpftImpl;
import com.melbevan.fdt.application.dieselhpft.common.BuildUpDropDownCalc;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.HPFSTBPhaseResultsType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.HPFSTBResultsType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.junit.Test;

/**
 * Diesel HPFT: the build-up and drop-down times that routine 0x4055 reports are judged against the
 * limit table and stored as the tool's result.
 */
public class ProcessHPSignalsOnBoardTest {

    /** The tool with its result store captured. */
    private static class StoringDieselHpft extends DieselHpftImpl {
        private final List<JAXBElement<? extends JAXBSerialisable>> stored = new ArrayList<>();

        @Override
        public void storeResultData(final List<JAXBElement<? extends JAXBSerialisable>> results) {
            stored.addAll(results);
        }
    }

    @Test
    public void phaseTimesPassOnlyInsideTheirLimits() {
        final StoringDieselHpft hpft = new StoringDieselHpft();
        final ProcessHPSignalsOnBoard onBoard = new ProcessHPSignalsOnBoard(hpft, new ArrayList<Signal>(),
                new StreamVariable(null));
        // Build-up and drop-down ms of phases 1-4, then phase 5: phase 2 builds up too slowly,
        // phase 3 drops too fast.
        final ArrayList<Integer> routineTimes =
                new ArrayList<>(Arrays.asList(300, 500, 450, 500, 300, 350, 300, 500, 0, 500, 0));
        // Build-up min, max, drop-down min, max of phases 1-4, then phase 5 drop-down min, max.
        final ArrayList<Integer> limits = new ArrayList<>(Arrays.asList(100, 400, 400, 600, 100, 400, 400, 600,
                100, 400, 400, 600, 100, 400, 400, 600, 400, 600));

        onBoard.getResultsFromRoutine(routineTimes, limits);

        final List<HPFSTBPhaseResultsType> phases =
                ((HPFSTBResultsType) hpft.stored.get(0).getValue()).getHPFSTBPhaseResults();
        assertEquals(5, phases.size());
        assertEquals(SuccessType.PASS, phases.get(0).getHPFSTBBuildUpResults().getPassFail());
        assertEquals(SuccessType.PASS, phases.get(0).getHPFSTBDropDownResults().getPassFail());
        assertEquals(SuccessType.FAIL, phases.get(1).getHPFSTBBuildUpResults().getPassFail());
        assertEquals(SuccessType.FAIL, phases.get(2).getHPFSTBDropDownResults().getPassFail());
        assertEquals(SuccessType.PASS, phases.get(4).getHPFSTBDropDownResults().getPassFail());
    }

    @Test
    public void theLimitsFollowTheCoolantTemperatureInTenthsOfADegree() {
        final DieselHpftImpl hpft = new DieselHpftImpl();
        // Slope, intercept and offset of build-up, then of drop-down: (1000 * T + 1000) / 100
        // with T in Fahrenheit; 21 C is 69.8 F.
        final String step = "1000,1000,0,1000,1000,0";
        hpft.setHpftBD1(step);
        hpft.setHpftBD2(step);
        hpft.setHpftBD3(step);
        hpft.setHpftBD4(step);
        hpft.setHpftD5("400,600");
        assertEquals(Integer.valueOf(708), new BuildUpDropDownCalc(hpft).calculateMinMaxRoutineBased(21).get(1));
    }

    @Test
    public void anOnboardRunWithoutFd94EndsWithItsResult() {
        final StoringDieselHpft hpft = new StoringDieselHpft();
        final ProcessHPSignalsOnBoard onBoard = new ProcessHPSignalsOnBoard(hpft, new ArrayList<Signal>(),
                new StreamVariable(null));

        onBoard.getResultsFromRoutineNoFD94(
                new ArrayList<>(Arrays.asList(300, 500, 450, 500, 300, 350, 300, 500, 0, 500, 0)));

        assertTrue(hpft.stored.isEmpty());
    }
}
