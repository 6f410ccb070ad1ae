package com.melbevan.fdt.application.catl.batthealth.template;

import com.melbevan.dsp.domain.application.services.DspTesterPresent;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.services.DiagSessionInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.fdt.application.catl.batthealth.CatlBattHealthImpl;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.iocontrol.SecurityRequest;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.DSPDomainComms;
import com.melbevan.otx.services.security.exception.SecurityServiceException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds raw diagnostic requests for the BECM on the network given at construction and sends them
 * through impl's or its own DSP comms.
 */
public class NewCommsInteraction {

    private CatlBattHealthImpl impl;

    private static final Logger LOG = LoggerFactory.getLogger(NewCommsInteraction.class);

    private ServiceProcessor dspService;

    private HmiInteraction hmi;

    private final VehicleNetwork networkTypeBECM;

    public NewCommsInteraction(CatlBattHealthImpl genImpl, HmiInteraction hmi, VehicleNetwork vehicleNetwork) {
        this.impl = genImpl;
        this.hmi = hmi;
        this.networkTypeBECM = vehicleNetwork;
    }


    /**
     * Connect to DSP comms.
     */
    public void connectComms() {
        try {
            impl.setupDSP(networkTypeBECM);
            // Gives the connection 100 ms before the first request. Setup failures are only
            // logged, so callers proceed unconnected.
            impl.sleepTime(100);
        } catch (VehicleCommsException e) {
            LOG.error("fail to init DSP comms", e);
        }
    }

    /**
     * Disconnect to DSP comms.
     */
    public void disconnectComms() {
        try {
            LOG.info("Disconnect Comms");
            impl.disconnectDSP();
            // Stops processes after dropping the connection. The processor is looked up lazily on
            // first use.
            getDspService().stopAllProcess();
        } catch (VehicleCommsException e) {
            LOG.error("fail to disconnect DSP comms", e);
        }
    }

