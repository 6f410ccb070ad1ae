/*
 * Turns Low Pressure Fuel Test outcomes into stored session events and author-log entries. Each
 * log method builds one FPLD result, stamps it with the current time, places it in the shared
 * IDSTools container and hands a StoreEvent for the test's application to the command invoker
 * without waiting for it. The container and the calendar are instance state that each call resets
 * before use. The leak-down method instead formats the readings held by the test implementation
 * into one author-log line and then empties them.
 */
package com.melbevan.fdt.application.lowpressurefueltest.util;

import com.melbevan.fdt.application.lowpressurefueltest.LowPressureFuelTestImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FPLDEnumType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FPLDResultsType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FuelPressureType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class logs Low Pressure Fuel Test results and events.
 *
 */
public class LowPressureFuelTestLogData
{
    private static final Logger LOG = LoggerFactory.getLogger(LowPressureFuelTestLogData.class);

    /**
     * Shared by both log methods; its contents are cleared before each add, so the event built
     * afterwards carries only the newest result.
     */
    private final IDSTools idsTools;
    private final ObjectFactory idsToolsFactory;
    /**
     * One calendar per instance, reset to the current time in each log call before conversion, so
     * no earlier call's time leaks into a new timestamp.
     */
    private final GregorianCalendar calendar;

    private final CommandInvoker commandInvoker;

    /**
     * Stays null if the factory cannot be created; both log methods use it to build their
     * timestamps.
     */
    private DatatypeFactory dataTypeFactory = null;
    private final LowPressureFuelTestImpl lpftImpl;

    /**
     * Log Data for LPFS Test results and events
     * @param lpImpl the LowPressureFuelTestImpl instance
     */
    public LowPressureFuelTestLogData(LowPressureFuelTestImpl lpImpl)
    {
        lpftImpl= lpImpl;
        idsTools = new IDSTools();
        idsToolsFactory = new ObjectFactory();

        // A failure here is logged and construction still completes, so callers get an instance
        // either way.
        try
        {
            dataTypeFactory = DatatypeFactory.newInstance();
        }
        catch (DatatypeConfigurationException e)
        {
            LOG.error("!!DatatypeFactory could not be created!!");
            LOG.error("" + e);
        }
        calendar = new GregorianCalendar();
        commandInvoker = CommandHelper.getCommandInvoker();

    }

