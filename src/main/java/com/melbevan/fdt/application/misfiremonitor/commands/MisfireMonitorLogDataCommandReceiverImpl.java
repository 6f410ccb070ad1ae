/*
 * Builds a misfire result with fixed placeholder values and hands it to the monitor for storage.
 * The cylinder data, RPM and status fields are set on one MisfireResultType. The tools factory
 * wraps it as a JAXB element, and it is passed in a one-element list.
 */
package com.melbevan.fdt.application.misfiremonitor.commands;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.fdt.application.misfiremonitor.MisfireMonitorImpl;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MisfireMonitorLogDataCommandReceiver;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CylDataType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.MisfireResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolErrorType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MisfireMonitorLogDataCommandReceiverImpl implements MisfireMonitorLogDataCommandReceiver
{

    private final MisfireMonitorImpl mm;
    private static final Logger LOG = LoggerFactory.getLogger(MisfireMonitorLogDataCommandReceiverImpl.class);

    private MMDataBuffer mmDataBuffer;

    public MisfireMonitorLogDataCommandReceiverImpl(final MisfireMonitorImpl mm)
    {
        this.mm = mm;
    }

    @Override
    public boolean logData()
    {
        final List<JAXBElement<? extends JAXBSerialisable>> mmResultsData = new ArrayList<>();

        // Used for the generated JAXB objects
        final MisfireResultType mmResultType = new MisfireResultType();

        final CylDataType cylDataValue = new CylDataType();
        cylDataValue.setCylOrder("1,2,3,4");// Static for demo purposes
        cylDataValue.setCylValue("1,1,1,1");// Static for demo purposes

        mmResultType.setCylData(cylDataValue);
        final float rpm = 55;// Static for demo purposes
        // Math.round on a float gives an int, so 55 becomes BigDecimal 55 with no fractional
        // digits.
        mmResultType.setAverageRPM(BigDecimal.valueOf(Math.round(rpm)));
        mmResultType.setEncyc(ToolErrorType.NOT_USED);// Static for demo purposes
        mmResultType.setVCMComError(SuccessType.PASS);// Static for demo purposes
        mmResultType.setInfoScnSelected(ToolErrorType.NOT_USED);// Static for demo purposes
        mmResultType.setCapture(ToolErrorType.NOT_USED);// Static for demo purposes

        // The factory turns the result into the JAXB element type that the result list expects.
        mmResultsData.add(mm.getToolsFactoryInstance().createMisfire(mmResultType));

        mm.storeResultData(mmResultsData);

        return true;
    }

    //The data buffer is not used when logging the results
    public void setMMDataBuffer(final MMDataBuffer mmDataBuffer)
    {
        this.mmDataBuffer = mmDataBuffer;
    }
}
