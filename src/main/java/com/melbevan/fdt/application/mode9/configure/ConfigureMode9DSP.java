/*
 * Reads Mode 9 information from the vehicle over the DSP link and hands the decoded values to the
 * result screen. Construction probes DID F810 with a service 0x22 read, and a reply ending in 01
 * switches the supported-type and per-type requests from service 09 to the 0x22 F8xx form.
 * processModule drives one run: it queries the supported-type bitmaps, decodes them through
 * findSupport and determineMonitorID into infoTypeSupported, optionally queries the 0x40 and 0x60
 * ranges, then requests each listed type, decodes each reply in decipherInfoTypeData and passes
 * the rows on through GetInfoTypeData. The counter, duplicate table, flags and supress field are
 * written while bitmaps are decoded and read by later steps, so these steps must run in that
 * order.
 */
package com.melbevan.fdt.application.mode9.configure;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.KeyState;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.mode9.Mode9Impl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mode9 Class that handles all the vehicle communications
 * with a device. Updates the result screen with data
 * received from vehicle.
 */
public class ConfigureMode9DSP {

    private static final transient Logger LOG = LoggerFactory.getLogger(ConfigureMode9DSP.class);

    /**
     * Info types (written in decimal, so 8 and 11 are 0x08 and 0x0B) whose reply holds several
     * labelled records, each translated under its own numbered key, rather than one value under a
     * single description.
     */
    private static final List<Integer> LARGEINFOTYPES = Arrays.asList(
            8, 11, 22, 23, 24, 25, 26, 27, 28, 29, 31, 33, 34, 36, 37, 38, 39, 40, 41, 82, 84, 119, 120);

    private final Mode9Impl mode9;
    /**
     * Created by processModule; checkDeviceException and getSupportedInfoTypes close it, so they
     * rely on processModule having run first.
     */
    private BusyScreen busyScreen = null;
    /**
     * Running info type number while a bitmap is decoded: each bit examined advances it by one,
     * and a "00" byte advances it by eight.
     */
    private int counterInfoTypeSupport;
    /**
     * Info types found supported, kept without repeats; getInfoTypes sorts it and requests each
     * entry.
     */
    private final List<Integer> infoTypeSupported = new ArrayList<>();
    private final GetInfoTypeData passData = new GetInfoTypeData();
    private String description;
    /**
     * Single-element extra-value array passed for single-value info types, where only the
     * description and converted values matter.
     */
    private final String[] add = new String[1];
    /**
     * Set when the supported-type query produced nothing usable or a retry already ran, so
     * processModule skips the per-type phase.
     */
    private boolean supress = false;
    /**
     * Per info type count of how many times it was reported supported, starting at 1; the count is
     * handed to the per-type request for that type.
     */
    private final int[] duplicates = new int[255];
    static final int RETRYATTEMPTS = 3;
    private int retryAttempts = 0;
    /**
     * True when the F810 probe succeeded; selects the DID request forms and the wider response
     * offsets used while parsing.
     */
    private boolean supportDidRead = false;
    /**
     * Set by determineMonitorID when bit 0x40 or 0x60 is seen, asking processModule to query the
     * next range.
     */
    private boolean supportExtraInfoTypesForty = false;
    private boolean supportExtraInfoTypesSixty = false;

    private final Units unit = new Units();

    /**
     * Construction already talks to the vehicle: readPathSwitch sets up DSP and sends the F810
     * read, so mode9 must be ready for comms before this runs.
     */
    public ConfigureMode9DSP(Mode9Impl mode9Impl) {
        this.mode9 = mode9Impl;
        // Every type starts at 1 so a type reported by one module gives a count of 1 to its
        // request.
        Arrays.fill(this.duplicates, 1);  

        if (readPathSwitch()) {
            supportDidRead = true;
        }
    }
    
    //looking 01 for support
    private boolean readPathSwitch(){
        LOG.info("Read DID:  F810");
        try{
            return readPathSwitchDid(0x10);
        } catch (VehicleCommsException e) {
            LOG.error("Exception calling readPathSwitchDid.", e);
        }
        return false;
    }