    /**
     * switch to take Test Type and the Test to Start
     * @param testType the test type
     * @param testToSwitchTo the test to switch to
     * @return a boolean relating to Success or Fail
     */
    public boolean logSwitchTest(FPLDEnumType testType, String testToSwitchTo)
    {
        // Stays true unless building or submitting the event throws SessionException; since the
        // store runs asynchronously, true only means the request was handed over, and its outcome
        // reaches RequestOriginatorImpl later.
        boolean isSuccessful = true;

        Date date = new Date();
        FPLDResultsType result = idsToolsFactory.createFPLDResultsType();

        result.setFPLDTestType(testType);
        result.setScreenName(testToSwitchTo);

        // needed for correct time stamp
        calendar.setTimeInMillis(date.getTime());
        // The timestamp marks when this method ran, not when the event is actually stored.
        result.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));

        LOG.info("Data has been set for result, attempting to create and store event");
        try
        {
            // Cleared first because the container outlives each call; without it, earlier results
            // would ride along in this event.
            idsTools.getContents().clear();
            idsTools.getContents()
                    .add(idsToolsFactory.createFPLDResults(result));
            Application application = lpftImpl.getApplication();
            Event event = new EventBuilder().setContent(idsTools)
                    .setApplicationId(application.getProcUid()).createEvent();
            LOG.info("application id for LPFT" + application);
            // Does not wait; a failure during the store itself is only logged by the callback and
            // never changes this method's return value.
            commandInvoker.invokeAsync(new StoreEvent(event),
                    new RequestOriginatorImpl());
        } catch (SessionException e)
        {
            LOG.error("SessionException when trying to store an event", e);
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * Log Data for LPFS Test
     * @param testType the test type
     * @param specPressureRange the spec pressure range
     * @param units the units
     * @param flpPressure the pressure
     * @param isSuccessful boolean for success
     * @return a boolean relating to Success or Fail
     */
    public boolean logData(FPLDEnumType testType, String specPressureRange, String units, double flpPressure, boolean isSuccessful)
    {
        // Same rule as logSwitchTest: false only when SessionException is thrown while building or
        // submitting the event.
        boolean logDataSuccess = true;

        Date date = new Date();
        FPLDResultsType result = idsToolsFactory.createFPLDResultsType();
        FuelPressureType flpPressureType = idsToolsFactory
                .createFuelPressureType();
        flpPressureType.setUnits(units);
        // BigDecimal.valueOf goes through the double's shortest string form, so 2.5 is stored as
        // 2.5 rather than its full binary expansion.
        flpPressureType.setValue(BigDecimal.valueOf(flpPressure));
        result.setFPLDTestType(testType);
        result.setSpecPressureRange(specPressureRange);
        result.setFLPPressure(flpPressureType);
        // The caller's flag alone decides PASS or FAIL; the pressure is not compared to the spec
        // range here.
        if (isSuccessful)
        {
            result.setPassFail(SuccessType.PASS);
        } else
        {
            result.setPassFail(SuccessType.FAIL);
        }
        // needed for correct time stamp
        calendar.setTimeInMillis(date.getTime());
        result.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));

        LOG.info("Data has been set for result, attempting to create and store event");
        try
        {
            idsTools.getContents().clear();
            idsTools.getContents()
                    .add(idsToolsFactory.createFPLDResults(result));
            Application application = lpftImpl.getApplication();
            Event event = new EventBuilder().setContent(idsTools)
                    .setApplicationId(application.getProcUid()).createEvent();
            commandInvoker.invokeAsync(new StoreEvent(event),
                    new RequestOriginatorImpl());
        } catch (SessionException e)
        {
            LOG.error("SessionException when trying to store an event", e);
            logDataSuccess = false;
        }

        return logDataSuccess;
    }

    /**
     * Callback for the asynchronous store; it only logs the outcome and affects no caller's
     * result.
     */
    private static class RequestOriginatorImpl implements
            RequestOriginator<Void>
    {
        @Override
        public void onCommandExecutionSuccess(Void result)
        {
            LOG.info("Event successfully stored in DB!");
        }

        public void onCommandExecutionError(Exception e)
        {
            LOG.error("Failed to store event: {}", e);
        }

    }
    /**
     * Update the actual test results containing entered data table using data imported in Leakdown Test.
     */
    public void addLeakDownTestAuthorLog()
    {
        // The count is raised first, so the heading carries the number of this run.
        lpftImpl.setKoeoTestCount(lpftImpl.getKoeoTestCount() + 1);
        // Fixed order keeps every summary line comparable; any key absent from the map is written
        // as n/a.
        List<String> orderedKeys = Arrays.asList("PumpOn", "PumpOff",
                "10sec", "60sec");
        StringBuilder result = new StringBuilder("{");

        for (String key : orderedKeys)
        {
            result.append(key).append(" - ");

            if (lpftImpl.getLeakDownData().containsKey(key))
            {
                double measuredPressure = lpftImpl.getLeakDownData().get(key);
                // Rounds to one decimal by looking at the hundredths digit: 12.46 gives
                // floor(1246) % 10 = 6, so ceil(124.6) / 10 = 12.5; 12.44 gives 4, so floor(124.4)
                // / 10 = 12.4.
                double roundedPressure = (Math
                        .floor(measuredPressure * 100) % 10 >= 5) ? Math
                        .ceil(measuredPressure * 10) / 10 : Math
                        .floor(measuredPressure * 10) / 10;
                result.append(roundedPressure).append("kPa");
            } else
            {
                result.append("n/a");
            }
            result.append("; ");
        }

        // The result reads like {PumpOn - 12.5kPa; PumpOff - n/a; 10sec - ...; 60sec - ...; },
        // with a trailing separator before the brace.
        result.append("}");

        AuthorLogUtil.createAuthorLogInfo(lpftImpl.getApplication(),
                "Leakdown Test Results #" + lpftImpl.getKoeoTestCount() + ":" + result);
        // Emptied after logging so the next run's summary contains only readings gathered after
        // this one.
        lpftImpl.getLeakDownData().clear();
    }

}
