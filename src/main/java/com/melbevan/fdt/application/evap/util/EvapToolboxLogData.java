/*
 * Builds EVAP toolbox result records as JAXB objects and sends them on by one of two paths. Each
 * record holds CPV check results (pass or fail plus an FTP delta), run counts, a parameter name
 * and value, and a timestamp. logData puts one result into a reused IDSTools container, wraps it
 * in an Event and hands a StoreEvent to the command invoker asynchronously. writeVehicleHistory
 * decodes a map of per-run strings into results and passes them to EvapImpl.storeResultData. The
 * container, calendar and factories are created once per instance and reused across logData calls.
 */
package com.melbevan.fdt.application.evap.util;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.fdt.application.evap.EvapImpl;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CpvCheckResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.EVAPToolboxDataType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvapToolboxLogData
{
    private static final Logger LOG = LoggerFactory.getLogger(EvapToolboxLogData.class);
    private EvapImpl evapImpl;

    /**
     * Reused by every logData call, which clears its contents before adding the new result.
     */
    private final IDSTools idsTools;
    private final ObjectFactory idsToolsFactory;
    /**
     * Reset to the current time on each logData call rather than created anew.
     */
    private final GregorianCalendar calendar;
    private final CommandInvoker commandInvoker;
    /**
     * Stays null when DatatypeFactory.newInstance fails, because the constructor only logs that
     * failure.
     */
    private DatatypeFactory dataTypeFactory = null;


    /**
     * Creates the JAXB helpers once and looks up the shared command invoker; a failed factory
     * creation is logged, not thrown.
     */
    public EvapToolboxLogData(EvapImpl evapImpl)
    {
        this.idsTools = new IDSTools();
        this.idsToolsFactory = new ObjectFactory();
        this.evapImpl = evapImpl;

        try
        {
            this.dataTypeFactory = DatatypeFactory.newInstance();

        }
        catch (DatatypeConfigurationException e)
        {
            LOG.error("!!DatatypeFactory could not be created!!");
            LOG.error("" + e);
        }
        this.calendar = new GregorianCalendar();
        this.commandInvoker = CommandHelper.getCommandInvoker();
    }


    /**
     * Returns false only when creating or invoking the store command throws SessionException. The
     * store itself runs asynchronously, so its later outcome reaches only the callback's log, not
     * this return value.
     */
    public boolean logData(int cpvCheckRuns, int vbvCheckRuns, boolean cpvCheckPass, double cpvCheckResults)
    {
        boolean logDataSuccess = true;
        Date date = new Date();

        EVAPToolboxDataType result = this.idsToolsFactory.createEVAPToolboxDataType();
        CpvCheckResultType cpvCheckResult = this.idsToolsFactory.createCpvCheckResultType();
        // BigDecimal.valueOf uses the double's shortest string form, so 0.1 stays 0.1 rather than
        // its long binary expansion.
        cpvCheckResult.setFTPdeltaAtCPVcheck(BigDecimal.valueOf(cpvCheckResults));
        result.setParameterName("Test Parameter");
        result.setParamValue("Test Value");
        result.setCpvCheckRuns(new BigInteger("1"));
        result.setVbvCheckRuns(new BigInteger("3"));

        // A failed CPV check gives FAIL.
        if (cpvCheckPass)
        {
            cpvCheckResult.setCpvCheckPassFail(SuccessType.PASS);
        }
        else
        {
            cpvCheckResult.setCpvCheckPassFail(SuccessType.FAIL);
        }
        result.getCpvCheckResults().add(cpvCheckResult);

        this.calendar.setTimeInMillis(date.getTime());
        result.setTimestamp(this.dataTypeFactory.newXMLGregorianCalendar(calendar));

        LOG.info("Data has been set for result, attempting to create and store event");

        try
        {
            // Clearing first keeps results from earlier calls out of this event.
            this.idsTools.getContents().clear();
            this.idsTools.getContents().add(this.idsToolsFactory.createEVAPToolboxData(result));

            Event event = new EventBuilder().setContent(idsTools).createEvent();
            // Returns without waiting; the outcome is reported later to RequestOriginatorImpl.
            commandInvoker.invokeAsync(new StoreEvent(event), new RequestOriginatorImpl());
        }
        catch (SessionException e)
        {
            LOG.error("SessionException when trying to store an event", e);
            logDataSuccess = false;
        }

        return logDataSuccess;
    }

    /**
     * Expects map keys 1 through size with no gaps. A missing key gives null, which makes the
     * substring call throw. Every value must also be at least four characters long.
     */
    public void writeVehicleHistory(int vbvCheckRuns, int cpvCheckRuns, Map<Integer, String> cpvDataValues)
    {
        List<JAXBElement<? extends JAXBSerialisable>> evapResultsData = new ArrayList<JAXBElement<? extends JAXBSerialisable>>();     
        EVAPToolboxDataType evaptbResults = new EVAPToolboxDataType();
        evaptbResults.setCpvCheckRuns(BigInteger.valueOf(cpvCheckRuns));       
        evaptbResults.setParameterName("test");
        evaptbResults.setParamValue("value");
        evaptbResults.setVbvCheckRuns(BigInteger.valueOf(vbvCheckRuns));
        
        // Each entry holds a four-character status followed by the delta value
        for (int run = 1; run <= cpvDataValues.size(); run++)
        {
            CpvCheckResultType cpvCheckResult = this.idsToolsFactory.createCpvCheckResultType();
            String testResult = cpvDataValues.get(run);
            LOG.info(run + " testResult part1: " + testResult.substring(0, 4));
            // Any prefix other than exactly PASS, including lower-case pass, counts as FAIL.
            if (testResult.substring(0, 4).equals("PASS"))
            {
                
                cpvCheckResult.setCpvCheckPassFail(SuccessType.PASS);
            }
            else
            {
                cpvCheckResult.setCpvCheckPassFail(SuccessType.FAIL);
            }
            // The text after the first four characters must parse as a double, so PASS-0.123456
            // gives -0.123456. A parse failure throws NumberFormatException.
            Double delta = Double.parseDouble(testResult.substring(4));
            // Rounds to four decimals: -0.123456 times 10000 is -1234.56, Math.round gives -1235,
            // and dividing by 10000 gives -0.1235.
            delta = (double) Math.round(delta * 10000) / 10000;
            LOG.info(run + " testResult part2: " + delta);           
            cpvCheckResult.setFTPdeltaAtCPVcheck(BigDecimal.valueOf(delta));
            evaptbResults.getCpvCheckResults().add(cpvCheckResult);
        }

        try
        {
            // Uses a new local factory instead of the field, so a failure here only leaves the
            // timestamp unset and the record is still stored.
            DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
            GregorianCalendar calendar = new GregorianCalendar();
            evaptbResults.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));
        }
        catch (DatatypeConfigurationException e)
        {
            LOG.error("Fail write Calendar Date");
        }        
        evapResultsData.add(this.idsToolsFactory.createEVAPToolboxData(evaptbResults));
        // Hands EvapImpl a list that always holds exactly one element.
        this.evapImpl.storeResultData(evapResultsData);        
    }

    /**
     * Callback for the asynchronous store; it only logs the outcome and passes nothing back to
     * logData's caller.
     */
    private static class RequestOriginatorImpl implements RequestOriginator<Void>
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


}