    /**
     * Returns true only when a reply to the F810 read ends in 01; setup and send failures are
     * logged and lead to false unless the device-retry branch recurses.
     */
    private Boolean readPathSwitchDid(int valueOne) throws VehicleCommsException {
        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(mode9.getApplication()
                .getProcUid());
        List<VehicleMessage> messages = new ArrayList<>();
        List<VehicleMessage> vehicleResponses = new ArrayList<>();
        // ByteBuffer is big-endian by default, so putInt writes the 0x7E0 header into bytes 0 to
        // 3; the absolute puts then fill bytes 4 to 6 with 22 F8 and the DID low byte.
        ByteBuffer message = ByteBuffer.allocate(7);
        message.putInt(0x7E0);
        
        message.put(4, (byte)0x22);
        message.put(5, (byte)0xF8);
        message.put(6, (byte) valueOne);
        messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));
        
        try {
            AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(),"DSP setup" );
            // A setup failure is only logged; the read is still attempted.
            mode9.setupDSP();
        } catch (VehicleCommsException e) {
            LOG.error("Fail to setup comms", e);
        }
         
       try {
            vehicleResponses = mode9.sendDSPDomainCommsRequest(messages, 1, false, 500);
        } catch (VehicleCommsException e) {
            LOG.error("Fail to setup comms for service 22 ", e);
            // The baton lock is released before device handling so the device dialog can proceed.
            applicationBatonListener.setLockFreeStatus(true);
            if(e.getCause() instanceof J2534Exception){
                DeviceHandlingResponse deviceHandlingResponse = mode9.getComplexToolApplication().getDeviceConnection();
                if (DeviceHandlingResponse.OK_RETRY == deviceHandlingResponse) {
                    // Recurses with 0x10 whatever valueOne was, and returns that attempt's result.
                    return readPathSwitchDid(0x10);
                } else {
                    // After stopping, execution falls through with an empty response list, so the
                    // method returns false.
                    mode9.setStopApp(true);
                    mode9.getComplexToolApplication().stopAll();
                }
            }
        }

        if (vehicleResponses.isEmpty()) {
            LOG.info("No Response F810 DID Read");            
        }else{

            for (VehicleMessage vM : vehicleResponses) {
                if (vM.getDataAsString().length() > 1) {
                    String didResponse = vM.getDataAsString().substring(0, vM.getDataAsString().length());
                    LOG.info("F810 Return value: " + didResponse);
                    // Responses are hex bytes separated by single spaces, so splitting yields one
                    // token per byte.
                    String []didResponseArray = didResponse.split(" ");
                    // Needs more than seven bytes and a final byte of 01; a nine-byte reply ending
                    // "... 01" returns true, and the first such reply wins.
                    if (didResponseArray.length > 7 && didResponseArray[(didResponseArray.length-1)].equals("01")){
                        LOG.info("Got positive response for did F810.");
                        return true;
                    }
                }
            }      
        }
        return false;
    }
    
    /**
     * Acts only when the failure came from the J2534 layer; other comms failures are left as
     * already logged.
     */
    private void checkDeviceException(VehicleCommsException e){
        if(e.getCause() instanceof J2534Exception){
            this.busyScreen.closeBusyScreen();
            DeviceHandlingResponse deviceHandlingResponse = mode9.getComplexToolApplication().getDeviceConnection();
            if (DeviceHandlingResponse.OK_RETRY == deviceHandlingResponse) {
                // On OK_RETRY the whole run restarts through processModule.
                processModule();
            } else {
                LOG.error("Fail reading Mode 9 Data");
                AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(),"User clicked Cancel" );
                mode9.getComplexToolApplication().stopAll();
            }
        }
    }

    public void processModule() {

        // The stop flag, set when device handling fails, ends this and any recursive retry runs
        // before they touch the vehicle.
        if(mode9.getStopApp()){
            return;
        }
        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(mode9.getApplication()
                .getProcUid());

        try {
            // A setup failure is logged and the run continues.
            mode9.setupDSP();
        } catch (VehicleCommsException e) {
            applicationBatonListener.setLockFreeStatus(true);
            LOG.error("Fail to setup comms");
        }
        HmiComplexToolApplication<?> m9App = mode9.getComplexToolApplication();
        this.busyScreen = new BusyScreen(m9App);
        this.busyScreen.showBusyScreen(Translator.getMessage("mode9.title"),
                Translator.getMessage("mode9.busy.pingingsignals"));

        // May set the 0x40 and 0x60 flags, and may set supress when no usable answer came back.
        getSupportedInfoTypes();
        if(supportExtraInfoTypesForty){
            // Presetting the counter to 0x40 makes the first bit of the 0x40 reply number as 0x41.
            counterInfoTypeSupport = 0x40;
            try{
                requestSupportedMode9InfoTypesExtra(0x40);
            }catch(VehicleCommsException e){
                applicationBatonListener.setLockFreeStatus(true);
                LOG.error("failing extra infotype 0x40");
            }
        }

        if(supportExtraInfoTypesSixty){
            try{
                // The counter is not reset here, so numbering continues from where the 0x40 pass
                // left it, e.g. 0x40 + 32 = 0x60 after one four-byte bitmap, giving 0x61 for the
                // first bit.
                requestSupportedMode9InfoTypesExtra(0x60);
            }catch(VehicleCommsException e){
                applicationBatonListener.setLockFreeStatus(true);
                LOG.error("failing extra infotype 0x60");
            }  
        }

        try {
            if(!this.supress){
                getInfoTypes();
                this.busyScreen.closeBusyScreen();
                mode9.disconnectDSP();
                // Rows are sorted before being handed to the result screen.
                this.passData.finishSort();
                applicationBatonListener.setLockFreeStatus(true);
                this.passData.passtoResultScreen(this.mode9);
            }
        } catch (VehicleCommsException e) {
            applicationBatonListener.setLockFreeStatus(true);
            checkDeviceException(e);
            try {
                mode9.disconnectDSP();
            } catch (VehicleCommsException e2) {
                LOG.error("Failed clearing comms");
            }
        }

        // Runs after the try block, so on the success path disconnectDSP is called a second time.
        try {
            mode9.disconnectDSP();
        } catch (VehicleCommsException e) {
            LOG.error("fail to disconnect");
        }

    }

    /**
     * Request for supported info types will be sent to the vehicle and
     * will be interpreted from the responses. Methods called will also
     * handle responses. Handles OTA negative responses and error messages
     * if the vehicle does not respond. Retries if no response is given
     * based off the constant RETRYATTEMPTS.
     */
    public void getSupportedInfoTypes() {
        // Either an empty reply list or a comms exception leads to the key-state check, which
        // decides between retrying and aborting.
        try {
            AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(),"Entering Call to request InfoType Supported for 0x00, 0x20" );   
            List<VehicleMessage> vehicleMessage;
            //send ota 09
            if(!supportDidRead){
               vehicleMessage = requestSupportedMode9InfoTypes();
            }else{
               vehicleMessage = requestSupportedMode9InfoTypesDid();
            }

            //no response
            if (vehicleMessage.isEmpty()) {
                this.busyScreen.closeBusyScreen();
                // The key-state result decides whether another attempt is worthwhile.
                boolean check = mode9.useDataNeutralKeyState();

                // A pending OTA negative response takes priority: the flag is cleared and the
                // application stopped, without retrying.
                if(KeyState.hasOTANegResponse()){
                    this.supress = true;
                    KeyState.setOTANegResponse(false);
                    mode9.getComplexToolApplication().stopAll();
                    return;
                }

                // Up to RETRYATTEMPTS (3) retries re-enter processModule; supress is set
                // afterwards so this outer run does not repeat the per-type phase.
                if(check && retryAttempts < RETRYATTEMPTS){
                    retryAttempts++;
                    LOG.info("Retry attempt: "+retryAttempts);
                    AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(),"Exceeed retry attempts Mode 9 Could Not Run" );  
                    processModule();
                    this.supress = true;

                }else if(check){
                    // Retries exhausted with a good key state: a popup is shown and the failure
                    // stored as a service 09 error.
                    LOG.info("No Communication, abort test.");  
                    String[] mess = {"iocontrolfailure.subfunction.notsupported"};                   
                    SimplePopupRunnable.showPopup("mode9.title", mess , "fdt.exit");
                    this.supress = true;
                    Exception e = new Exception("No Response from Service 09 for Mode 09 application");
                    AuthorLogUtil.createAuthorErrorLogSnapshot(mode9.getApplication(), "KeyState was successful but Service 09 is still giving No Response for Mode 09 application",e);
                    AuthorLogUtil.storeApplicationError(mode9.getApplication(),e,ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.SERVICE_09_ERROR); 
                }
            } else {
                for (VehicleMessage vM : vehicleMessage) {
                    // Bytes occupy three characters each ("XX "), so index 12 is the fifth byte;
                    // replies of 12 characters or fewer, or whose fifth byte is 7F, are skipped.
                    if (vM.getDataAsString().length() > 12 && !vM.getDataAsString().startsWith("7F", 12)) {
                        // Offset 17 is the separator before the seventh byte (20 before the eighth
                        // on the DID path), so the string starts with a space, as findSupport
                        // expects.
                        int startPointResult = supportDidRead? 20: 17;
                        LOG.info("Mode 9  Supported InfoType: "
                                + vM.getDataAsString().substring(startPointResult));
                        AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(),"Request Info type data as String for Mode 9" );  
                        String supportedInfotype = vM.getDataAsString().substring(startPointResult);
                        // Each response numbers its bitmap from type 1, so a second module
                        // reporting the same types increments duplicates rather than adding
                        // entries.
                        this.counterInfoTypeSupport = 0;
                        findSupport(supportedInfotype);
                        // After four bitmap bytes at characters 1, 4, 7 and 10, characters 13-14
                        // hold the next byte (16-17 on the DID path).
                        int startSub = supportDidRead? 16: 13;
                        int endSub = supportDidRead? 18: 15;
                        //support 20 and above
                        if (supportedInfotype.length() > 16) {
                            // When that byte is "20", the following bitmap is decoded with the
                            // counter left at 32, so its first bit is type 0x21.
                            if (supportedInfotype.substring(startSub, endSub).equals("20")) {
                                findSupport(supportedInfotype.substring(endSub));
                            }
                        }   

                    }
                }
            }
        } catch (VehicleCommsException e) {
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(mode9.getApplication()
                    .getProcUid());
            applicationBatonListener.setLockFreeStatus(true);
            LOG.error("Could not determine Supported InfoTypes");
            AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(),"Could not determine Supported InfoTypes" );  

            this.busyScreen.closeBusyScreen();
            // On a comms exception, a good key state restarts the application, otherwise the error
            // is logged as a lost device connection; supress is set on both paths.
            boolean check = mode9.useDataNeutralKeyState();
            if(KeyState.hasOTANegResponse()){
                this.supress = true;
                KeyState.setOTANegResponse(false);
                mode9.getComplexToolApplication().stopAll();
                return;
            }

            this.supress = true;
            if(!check){
                LOG.info("Aborting");

            AuthorLogUtil.createAuthorErrorLogSnapshot(mode9.getApplication(), "VehicleCommsException: Unable to obtain device connection", e);
            AuthorLogUtil.storeApplicationError(mode9.getApplication(),e,ApplicationState.APP_ERROR, Severity.LOW, ApplicationStateSubtype.NO_DEVICE_CONNECTION);
        }else{
            LOG.info("Retry");
            mode9.startApp();
        }
        }
    }
   

    //convert string into counterInfoTypeSupported
    //called in getSupportedInfoTypes()
    public void findSupport(String infotype) {
        int loopValue = 4;
        // Strings shorter than eight characters hold fewer than three bytes, so only the first
        // byte is read.
        if (infotype.length() < 8) {
            loopValue = 1;
        }
        for (int i = 0; i < loopValue; i++) {
            String value = (infotype.substring(1 + (3 * i), 3 + (3 * i)));
            if (!value.equals("00")) {
                String first = value.substring(0, 1);
                int firstd = Integer.decode("0x" + first);
                this.determineMonitorID(firstd);
                String second = value.substring(1, 2);
                int secondd = Integer.decode("0x" + second);
                this.determineMonitorID(secondd);
            } else {
                // A zero byte means none of its eight types are supported, so the counter just
                // skips them.
                this.counterInfoTypeSupport += 8;
            }

        }
    }

    //test for support of 4 infotypes for each number given
    //called in findSupport
    //including checks for a const list and duplicates.
    //If no duplicates are found, then value is added to
    //supported ArrayList for getting each of the info types
    //values and displaying them onto the front of the result screen.
    public void determineMonitorID(int value) {
        int remaining = value;
        AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(),"determine supported InfoTypes Part 2" );  

        for (int i = 3; i >= 0; i--) {
            boolean newInfoType = true;
            this.counterInfoTypeSupport++;
            if ((remaining - Math.pow(2, i)) >= 0) {
                remaining -= Math.pow(2, i);
                for (Integer x : this.infoTypeSupported) {
                    // When the list is not empty, the range markers 0x20, 0x40 and 0x60 are never
                    // added as types; a type already listed is counted as a repeat instead.
                    if ((x == this.counterInfoTypeSupport)
                            || (this.counterInfoTypeSupport == 0x20)
                            || (this.counterInfoTypeSupport == 0x40) || (this.counterInfoTypeSupport == 0x60)) {                         
                        newInfoType = false;                                     
                        if (x == this.counterInfoTypeSupport) {
                            this.duplicates[this.counterInfoTypeSupport]++;
                        }
                        // Seeing 0x40 or 0x60 records that the next range should be queried.
                        if (this.counterInfoTypeSupport == 0x40) {
                            this.supportExtraInfoTypesForty = true;
                        } else if (this.counterInfoTypeSupport == 0x60) {
                            this.supportExtraInfoTypesSixty = true;
                        }  
                        break;
                    }
                }
                if (newInfoType) {
                    AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(),"New Info type Supported: "+this.counterInfoTypeSupport );  
                    this.infoTypeSupported.add(this.counterInfoTypeSupport);
                }
            } 
        }
    }

    /**
     * Method is reached if the response is categorized
     * as having data. The response will be cut to pieces
     * that represent the amount of bytes that each data
     * occurrence takes. We take that data and turn it into
     * a string array with the description of each value
     * and an array with the converted values, with units
     * added when needed, and pass both on to the result data.
     * @param infoTypeValue the data received as a String
     * @param infotype the info type value
     */
    public void decipherInfoTypeData(String infoTypeValue, int infotype) {
        boolean largeInfotype = false;
        String ltrMark = "\u200e";
        // Removing spaces leaves two hex characters per byte, so later offsets count in nibbles.
        String infoTypeVal = infoTypeValue.replace(" ", "");
        // The first three hex digits become the address passed to the result rows.
        int address = Integer.decode("0x" + infoTypeVal.substring(0, 3));//value of the address        
        // Characters 7-8 hold the count byte; the info types below replace it with a fixed or
        // length-derived record count.
        int indSize = Integer.decode("0x" + infoTypeVal.substring(7, 9));//value of the number of results
        if ((infotype == 22) || (infotype == 29) || (infotype == 31)) {
            indSize = 8;
        } else if ((infotype == 23) || (infotype == 24) || 
                (infotype == 36) || (infotype == 27)) {
            indSize = 4;
        } else if ((infotype == 25) || (infotype == 26) || (infotype == 28)) {
            indSize = 6;
        } else if (infotype == 34) {
            indSize = (infoTypeVal.length() > 30) ? 6 : 2;
        } else if (infotype == 39) {
            // For type 39 the count comes from length: 41 hex characters give (41 - 9) / 8 = 4.
            indSize = (infoTypeVal.length() - 9) / 8;
        }

        // On the DID path the count is always derived from the reply length instead.
        if(supportDidRead){
            indSize = calculateSizeOfReturnDid(infoTypeVal, infotype);
        }

        //array that will contain each piece of result to compare constraints
        String[] array = new String[indSize];
        String[] extra = new String[indSize];
        // Dropping the first nine hex characters leaves only data for the converters.
        infoTypeVal = infoTypeVal.substring(9);
        if (LARGEINFOTYPES.contains(infotype)) {
            largeInfotype = true;
        }

        //take the hex value and run the following commands on each
        String infoTypeHex = Integer.toHexString(infotype).toUpperCase(Locale.ENGLISH);
        if (!largeInfotype) {
            String message = Translator.getMessage("mode9.testId" + infoTypeHex);
            // The left-to-right mark keeps "0x.." in place when the translated text is
            // right-to-left.
            this.description = new StringBuilder().append(message).append(":").append(ltrMark).append("0x").append(infoTypeHex).toString();
            for (int i = 0; i < indSize; i++) {
                String value = unit.doConvert(infoTypeVal, infotype, i);
                
                // Units are appended only for types above 0x60.
                if(infotype > 0x60){
                    value += unit.addUnitsSingle(infotype);
                }               
                array[i] = value;
            }
            // A "?" in the translated description is taken as a missing translation key: it is
            // reported, and the row is not passed on.
            if (this.description.contains("?")) {
                try {
                    mode9.sendErrorReport(new NullPointerException("test"), "new Mode 9 InfoType Missing: 0x"
                            + Integer.toHexString(infotype));
                    AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(),"Missing new Mode9 InfoType:" +Integer.toHexString(infotype));
                } catch (ComplexToolException e) {
                    LOG.info("fail sending error report");
                }
            } else {
                this.passData.looping(array, this.add, address, this.description);
            }
        }

        //more than one result
        if (largeInfotype) {
            for (int i = 0; i < indSize; i++) {
                // Large types translate each record under its own key, e.g. "mode9.testId1C.1",
                // "mode9.testId1C.2".
                this.description = Translator.getMessage("mode9.testId" + infoTypeHex + "." + (i + 1));
                array[i] = this.description;
                String value = unit.doConvertLarge(infoTypeVal, infotype, i);
                extra[i] = value;
                // Record units are added only for types above 0x0B.
                if (infotype > 0x0B) {
                    extra[i] += unit.addUnits(infotype, i + 1);
                }
            }
            // Resets the shared Units position so the next type is converted from its start.
            unit.setPositionPt(0);
            String message = Translator.getMessage("mode9.testId" + infoTypeHex);
            this.passData.looping(array, extra, address, new StringBuilder().append(message).append(":").append(ltrMark).append("0x").append(infoTypeHex).toString());
        }
    }

    /**
     * This will send a command to the vehicle asking what
     * Mode 9 InfoTypes are supported. The data will be sent 
     * to the device with the intention that whatever is received 
     * will be sent and validated back to the tool.
     * It will incorporate the vehicle messages and interact
     * with the device in order to receive and send mode9
     * commands. It will also maintain the repetition of the command.
     * @return List<VehicleMessage>
     */
    public List<VehicleMessage> requestSupportedMode9InfoTypes() throws VehicleCommsException {
        AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(),"determine supported Mode 9 InfoTypes" );  

        List<VehicleMessage> messages = new ArrayList<>();
        // Nine-byte frame with header 0x7DF and payload 09 00 20, asking for the 0x00 and 0x20
        // bitmaps in one request; the last two bytes stay zero.
        ByteBuffer message = ByteBuffer.allocate(9);

        message.putInt(0, 0x7DF);
        message.put(4, (byte) 0x09);
        message.put(5, (byte) 0x00);
        message.put(6, (byte) 0x20);
        messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));

        return mode9.sendDSPDomainCommsRequest(messages, 9, true, 250);
    }


     /**
     * This will look through each of the supported information
     * types and call for the vehicle module to give values to 
     * each of the info types. The responses are deciphered and
     * passed on to the result data; unsupported info types are
     * reported. The exception thrown will be caught here.
     */
    public void getInfoTypes() {
        // Caps the response-pending retries at 10 for the whole loop, not per type.
        int runs = 0;
        // Sorting makes the types requested, and rows produced, in ascending order.
        Collections.sort(this.infoTypeSupported);
        AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(),"total number of supported info type :"+this.infoTypeSupported.size());  
        for (int i = 0; i < this.infoTypeSupported.size(); i++) {
            try {
                int infoType = this.infoTypeSupported.get(i);
                // Progress reads as e.g. "3/12".
                this.busyScreen.updateBusyScreen(Translator.getMessage("mode9.title"), (i + 1) + "/" + this.infoTypeSupported.size());
                List<VehicleMessage> vehicleMessage;
                if(!supportDidRead){

                    vehicleMessage = requestSpecifiedMode9InfoTypes(infoType);                    
                }else{
                    vehicleMessage = requestSpecifiedMode9InfoTypesDid(infoType);
                }

                if (!vehicleMessage.isEmpty()) {
                    for (VehicleMessage vM : vehicleMessage) {
                        if (vM.getDataAsString().length() > 12) {
                            // A reply containing "7F 09 78" is not decoded; only type 0x06 is
                            // re-requested, and replies of this kind for other types are dropped.
                            if(!vM.getDataAsString().contains("7F 09 78")){
                                // The first seven characters are cut here, and
                                // decipherInfoTypeData removes the remaining spaces.
                                String infoTypeData = vM.getDataAsString().substring(7);
                                decipherInfoTypeData(infoTypeData, this.infoTypeSupported.get(i));
                            }else if(runs < 10 && (infoType == 0x06)){
                                //send out another request for this infotype
                                i--;
                                delaymTime(10);
                                runs++;
                                break;
                            }
                        }
                    }
                } else {
                    // An empty reply to a type marked supported is sent as an error report.
                    mode9.configErrorReport("M9_nsInfo:0x" + Integer.toHexString(this.infoTypeSupported.get(i)),"G1886074", new NullPointerException("test"), "No Support InfoType");
                }

            } catch (VehicleCommsException e) {
                LOG.error(
                        "Could not get Individual Supported Infotype Results",
                        e);
            }
        }
        this.busyScreen.closeBusyScreen();
    }

    /**
     * This will send a command to the vehicle asking for the
     * value of the given Mode 9 InfoType. The data will be sent 
     * to the device with the intention that whatever is received 
     * will be sent and validated back to the tool.
     * It will incorporate the vehicle messages and interact
     * with the device in order to receive and send mode9
     * commands. It will also multiply by the occurrence and
     * make many more requests.
     * @return List<VehicleMessage>
     */
    public List<VehicleMessage> requestSpecifiedMode9InfoTypes(
            int value) throws VehicleCommsException {
        List<VehicleMessage> messages = new ArrayList<>();
        // Six-byte frame: header 0x7DF, then 09 and the info type number.
        ByteBuffer message = ByteBuffer.allocate(6);
        message.putInt(0, 0x7DF);
        message.put(4, (byte) 0x09);
        message.put(5, (byte) value);
        messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));
        // The repeat count from bitmap decoding is passed along, so a type reported by two modules
        // passes 2 instead of 1.
        int loopValue = this.duplicates[value];
        return mode9.sendDSPDomainCommsRequest(messages, loopValue, true, 750);
    }

    


    /**
     * Takes seconds, not milliseconds: 10 sleeps 10000 ms; an interrupt only logs and returns
     * early.
     */
    public void delaymTime(int value) {
        int delayMillis = value * 1000;
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            LOG.info("Thread sleep interrupted: " + e);
        }

    }


    public List<VehicleMessage> requestSupportedMode9InfoTypesDid() throws VehicleCommsException {
        List<VehicleMessage> messages = new ArrayList<>();
        // Asks for DIDs F800 and F820 in one service 0x22 frame, the DID counterparts of the 0x00
        // and 0x20 bitmaps.
        ByteBuffer message = ByteBuffer.allocate(9);
        message.putInt(0, 0x7DF);
        message.put(4, (byte)0x22);
        message.put(5, (byte)0xF8);
        message.put(6, (byte)0x0);
        message.put(7, (byte)0xF8);
        message.put(8, (byte)0x20);        

        messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));
        return mode9.sendDSPDomainCommsRequest(messages, 9, true, 250);
    }

    public List<VehicleMessage> requestSpecifiedMode9InfoTypesDid(int value) throws VehicleCommsException {
        List<VehicleMessage> messages = new ArrayList<>();
        // The info type number becomes the low byte of DID F8xx.
        ByteBuffer message = ByteBuffer.allocate(7);
        message.putInt(0, 0x7DF);
        message.put(4, (byte)0x22);
        message.put(5, (byte)0xF8);
        message.put(6, (byte)value);       

        messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));
        int loopValue = this.duplicates[value];
        return mode9.sendDSPDomainCommsRequest(messages, loopValue, true, 750);  
    }

    /**
     * Record count = (hex characters - 9) / (2 x bytes per record), with 4 bytes as the default;
     * e.g. type 0x02 at 17 bytes with 43 characters gives (43 - 9) / 34 = 1, and integer division
     * drops any partial record.
     */
    public int calculateSizeOfReturnDid(String infoTypeVal, int infotype){
        int numberOfDataBytesPerRecord = 4;
        switch(infotype){
            case 0x02:
                numberOfDataBytesPerRecord = 17;
            break;
            case 0x04:
                numberOfDataBytesPerRecord = 16;
            break;
            case 0x08:
                numberOfDataBytesPerRecord = 2;
            break;
            case 0x0B:
                numberOfDataBytesPerRecord = 2;
            break;
            case 0x0A:
                numberOfDataBytesPerRecord = 20;
            break;
            case 0x0D:
                numberOfDataBytesPerRecord = 17;
            break;
            case 0x12:
                numberOfDataBytesPerRecord = 2;
            break;
            case 0x13:
                numberOfDataBytesPerRecord = 12;
            break;
            case 0x14:
                numberOfDataBytesPerRecord = 2;
            break;   
            case 0x63:
                numberOfDataBytesPerRecord = 2;
            break; 
            case 0x64:
                numberOfDataBytesPerRecord = 2;
            break; 
            case 0x65:
                numberOfDataBytesPerRecord = 2;
            break;
            case 0x66:
                numberOfDataBytesPerRecord = 2;
            break;
            case 0x69:
                numberOfDataBytesPerRecord = 2;
            break;
            case 0x6A:
                numberOfDataBytesPerRecord = 2;
            break;
            case 0x6B:
                numberOfDataBytesPerRecord = 2;
            break;
            case 0x6C:
                numberOfDataBytesPerRecord = 2;
            break;                                               
        }
        
        return ((infoTypeVal.length() - 9) / (numberOfDataBytesPerRecord*2));
    }

    /**
     * Sends service 09 with the range marker (0x40 or 0x60) and decodes only replies containing
     * "07 E8 49", from the same offset 17 used on the service 09 path; the counter is not reset,
     * so numbering continues from the caller's setting.
     */
    public void requestSupportedMode9InfoTypesExtra(int value) throws VehicleCommsException {
        LOG.info("Sending Mode 9 extra");
        AuthorLogUtil.createAuthorLogInfo(mode9.getApplication(),"Determine InfoType for did value 0x40 and 0x60:" );  

        List<VehicleMessage> messages = new ArrayList<>();
        ByteBuffer message = ByteBuffer.allocate(8);
        message.putInt(0, 0x7DF);
        message.put(4, (byte) 0x09);
        message.put(5, (byte) value);
        messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));
        List<VehicleMessage> vehicleMessage;

        vehicleMessage = mode9.sendDSPDomainCommsRequest(messages, 9, true, 250);
        if (!vehicleMessage.isEmpty()) {
            for (VehicleMessage vM : vehicleMessage) {
                if (vM.getDataAsString().length() > 12) {
                    if (vM.getDataAsString().contains("07 E8 49")) {
                        int startPointResult = 17;
                        LOG.info("Mode9 InfoTypes extra: "
                                + vM.getDataAsString().substring(17));
                        String supportedInfotype = vM.getDataAsString().substring(17);
                        findSupport(supportedInfotype);
                    }
                }
            }

        }
        LOG.info("finish extra");
    }

   

}
