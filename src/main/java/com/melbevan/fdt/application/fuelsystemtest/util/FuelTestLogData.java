/*
 * Builds fuel test feedback records and submits each one as a StoreEvent command for the running
 * application. All three log methods fill a result object from the ObjectFactory and stamp it with
 * the current time through the shared calendar and DatatypeFactory. Each then makes it the sole
 * entry of the shared IDSTools container and wraps that in an Event carrying the application's
 * proc UID. Finally it invokes the command asynchronously, and it returns false only when a
 * SessionException is caught in that last step.
 */
package com.melbevan.fdt.application.fuelsystemtest.util;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FPLDEnumType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FPLDResultsType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FlowTimeValidity;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FuelPressureType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.InjectorFlowResultsType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.RIFEnumType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.RIFResultsType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SingleInjectorResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class includes logData, logRIFData and logSwitchTest methods
 */
public class FuelTestLogData
{
    private static final Logger LOG = LoggerFactory.getLogger(FuelTestLogData.class);

    /**
     * Shared error text for the three log methods.
     */
    private static final String SESSION_EXCEPTION_MSG = "SessionException when trying to store an event";

    /**
     * One container is reused for every event, and each log method clears it first so an event
     * carries only the current result.
     */
    private final IDSTools idsTools;

    private final ObjectFactory idsToolsFactory;

    /**
     * Reused across calls: each log method sets it to the current time before turning it into an
     * XML timestamp.
     */
    private final GregorianCalendar calendar;

    private DatatypeFactory dataTypeFactory = null;

    private FuelSystemTestImpl fstImpl;

    /**
     * Constructor for FuelTestLogData
     * 
     * @param fstImpl
     */
    public FuelTestLogData(FuelSystemTestImpl fstImpl)
    {
        this.fstImpl = fstImpl;
        idsTools = new IDSTools();
        idsToolsFactory = new ObjectFactory();
        try
        {
            // A DatatypeConfigurationException is logged and swallowed, so construction does not
            // fail on it and the field stays null.
            dataTypeFactory = DatatypeFactory.newInstance();
        }
        catch (DatatypeConfigurationException e)
        {
            LOG.error("!!DatatypeFactory could not be created!!");
            LOG.error("" + e);
        }
        calendar = new GregorianCalendar();
    }

