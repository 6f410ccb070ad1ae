package com.melbevan.fdt.application.powerbalance.commands;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.fdt.application.powerbalance.PowerBalanceImpl;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.commands.PowerBalanceLogDataCommandReceiver;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CylDataType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.PowerBalanceResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolErrorType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a power balance result for session feedback and holds the data buffer set for a
 * recording.
 */
public class PowerBalanceLogDataCommandReceiverImpl implements PowerBalanceLogDataCommandReceiver {

    private final PowerBalanceImpl pb;
    private PBDataBuffer pbDataBuffer;

    private static final Logger LOG = LoggerFactory.getLogger(PowerBalanceLogDataCommandReceiverImpl.class);

    public PowerBalanceLogDataCommandReceiverImpl(PowerBalanceImpl powerBalanceImpl) {
        this.pb = powerBalanceImpl;
    }

    /**
     * Store power balance results so that the Session service can include them in session feedback
     * @return boolean status of operation
     */
    @Override
    public boolean logData() {
        /**
         * Power Balance Results
         * <pbData>
         *   <cylData>
         *       <cylOrder/>
         *       <cylValue/>
         *   </cylData>
         *   <averageRPM/>
         *   <SCNError/>
         *   <VCMComError/>
         *   <infoScnSelected/>
         *   <capture/>
         *   <injBal/>
         *   <encyc/>
         * </pbData>
         */
        /** For testing purposes can dump some fake data into the structure */
        List<JAXBElement<? extends JAXBSerialisable>> pbResultsData = new ArrayList<>();

        PowerBalanceResultType pbResultType = new PowerBalanceResultType();
        // One CylDataType carries both the cylinder order and the values as comma-separated
        // strings.
        CylDataType cylDataValue= new CylDataType();
        /** Set Cylinder order/value */
        cylDataValue.setCylOrder("4,3,2,1");
        cylDataValue.setCylValue("2.0,0.0,0.0,5.0");
        pbResultType.setCylData(cylDataValue);

        // Average RPM
        pbResultType.setAverageRPM(BigDecimal.valueOf(Math.round((float) 102.0)));
        // Checks not evaluated here are reported as NOT_USED. The VCM comms error is reported as
        // PASS.
        pbResultType.setEncyc(ToolErrorType.NOT_USED);
        pbResultType.setVCMComError(SuccessType.PASS);
        pbResultType.setInfoScnSelected(ToolErrorType.NOT_USED);
        pbResultType.setCapture(ToolErrorType.NOT_USED);
        pbResultType.setInjBal(ToolErrorType.NOT_USED);

        // Build the PowerBalnce Results
        pbResultsData.add(pb.getToolsFactoryInstance().createPowerBalance(pbResultType));

        /*
         * Store the result data
         */
        pb.storeResultData(pbResultsData);

        // Always returns true. An exception from storeResultData propagates instead of producing
        // false.
        return true;
    }

    /**
     * Setter function for PBDataBuffer
     * @param pbDataBuffer the PBDataBuffer for the recording
     */
    public void setPBDataBuffer(PBDataBuffer pbDataBuffer) {
        // Stores the caller's buffer reference as given.
        this.pbDataBuffer = pbDataBuffer;
    }

    /**
     * PBDataBuffer getter function
     * @return the PBDataBuffer
     */
    public PBDataBuffer getPBDataBuffer() {
        return pbDataBuffer;
    }
}