    /**
     * Request security access from BECM
     * @param nodeAddress Address associated with service being requested
     * @throws VehicleCommsException if DSP comms fail
     */
    public void securityTwentySeven(int nodeAddress) throws VehicleCommsException {
        SecurityRequest securityRequest = new SecurityRequest();
        boolean isGGDS = false;
        VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(nodeAddress));
        // A SecurityServiceException is logged and swallowed, so callers carry on without security
        // access. Only VehicleCommsException propagates.
        try {
            securityRequest.requestSecurityAccess(nodeAddress, isGGDS, networkType, DiagSessionInput.Session
                    .EXTENTED_SESSION, false);
        } catch (SecurityServiceException e) {
            LOG.error("Failed to request security access", e);
        }
    }


    /**
     * Sends tester present.
     */
    public void testerPresent() {
        LOG.info("Start Tester Present");

        VehicleNetwork pcmNetworkType = DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(2016));
        DspTesterPresent.getInstance(null).startTesterPresent(2015, pcmNetworkType, 2);

        // Waits 1 s after starting tester present before any further requests.
        impl.sleepTime(1000);
    }

    /**
     * Sets diagnostic session to default then extended session.
     *
     */
    public void diagSessionTen(int nodeAddress) {
        SecurityRequest securityRequest = new SecurityRequest();

        // Default session first, then extended, with 1 s after each so the module settles before
        // the next request.
        securityRequest.changeDiagnosticSession(nodeAddress,
                DiagSessionInput.Session.DEFAULT_SESSION);
        impl.sleepTime(1000);

        securityRequest.changeDiagnosticSession(nodeAddress,
                DiagSessionInput.Session.EXTENTED_SESSION);
        impl.sleepTime(1000);

    }

    /**
     * This method sends a ReadDataByIdentifier request to the network specified ModuleAddress and returns the
     * DID's data.
     * Takes the DID response and returns the DID's data.
     * @param moduleAddress the BECM address
     * @param didAddress the address is stored as an int but put into the
     *                   byte-buffer as two hex bytes
     * @param performConversion divisor used to convert the raw value to a decimal value when at least 1.
     *       Otherwise the response string is returned as is.
     * @param returnSize         the number of bytes messageResponse should contain.
     * @return the DID's data as a String
     * @throws VehicleCommsException if the DspCommsUtil throws an exception, for example, time out
     */
    public String didReadTwentyTwo(int moduleAddress, int didAddress, double performConversion, int returnSize)
            throws VehicleCommsException {
        double returnValue = 0;
        // A 4-byte address, the service byte and a 2-byte DID fill exactly 7 bytes. ByteBuffer is
        // big-endian, so DID 0x1234 goes out as 0x12 then 0x34.
        ByteBuffer message = ByteBuffer.allocate(7);
        message.putInt(moduleAddress);
        message.put((byte) 0x22);
        message.put((byte) (didAddress >>> 8));
        message.put((byte) didAddress);
        List<VehicleMessage> messages = new ArrayList<>();
        messages.add(new VehicleMessage(networkTypeBECM, message.array()));
        List<VehicleMessage> vehicleResponse = impl.sendDSPDomainCommsRequest(messages, 1, true,
                200);

        // With several responses the last converted one wins; with none, "0.0" is returned.
        for (VehicleMessage vMessage : vehicleResponse) {
            // Below 1, the raw response text is returned. Otherwise the last returnSize bytes are
            // read at three characters each, so a tail "0F A0 " with returnSize 2 gives 0x0FA0 =
            // 4000, and divisor 1000 yields "4.0".
            if (performConversion >= 1) {
                String didValue = vMessage.getDataAsString().substring
                        ((vMessage.getDataAsString().length() - (returnSize * 3))).replace(" ", "");
                // Decoded as a long so 4-byte replies with the top bit set read as unsigned values.
                long rawValue = Long.decode("0x" + didValue);
                returnValue = ((double) rawValue / performConversion);
            } else {
                return vMessage.getDataAsString();
            }


        }

        return Double.toString(returnValue);
    }

    /**
     * Sends a popup to ask the user to press OK to continue or exit out. On continue, changes the module into
     * diag session ten, requests security (27) and initiates the DID write of "2E" command.
     *
     * @param moduleAddress the BECM address
     * @param didAddress the DID to write
     * @param valueRead value previously read from the DID
     * @param writeBytes bytes to write
     */
    public void didWriteSetup(int moduleAddress, int didAddress, String valueRead, byte[] writeBytes) {

        StringBuilder sb = new StringBuilder();
        for (byte indivByte : writeBytes) {
            // Integer.toHexString sign-extends bytes, so 0xA5 displays as "ffffffa5".
            sb.append(Integer.toHexString(indivByte) + ",");
        }

        String[] promptMessage = {"Value Read: " + valueRead, "Value to write: "
                + sb.toString(), "continue to write?"};

        if (hmi.openPopUpReturn(promptMessage)) {
            // 0x10 only reaches returnSize. The read-back uses no divisor, so it returns the raw
            // response and that size is not used.
            String writtenValue = didWrite2E(moduleAddress, didAddress, writeBytes, 0x10);
            String[] writeMessage = {"Wrote: " + writtenValue};
            hmi.openPopUP(writeMessage);
        } else {
            String[] doneMessage = {"Done"};
            hmi.openPopUP(doneMessage);
        }

    }

    /**
     * This method initiate the DID write of "2E" command by the diagnostic tool of the specific DID for the selected
     * module and returns the DID data that was written to and read back for verification.
     * sends a ReadDataByIdentifier request to the network specified ModuleAddress and returns the
     * DID's data.
     * Takes the DID response and returns the DID's data.
     * @param moduleAddress the BECM address
     * @param didAddress the address is stored as an int but put into the
     *                   byte-buffer as two hex bytes
     * @param writeBytes  value from input input
     * @param returnSize         the number of bytes messageResponse should contain.
     * @return the DID's data that was written to and read back for verification.
     */
    public String didWrite2E(int moduleAddress, int didAddress, byte[] writeBytes,
                             int returnSize) {
        LOG.info("set diag session, security and then write");
        DSPDomainComms dsp = new DSPDomainComms();
        String returnValue = null;
        // The session changes before connecting and security is requested after it; the write is
        // sent last.
        diagSessionTen(moduleAddress);
        try {
            dsp.connect();
            securityTwentySeven(moduleAddress);

            // The buffer holds the 7 header bytes followed by exactly the data bytes, and the whole
            // array is sent.
            ByteBuffer message = ByteBuffer.allocate(7 + writeBytes.length);
            message.putInt(moduleAddress);
            message.put((byte) 0x2E);
            LOG.info("bit shift right: " + Integer.toHexString(didAddress >>> 8));
            message.put((byte) (didAddress >>> 8));
            LOG.info("bit shift left: " + Integer.toHexString(didAddress));
            message.put((byte) didAddress);

            for (byte indivByte : writeBytes) {
                message.put(indivByte);
            }

            List<VehicleMessage> messages = new ArrayList<>();
            messages.add(new VehicleMessage(networkTypeBECM, message.array()));
            // send the DSP request once
            dsp.sendDSPRequest(messages, 1, false, 200, false);

            // Reads the DID back raw for the caller to compare. Returns null if a comms exception
            // occurs before this line.
            returnValue = didReadTwentyTwo(moduleAddress, didAddress, 0, returnSize);
        } catch (VehicleCommsException e) {
            LOG.error("DID Write fail ", e);
        }

        return returnValue;

    }


    /**
     * Sends an IO control request to the BECM.
     * @param didAddress Address used to send information to proper module
     * @param controlValue control state value to send.
     */
    public void ioControl(int didAddress, int controlValue) {
        LOG.info("set diag session, security and then write");
        DSPDomainComms dsp = new DSPDomainComms();
        // Always addresses 2016 for session, security and request, whatever the DID.
        diagSessionTen(2016);
        try {
            dsp.connect();
            securityTwentySeven(2016);


            // Address, service 0x2F, the 2-byte DID, the 0x03 byte and one value byte fill exactly
            // 9 bytes.
            ByteBuffer message = ByteBuffer.allocate(9);
            message.putInt(2016);
            message.put((byte) 0x2F);
            LOG.info("bit shift right: " + Integer.toHexString(didAddress >>> 8));
            message.put((byte) (didAddress >>> 8));
            LOG.info("bit shift left: " + Integer.toHexString(didAddress));
            message.put((byte) didAddress);

            message.put((byte) 0x03);
            // Only the low byte of controlValue is sent.
            message.put((byte) controlValue);

            List<VehicleMessage> messages = new ArrayList<>();
            messages.add(new VehicleMessage(networkTypeBECM, message.array()));
            // send the DSP request once
            dsp.sendDSPRequest(messages, 1, false, 200, false);
        } catch (VehicleCommsException e) {
            LOG.error("Fail IO Control", e);
        }
    }

    /**
     * Method used to send service 31 message.
     *
     * @param moduleAddress       Network address derived from impl
     * @param routineAddress      Routine address provided by routine mml
     * @param input               List of routine inputs required to be sent
     * @param secNeeded           Needed to see if security needed
     * @param requestResults Boolean to handle how message is built.
     * @return returns the response of the vehicle.
     */
    public List<VehicleMessage> routineThirtyOne(int moduleAddress, int routineAddress,
                                                 List<Integer> input, boolean secNeeded,
                                                 boolean requestResults) throws VehicleCommsException {

        checkIfSecurityIsNeeded(moduleAddress, secNeeded);

        // 8 fixed bytes: two zero bytes plus a 16-bit address (the same layout putInt gives
        // elsewhere for addresses up to 0xFFFF), service, subfunction and 2-byte routine id. One
        // byte per input follows.
        ByteBuffer message = ByteBuffer.allocate(8 + input.size());

        message.put((byte) 0x00);
        message.put((byte) 0x00);

        message.put((byte) (moduleAddress >>> 8));
        message.put((byte) moduleAddress);

        message.put((byte) 0x31);
        // 0x03 requests a routine's results; 0x01 starts it.
        if (requestResults) {
            message.put((byte) 0x03);
        } else {
            message.put((byte) 0x01);
        }


        message.put((byte) (routineAddress >>> 8));
        message.put((byte) routineAddress);

        handleMessageInput(input, message);

        List<VehicleMessage> messages = new ArrayList<>();
        messages.add(new VehicleMessage(networkTypeBECM, message.array()));

        // send the DSP request once
        List<VehicleMessage> vehicleResponse = impl.sendDSPDomainCommsFilterPend(messages, 1, true,
                222);

        // One retry when the first attempt returns nothing; a second empty result is returned as
        // is.
        if (vehicleResponse.isEmpty()) {
            vehicleResponse = impl.sendDSPDomainCommsFilterPend(messages, 1, true,
                    222);
        }
        return vehicleResponse;

    }

    /**
     * Method handles the process elicited if routine is secured.
     * @param moduleAddress Network address derived from impl
     * @param secNeeded Boolean secured
     * @throws VehicleCommsException throws exception
     */
    private void checkIfSecurityIsNeeded(int moduleAddress, boolean secNeeded) throws VehicleCommsException {
        if (secNeeded) {
            diagSessionTen(moduleAddress);
            securityTwentySeven(moduleAddress);
        }
    }

    /**
     * Method handles the routine input value list and adds to the message byte buffer.
     * @param input List of the routine input value needed for the message
     * @param message message byte buffer used for message version of vehicle message
     */
    private void handleMessageInput(List<Integer> input, ByteBuffer message) {
        for (int addition : input) {
            // Each input is truncated to its low byte, so 300 is sent as 0x2C.
            message.put((byte) addition);
        }
    }

    /**
     * A lazy, unsynchronized lookup, cached for later calls.
     */
    public ServiceProcessor getDspService() {
        if (dspService == null) {
            dspService = ServiceHelper.getService(ServiceProcessor.class);
        }
        return dspService;
    }
}