    /**
     * This method is used to log KOEO and KOER data into the database for a switch test
     * 
     * @param testType
     *            - KOER or KOEO
     * @param testToSwitchTo
     *            - Test Name
     * @return boolean true if success.
     */
    public boolean logSwitchTest(FPLDEnumType testType, String testToSwitchTo)
    {
        // The author log entry is made before the event is built, whether or not sending the event
        // later succeeds.
        AuthorLogUtil.createAuthorLogInfo(fstImpl.getApplication(),
                "Log an event in DB to identify that user has switched between KOEO and KOER");
        boolean isSuccessful = true;
        Date date = new Date();
        FPLDResultsType result = idsToolsFactory.createFPLDResultsType();
        result.setFPLDTestType(testType);
        // The screen name carries the test being switched to; no pressure or pass/fail value is
        // set on a switch record.
        result.setScreenName(testToSwitchTo);
        calendar.setTimeInMillis(date.getTime());
        result.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));
        try
        {
            // Clearing first drops the previous call's result from the shared container.
            idsTools.getContents().clear();
            idsTools.getContents().add(idsToolsFactory.createFPLDResults(result));
            Application application = fstImpl.getApplication();
            Event event = new EventBuilder().setContent(idsTools)
                    .setApplicationId(application.getProcUid()).createEvent();
            LOG.info("application ID for FT" + application);
            // The returned flag reflects only whether a SessionException was thrown in this block.
            CommandUtil.invokeCommandAsync(new StoreEvent(event));
        }
        catch (SessionException e)
        {
            LOG.error(SESSION_EXCEPTION_MSG, e);
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * This method is used to log data into the data base.
     * 
     * @param testType
     *            - KOER or KOEO
     * @param specPressureRange
     *            - Specfied pressure range
     * @param units
     *            - Units (psi or kPa)
     * @param flpPressure
     * @param isSuccessful
     *            - Pass / Fail
     * @return logDataSuccess - boolean true if success
     */
    public boolean logData(FPLDEnumType testType, String specPressureRange, String units,
            double flpPressure, boolean isSuccessful)
    {
        boolean logDataSuccess = true;
        Date date = new Date();
        FPLDResultsType result = idsToolsFactory.createFPLDResultsType();
        FuelPressureType flpPressureType = idsToolsFactory.createFuelPressureType();
        flpPressureType.setUnits(units);
        // BigDecimal.valueOf uses the double's canonical string form, so 42.5 is stored as 42.5
        // rather than its exact binary expansion.
        flpPressureType.setValue(BigDecimal.valueOf(flpPressure));

        result.setFPLDTestType(testType);
        result.setSpecPressureRange(specPressureRange);
        result.setFLPPressure(flpPressureType);
        // isSuccessful is the test verdict written as PASS or FAIL, which is separate from
        // logDataSuccess, the flag that reports whether the event could be sent.
        if (isSuccessful)
        {
            result.setPassFail(SuccessType.PASS);
        }
        else
        {
            result.setPassFail(SuccessType.FAIL);
        }
        calendar.setTimeInMillis(date.getTime());
        result.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));
        try
        {
            idsTools.getContents().clear();
            idsTools.getContents().add(idsToolsFactory.createFPLDResults(result));
            Application application = fstImpl.getApplication();
            Event event = new EventBuilder().setContent(idsTools)
                    .setApplicationId(application.getProcUid()).createEvent();
            CommandUtil.invokeCommandAsync(new StoreEvent(event));
        }
        catch (SessionException e)
        {
            LOG.error(SESSION_EXCEPTION_MSG, e);
            logDataSuccess = false;
        }
        return logDataSuccess;
    }

    /**
     * This method is used to log RIF data into the database
     * 
     * @param testType
     * @param finalValues
     * @return logDataSuccess
     */
    public boolean logRIFData(RIFEnumType testType, Map<Integer, Integer> finalValues)
    {
        boolean logDataSuccess = true;
        Date date = new Date();
        // The calendar is set here and read only when the timestamp is built after the injector
        // loop.
        calendar.setTimeInMillis(date.getTime());
        RIFResultsType rifResult = idsToolsFactory.createRIFResultsType();
        InjectorFlowResultsType injectorFlowResult = idsToolsFactory.createInjectorFlowResultsType();
        FuelPressureType flpPressureType = idsToolsFactory.createFuelPressureType();
        rifResult.setRIFTestType(testType);
        injectorFlowResult.setInjectorFiringOrder(fstImpl.getTestParameters().getFiringOrder());
        flpPressureType.setUnits("KPa");
        // The fuel pressure is not read for RIF, so it is logged as 0.
        flpPressureType.setValue(BigDecimal.valueOf(0));
        // Entries must be plain integers with no spaces around the commas, or Integer.parseInt
        // throws a NumberFormatException that is not caught here.
        String[] cylFiringOrdr = fstImpl.getTestParameters().getFiringOrder().split(",");
        for (int i = 0; i < cylFiringOrdr.length; i++)
        {
            // Keys are tried only from 1 to finalValues.size(), so a cylinder number above the map
            // size is skipped. Example: firing order "2,1,3" with finalValues {1=110, 2=-2} logs
            // injector 2 with NO_FLOW, then injector 1 with 110 and VALID, and never matches
            // cylinder 3 because z stops at 2.
            for (int z = 1; z <= finalValues.size(); z++)
            {
                if (z == Integer.parseInt(cylFiringOrdr[i]))
                {
                    SingleInjectorResultType singleInjectorResultType = idsToolsFactory
                            .createSingleInjectorResultType();
                    singleInjectorResultType.setInjectorNumber(new BigInteger(cylFiringOrdr[i]));
                    // A key in range that is missing from the map, or mapped to null, is logged as
                    // flow 0 with VALID.
                    int flowvalue = finalValues.get(z) != null ? finalValues.get(z) : 0;
                    singleInjectorResultType.setFlowTime(BigInteger.valueOf(flowvalue));
                    // The values -1 to -4 are status codes, yet they are still stored as the flow
                    // time as well as setting the validity; any other value, including other
                    // negatives, counts as VALID.
                    if (flowvalue == -1)
                    {
                        singleInjectorResultType.setFlowTimeValid(FlowTimeValidity.INVALID_DATA);
                    }
                    else if (flowvalue == -2)
                    {
                        singleInjectorResultType.setFlowTimeValid(FlowTimeValidity.NO_FLOW);
                    }
                    else if (flowvalue == -3)
                    {
                        singleInjectorResultType.setFlowTimeValid(FlowTimeValidity.LOW_FLOW);
                    }
                    else if (flowvalue == -4)
                    {
                        singleInjectorResultType.setFlowTimeValid(FlowTimeValidity.HIGH_FLOW);
                    }
                    else
                    {
                        singleInjectorResultType.setFlowTimeValid(FlowTimeValidity.VALID);
                    }
                    // One shared pressure object is attached to every injector entry.
                    singleInjectorResultType.setFuelPressure(flpPressureType);
                    injectorFlowResult.getInjectorFlow().add(singleInjectorResultType);
                    // At most one z can equal the parsed cylinder number, so the search stops at
                    // the first match.
                    break;
                }
            }
        }
        rifResult.setInjectorFlowResults(injectorFlowResult);
        rifResult.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));
        try
        {
            idsTools.getContents().clear();
            idsTools.getContents().add(idsToolsFactory.createRIFResults(rifResult));
            Application application = fstImpl.getApplication();
            Event event = new EventBuilder().setContent(idsTools)
                    .setApplicationId(application.getProcUid()).createEvent();
            CommandUtil.invokeCommandAsync(new StoreEvent(event));
        }
        catch (SessionException e)
        {
            LOG.error(SESSION_EXCEPTION_MSG, e);
            logDataSuccess = false;
        }
        return logDataSuccess;
    }
}
