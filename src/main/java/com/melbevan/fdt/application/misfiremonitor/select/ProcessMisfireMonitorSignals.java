/*
 * Turns vehicle comms samples into per-cycle misfire monitor records. start() creates a
 * DataBufferReaderWorker on the inherited stream and registers this object as its listener; the
 * process* methods then handle samples, errors, recording and rapid-data-stop events.
 * processCommsSample matches each incoming signal to an application signal, and
 * nonDieselEngineProcessing routes it by DID number to decoders that update shared state: status,
 * cycle counter, rpm, load, pedal and the per-cylinder value lists. When the DID that closes a
 * cycle for this engine arrives with a new counter, storeCycyleData copies that state into
 * MMDataBuffer, skipping the first cycle. A cylinder value below -1.0 counts a misfire and can
 * start an auto-recording, which processRecordingStopped later saves or discards; comms failures
 * end the session and prompt the user through application commands.
 */
package com.melbevan.fdt.application.misfiremonitor.select;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.misfiremonitor.MisfireMonitorImpl;
import com.melbevan.fdt.application.misfiremonitor.RecordSave;
import com.melbevan.fdt.application.misfiremonitor.commands.MMManualRecordingWorker;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CheckKSMCommand;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.misfiremonitor.CylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMCylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.RPMData;
import com.melbevan.fdt.hmi.misfiremonitor.XLoadData;
import com.melbevan.fdt.hmi.misfiremonitor.XPedalData;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MMCommsResetCommand;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MMCommsResetPopupCommand;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MMCommsSaveExceptionCommand;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MisfireMonitorRecordingStartedCommand;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.RecordingStoppedException;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *         This class consumes the DataBuffer retrieved during Misfire Monitor
 *         testing and extracts the misfire signal's data from it.
 * 
 */
public class ProcessMisfireMonitorSignals extends AppDataBufferProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(ProcessMisfireMonitorSignals.class);
    /**
     * Created lazily by start() and set back to null by stop(), so a start after a stop builds a
     * fresh worker on stream.
     */
    protected DataBufferReaderWorker dataBufferReaderWorker;

    /**
     * Sizes both cylinder lists and decides which cylinder DID (3, 4, 6 or 8) closes a cycle;
     * storeCycyleData also reads this many firing-order entries.
     */
    private final int numOfCylndr;

    // fields to save mm cylinder data
    private int mmStatus = 0;
    /**
     * Cycle counter decoded from the misfire status DID; a value different from prevMmCounter
     * marks a new engine cycle.
     */
    private int mmCounter;
    /**
     * Counter of the last completed cycle; starting at -1 lets the first decoded counter count as
     * new unless it is itself -1.
     */
    private int prevMmCounter = -1;
    /**
     * Latest decoded engine speed, or -1 when the RPM signal had no diagnostic signal; copied into
     * each cycle record.
     */
    private int rpm = 0;
    /**
     * Values for the current cycle, indexed by cylinder DID order (index 0 for ACC_CYL1);
     * storeCycyleData pairs index i with the i-th firing-order entry.
     */
    private final List<Double> accCylinders;
    /**
     * Last value decoded for each slot while monitoring was active; copied back into accCylinders
     * whenever a sample arrives with monitoring inactive, so the slot keeps its last active
     * reading.
     */
    private final List<Double> acCylindersBackup;

    /**
     * Collects one MMCylinderData per completed cycle after the first; handed out by
     * getMMDataBuffer.
     */
    private final MMDataBuffer mmDataBuffer = new MMDataBuffer();
    private final MisfireMonitorImpl misfireMonitorImpl;

    // static const
    // DATA BUFFER BYTES
    static final int MISFIRE_STATUS = 0x03C0;
    /**
     * Has the same value as MISFIRE_STATUS: nonDieselProcessMisfireMonitor reads both the status
     * bit and the counter from that one DID, and the switch matches it through MISFIRE_STATUS.
     */
    static final int MISFIRE_COUNTER = 0x03C0;
    static final int ACC_CYL1 = 0x0382;
    static final int ACC_CYL2 = 0x0388;
    static final int ACC_CYL3 = 0x038A;
    static final int ACC_CYL4 = 0x038B;
    static final int ACC_CYL5 = 0x038C;
    static final int ACC_CYL6 = 0x0398;
    static final int ACC_CYL7 = 0x0399;
    static final int ACC_CYL8 = 0x039A;
    static final int RPM = 0xF40C;
    static final int PIP_HIGH_LSHIFT_NUM = 8;
    static final int PIP_FLAG_RSHIFT = 2;
    static final int CID_FLAG_RSHIFT = 0;
    static final int PIP_FLAG_MASK = 0x1;
    static final int CID_FLAG_MASK = 0x1;
    static final int AC_REQ_MASK = 0x1;
    static final int MASK = 0x000000FF;
    static final int IGN_SW_ACC = 0xA45F; // A45F
    static final int LOAD = 0xF404;
    static final int ACC_PED_ONE = 0x032B;
    static final int ACC_PED_TWO = 0x0914;

    /**
     * When false, the next matched signal ends the comms session and the worker and writes the RPM
     * feedback block instead of decoding.
     */
    private boolean isRpmValid = true;
    /**
     * Lets processError do its recovery steps only once for this object: the loop clears it on its
     * first pass and nothing shown sets it back.
     */
    private boolean isRetry = true;
    /**
     * Wall-clock millis when a recording started; 0 means none is in progress, which disables the
     * 6200 ms timeout in processCommsSample and the stop calls in processError and
     * processRapidDataStopEvent.
     */
    private long recordingStartTime = 0;
    
    /**
     * Start event of the running recording, so the timeout and error paths can stop it under its
     * name.
     */
    private RecordingEvent recordingEventBackup;
    /**
     * Saver of the last stopped recording; its save status decides whether a misfire may start
     * another auto-recording.
     */
    private RecordSave recordSave;

    /** whether the first cycle has already been discarded */
    private boolean firstCyclePassed = false;

    /** countdown used to limit the engine-not-running notification */
    private int delayCount = 0;

    /** keep track of the autorecording status **/
    private boolean currentlyAutoRecording = false;

    /** is this coming from a playback? **/
    private boolean isPlayback = false;

    /**
     * Latest load percentage, used in cycle records once oldRecording is false.
     */
    private double lConvertedValue;
    /**
     * Latest pedal value, used in cycle records only once oldRecording is false.
     */
    private double pConvertedValue;

    /**
     * Stays true until a LOAD sample arrives; while true, cycle records carry no load or pedal
     * data.
     */
    private boolean oldRecording = true;

    /**
     * Set once an ACC_PED_ONE sample is seen; makes the pedal unit '%' even when the monitor does
     * not report percent pedal.
     */
    private boolean pedalDidSupport = false;

    /**
     * Tracks whether byte 0 of the status DID last read as 0, so the disable DID is read once per
     * change to 0 rather than on every sample.
     */
    private boolean isMMDisabled = false;

    /**
     * Default Constructor
     *
     * @param misfireMonitorImpl
     * @param signalsListWrapper
     * @param streamVariable
     * @param numOfCylndr
     */
    public ProcessMisfireMonitorSignals(MisfireMonitorImpl misfireMonitorImpl, List<Signal> signalsListWrapper,
            StreamVariable streamVariable, int numOfCylndr) {
        this.numOfCylndr = numOfCylndr;
        this.misfireMonitorImpl = misfireMonitorImpl;
        // Any signal updates received or reset timers should
        // be done after having started the Comms Channel
        processApplicationSignal(signalsListWrapper, streamVariable);
        // Must follow the misfireMonitorImpl assignment, since it reads the firing order from it.
        setMMTestData();
        // Both lists are pre-filled with 0.0 below because the decoders use List.set, which throws
        // for an index that does not exist yet.
        accCylinders = new ArrayList<Double>();
        acCylindersBackup = new ArrayList<Double>();
        // use number of cylinders to fill arraylist
        for (int i = 0; i < numOfCylndr; i++) {
            // populate with loops, indexing is zero based = i
            accCylinders.add(0.0);
            acCylindersBackup.add(0.0);
        }
    }

    /**
     * Reuses an existing worker, so a repeated start restarts the same one; this object is added
     * as listener only when a worker is created, once per worker.
     */
    public void start() {
        if (dataBufferReaderWorker == null) {
            dataBufferReaderWorker = new DataBufferReaderWorker(stream);
            dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
        }
        dataBufferReaderWorker.start();
    }

    /**
     * Stops the worker if there is one and drops it; with no worker it only clears the field.
     */
    public void stop() {
        if (dataBufferReaderWorker != null) {
            dataBufferReaderWorker.stop();
        }
        dataBufferReaderWorker = null;
    }

    /**
     * For every signal in the sample, scans appSignals and hands the first application signal
     * whose updateSignal accepts it to nonDieselEngineProcessing. A decoding exception is logged
     * and the scan moves to the next application signal, so a later match can still be decoded; a
     * success ends the scan for that data signal. After all signals, a recording older than 6200
     * ms is stopped as not interrupted.
     */
    public void processCommsSample(VehicleCommsSample vehicleCommsSample) {
        ApplicationSignal mmSignal;
        for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals()) {
            // Holding the appSignals lock keeps the list stable during the scan; decoding,
            // including any notice shown by checkRunning, runs inside this lock.
            synchronized (appSignals) {
                for (ApplicationSignal inputSignal : appSignals) {
                    // User the Data Acquisition Vehicle Signal Sample and the
                    // Data Acquisition Signal
                    // to update all the Application signals
                    mmSignal = inputSignal;
                    // Update all the signals matching to the given signal ID
                    // with the new raw data
                    if (mmSignal.updateSignal(vehicleCommsSample, dataAqSignal)) {

                        // The return leaves the rest of the sample unprocessed and also skips the
                        // recording timeout check below.
                        if (!isRpmValid) {
                            LOG.error("****RPM level isnt valid for testing....stopping test****");
                            // stop the comms session
                            misfireMonitorImpl.stopCommsSession();
                            // stop consuming the data indefinitely until
                            // restart of Misfire Monitor Selection Screen
                            stop();
                            writeFeedbackLogRPMIssue();
                            return;
                        }

                        try {
                            // Non-Diesel processing here...
                            nonDieselEngineProcessing(mmSignal, vehicleCommsSample);
                        } catch (Exception e) {
                            LOG.error("processCommsSample failed", e);
                            continue;
                        }

                        // Exit once we found the Application Signal
                        break;

                    }
                    
                }
            }
        }
        // Checked once per sample, so the timeout fires only while samples keep arriving; e.g. a
        // recording started at t is stopped by the first sample at or after t+6200 ms.
        if(recordingStartTime != 0) {
            long localTime = System.currentTimeMillis() - recordingStartTime;
            if (localTime >= 6200) {
                processRecordingStopped(recordingEventBackup, false);
                LOG.info("In case of buffer overflow break glass");
                AuthorLogUtil.createAuthorLogInfo(misfireMonitorImpl.getApplication(), "In case of buffer overflow break glass.");
            }
        } 
       
    }

    /**
     * Records a 'SessionMismatch' test result holding the single data block 'RPM|0', created and
     * then finished in that order.
     */
    private void writeFeedbackLogRPMIssue() {
        this.misfireMonitorImpl.getFeedbackInstance().createTestResultInstance("SessionMismatch");

        this.misfireMonitorImpl.getFeedbackInstance().addorAppendDataBlock(String.format("RPM|%d", 0), true);
        this.misfireMonitorImpl.getFeedbackInstance().finishDataBlock();

    }



    /**
     * Checks whether the given rpm level is above the crank limit
     * 
     * @param cylinderRPM
     */
    public boolean checkRPMLevel(int cylinderRPM) {
        boolean returnVal = false;
        // The limit is strict: 351 passes, while 350 fails and is logged.
        if (cylinderRPM > 350) {
            returnVal = true;
        } else {
            LOG.error("Check RPM FAILED: CRANK RPM OUTSIDE OF LIMITS ie > 350 - current RPM Level:" + cylinderRPM);
        }
        return returnVal;
    }

    /**
     * NON-Diesel Process MisfireMonitorSignal, V2 written for non-diesels
     *
     * @param signal
     * @param rawValue
     * @throws FdtCommsException
     */
    private void nonDieselProcessMisfireMonitor(ApplicationSignal signal, ByteCollection rawValue)
            throws FdtCommsException {
        // Status stays -1 without a diagnostic signal; the cylinder decoders need exactly 1, so -1
        // stops cylinder values from being stored.
        int convertedValue = -1;

        if (signal.getDiagnosticSignal() != null) {
            // Status is 1 when getBit(0, 7) reports the bit set, else 0.
            convertedValue = rawValue.getBit(0, 7) ? 1 : 0;
        }

        // decode next byte for cyclecounter
        mmCounter = Integer.decode("0x" + rawValue.toString().substring(1, 3)) - 128;

        // The counter above takes the two characters after the first of the collection's string
        // form, reads them as hex and subtracts 128, e.g. '85' gives 133 - 128 = 5; a shorter
        // string throws and processCommsSample logs it.
        mmStatus = convertedValue;

        // Byte 0 equal to 0 triggers one read of the disable DID until byte 0 returns to 1; other
        // values leave the flag alone. The flag is set after the read, so a read that throws is
        // retried on the next sample.
        if (rawValue.getByte(0) == 0 && !isMMDisabled) {
            checkMMDisableDIDStatus();
            isMMDisabled = true;
        } if (rawValue.getByte(0) == 1 && isMMDisabled) {
            isMMDisabled = false;
        }
    }
    
    /**
     * Reads the misfire monitor disable DID
     * @throws FdtCommsException 
     */
    private void checkMMDisableDIDStatus() throws FdtCommsException  {
        misfireMonitorImpl.readMMDisableDID();
    }

    /**
     * Process RPM specifically for Non-diesels since the byte scheme is different
     *
     * @param signal
     * @param rawValue
     */
    private void nonDieselProcessRPM(ApplicationSignal signal, ByteCollection rawValue) {

        // Stays -1 without a diagnostic signal, and checkRunning then treats the engine as not
        // running.
        int convertedValue = -1;
        if (signal.getDiagnosticSignal() != null) {
            byte[] rpmByte = rawValue.getArray(0, 2);
            int rpmNibOne = Integer.valueOf(rpmByte[0]);
            int rpmNibTwo = Integer.valueOf(rpmByte[1]);

            // Big-endian 16-bit value divided by 4: bytes 0x1F,0x40 give 8000/4 = 2000; the 0xFFFF
            // mask makes a negative high byte unsigned, so 0x80,0x00 gives 32768/4 = 8192.
            convertedValue = ((((((rpmNibOne << 8) + (rpmNibTwo & 0xFF)) & 0xFFFF)) / 4));
        }

        rpm = convertedValue;
        checkRunning(rpm);
    }

    /**
     * Stores the data of cylinder 1 while misfire monitoring is active
     *
     * @param signal
     * @param rawValue
     */
    private void nonDieselProcessACCCYL1(ApplicationSignal signal, ByteCollection rawValue) {
        // Decodes only while monitoring is active (mmStatus 1); otherwise slot 0 gets back its
        // last active value.
        if (signal.getDiagnosticSignal() != null && mmStatus == 1) {
            storeCylinderData(rawValue, 0);
        } else {
            accCylinders.set(0, acCylindersBackup.get(0));
        }
    }

    /**
     * Stores the data of cylinder 2 while misfire monitoring is active
     *
     * @param signal
     * @param rawValue
     */
    private void nonDieselProcessACCCYL2(ApplicationSignal signal, ByteCollection rawValue) {
        if (signal.getDiagnosticSignal() != null && mmStatus == 1) {
            storeCylinderData(rawValue, 1);
        } else {
            accCylinders.set(1, acCylindersBackup.get(1));
        }
    }

    /**
     * Stores the data of cylinder 3 and completes the cycle on 3-cylinder engines
     *
     * @param signal
     * @param rawValue
     */
    private void nonDieselProcessACCCYL3(ApplicationSignal signal, ByteCollection rawValue) {
        if (signal.getDiagnosticSignal() != null && mmStatus == 1) {
            storeCylinderData(rawValue, 2);
        } else {
            accCylinders.set(2, acCylindersBackup.get(2));
        }

        // On a 3-cylinder engine this DID closes the cycle, once per new counter value; updating
        // prevMmCounter afterwards also stops misfire counting in storeCylinderData until the
        // counter changes.
        if (3 == numOfCylndr) {
            if (mmCounter != prevMmCounter) {
                // Timestamp goes from microseconds to milliseconds, e.g. 2,500,000 becomes 2500.
                storeCycyleData(rpm, mmStatus, signal.getTimestampMicroSeconds() / 1000);

                prevMmCounter = mmCounter;
            }
        }
    }

    /**
     * Stores the data of cylinder 4 and completes the cycle on 4-cylinder engines
     *
     * @param signal
     * @param rawValue
     */
    private void nonDieselProcessACCCYL4(ApplicationSignal signal, ByteCollection rawValue) {
        if (signal.getDiagnosticSignal() != null && mmStatus == 1) {
            storeCylinderData(rawValue, 3);
        } else {
            accCylinders.set(3, acCylindersBackup.get(3));
        }
        // Same cycle close as for cylinder 3, here for 4-cylinder engines.
        if (4 == numOfCylndr) {
            if (mmCounter != prevMmCounter) {
                storeCycyleData(rpm, mmStatus, signal.getTimestampMicroSeconds() / 1000);

                prevMmCounter = mmCounter;
            }
        }
    }

    /**
     * Stores the data of cylinder 5 while misfire monitoring is active
     *
     * @param signal
     * @param rawValue
     */
    private void nonDieselProcessACCCYL5(ApplicationSignal signal, ByteCollection rawValue) {
        if (signal.getDiagnosticSignal() != null && mmStatus == 1) {
            storeCylinderData(rawValue, 4);
        } else {
            accCylinders.set(4, acCylindersBackup.get(4));
        }
    }

    /**
     * Stores the data of cylinder 6 and completes the cycle on 6-cylinder engines
     *
     * @param signal
     * @param rawValue
     */
    private void nonDieselProcessACCCYL6(ApplicationSignal signal, ByteCollection rawValue) {
        if (signal.getDiagnosticSignal() != null && mmStatus == 1) {
            storeCylinderData(rawValue, 5);
        } else {
            accCylinders.set(5, acCylindersBackup.get(5));
        }

        // Same cycle close, here for 6-cylinder engines.
        if (6 == numOfCylndr) {
            if (mmCounter != prevMmCounter) {
                storeCycyleData(rpm, mmStatus, signal.getTimestampMicroSeconds() / 1000);

                prevMmCounter = mmCounter;
            }
        }
    }

    /**
     * Stores the data of cylinder 7 while misfire monitoring is active
     *
     * @param signal
     * @param rawValue
     */
    private void nonDieselProcessACCCYL7(ApplicationSignal signal, ByteCollection rawValue) {
        // Slots 6 and 7 exist only when numOfCylndr is 8; on smaller engines List.set throws
        // IndexOutOfBoundsException, which processCommsSample catches and logs.
        if (signal.getDiagnosticSignal() != null && mmStatus == 1) {
            storeCylinderData(rawValue, 6);
        } else {
            accCylinders.set(6, acCylindersBackup.get(6));
        }
    }

    /**
     * Stores the data of cylinder 8 and completes the cycle on 8-cylinder engines
     *
     * @param signal
     * @param rawValue
     */
    private void nonDieselProcessACCCYL8(ApplicationSignal signal, ByteCollection rawValue) {

        if (signal.getDiagnosticSignal() != null && mmStatus == 1) {
            storeCylinderData(rawValue, 7);
        } else {
            accCylinders.set(7, acCylindersBackup.get(7));
        }

        // Same cycle close, here for 8-cylinder engines.
        if (8 == numOfCylndr) {
            if (mmCounter != prevMmCounter) {
                storeCycyleData(rpm, mmStatus, signal.getTimestampMicroSeconds() / 1000);

                prevMmCounter = mmCounter;
            }
        }
    }

    /**
     * V2 non-diesel process request rpm byte, this method will be checked against the signal id, matched up to the
     * correct method per signal by matching signal id
     *
     * @param signal
     * @param vehicleCommsSample
     * @throws FdtCommsException
     */
    public void nonDieselEngineProcessing(ApplicationSignal signal, VehicleCommsSample vehicleCommsSample) throws FdtCommsException {

        ByteCollection rawValue = signal.getRawValue();

        // Timestamp is refreshed before dispatch so the cycle-closing methods stamp the cycle with
        // this sample's time.
        signal.updateTimestamp(vehicleCommsSample.getTimestamp());

        // DIDs with no case fall to default and are ignored.
        switch (signal.getDidNumber()) {
        case ACC_CYL1:
            nonDieselProcessACCCYL1(signal, rawValue);
            break;

        case ACC_CYL2:
            nonDieselProcessACCCYL2(signal, rawValue);
            break;
        case ACC_CYL3:// 906
            nonDieselProcessACCCYL3(signal, rawValue);
            break;

        case ACC_CYL4:
            nonDieselProcessACCCYL4(signal, rawValue);
            break;
        case ACC_CYL5:// 908
            nonDieselProcessACCCYL5(signal, rawValue);
            break;
        case ACC_CYL6:// 920
            nonDieselProcessACCCYL6(signal, rawValue);
            break;
        case ACC_CYL7:// 921
            nonDieselProcessACCCYL7(signal, rawValue);
            break;
        case ACC_CYL8:// 922
            nonDieselProcessACCCYL8(signal, rawValue);
            break;
        case MISFIRE_STATUS:
            nonDieselProcessMisfireMonitor(signal, rawValue);
            break;
        case ACC_PED_ONE:
                // Pedal: the first byte's hex text, halved and rounded to two decimals, e.g. 0x50
                // = 80 gives 40.0.
                ByteCollection rawBytesP = rawValue.extract(0, 1);
                String valueP = rawBytesP.toString().substring(1, 3);
                double converterSplitP = Integer.decode("0x" + valueP);
                pConvertedValue = Math.round((converterSplitP / 2) * 100) / 100d;
                pedalDidSupport = true;
            break;
            
        case LOAD:
            // Load: the first byte scaled to percent and rounded to two decimals, e.g. 0x80 = 128
            // gives 12800/255 = 50.196, stored as 50.2.
            ByteCollection rawBytesL = rawValue.extract(0, 1);
            String valueL = rawBytesL.toString().substring(1, 3);
            double converterSplit = Integer.decode("0x" + valueL);
            lConvertedValue = Math.round(((converterSplit * 100) / 255) * 100) / 100d;
            // Only a LOAD sample clears oldRecording, so pedal data reaches cycle records only
            // after load has been seen.
            oldRecording = false;
            break;
            
        case RPM:
            nonDieselProcessRPM(signal, rawValue);
            break;
        default:
            break;
        }
    }

    /**
     * Parses the firing order into a list of cylinder numbers
     */
    @SuppressFBWarnings("UC_USELESS_OBJECT")
    public void setMMTestData() {
        // A firing order that is not comma-separated integers throws NumberFormatException out of
        // the constructor; entries with spaces fail too, since parseInt does not trim.
        String cylFiringOrdr[] = misfireMonitorImpl.getFiringOrder().split(",");

        // get the list of numbers here
        List<Integer> cylNumbers = new ArrayList<>();
        for (String firingOrder : cylFiringOrdr) {
            cylNumbers.add(Integer.parseInt(firingOrder));
        }
    }

    /**
     * Returns the field itself, so callers see cycles as they are added.
     */
    public MMDataBuffer getMMDataBuffer() {
        return mmDataBuffer;
    }

    public void processError(ErrorEvent errorEvent) throws VCIException {
        LOG.info("ProcessError USB Disconnect, appears to be depricated");
        AuthorLogUtil.createAuthorLogInfo(misfireMonitorImpl.getApplication(), 
                "ProcessError USB Disconnect, appears to be depricated.");
        // A recording in progress is saved as interrupted before the error handling below.
        if(recordingStartTime > 0) {
            processRecordingStopped(recordingEventBackup, true);
        }
        LOG.error("ErrorEvent : " + errorEvent);
        LOG.debug("MisfireMonitor : ErrorEvent : {}", errorEvent);
        LOG.debug("MisfireMonitor : ErrorEvent Type: {}", errorEvent.getType());
       
            // isRetry is cleared at the top of the body, so the body runs once for the first error
            // and is skipped afterwards; the VCIException below is thrown on every call.
            while(isRetry) {
            isRetry = false;
            sendMMCommsExceptionSaveCommandToApplication(new VCIException(errorEvent.getClassName()));
            // stop the comms session
            this.misfireMonitorImpl.stopCommsSession();
            // Show popup to connect usb and retry comms
            sendMMCommsResetPopupCommandToApplication();
            stop();

        }
        throw new VCIException(errorEvent.getClassName());
    }

    public void processNegativeResponse(NegativeResponseEvent negativeResponseEvent) {
        LOG.error("NegativeResponseEvent : " + negativeResponseEvent);
    }

    public void processNoResponse(NoResponseEvent noResponseEvent) {
        LOG.error("NoResponseEvent : " + noResponseEvent);
    }
    
    /**
     * A start event clears the delete flag, arms the 6200 ms timeout and marks auto-recording so
     * misfires do not start another; a stop event saves or discards it; any other event is
     * ignored.
     */
    public void processRecording(RecordingEvent recordingEvent) {
        if(recordingEvent.isStarted()) {
            misfireMonitorImpl.setDeleteRecording(Boolean.FALSE);
            recordingStartTime = System.currentTimeMillis();
            currentlyAutoRecording = true;
            // Kept for the timeout and error paths, which have no event of their own to pass to
            // processRecordingStopped.
            recordingEventBackup = recordingEvent;
            CommandUtil.invokeCommandAsync(new MisfireMonitorRecordingStartedCommand());
            
        } else if(recordingEvent.isStopped()) {
            //recording stopped
            processRecordingStopped(recordingEvent, false);
        }
    }
    
    private void processRecordingStopped(RecordingEvent recordingEvent, boolean interrupted) {
        // Unless the recording was marked for deletion, the live record is stopped and a
        // RecordSave saves it under the event's name with interrupted passed through; a failed
        // stop is only logged and the save still runs.
        if (!misfireMonitorImpl.isDeleteRecording()) {
            misfireMonitorImpl.getSession().setTriggerEnabled(true);
            final MMManualRecordingWorker recordingWorker = new MMManualRecordingWorker(this.misfireMonitorImpl);     
            
            if (misfireMonitorImpl.getLiveRecord().isLive()) {
                try {
                    misfireMonitorImpl.getLiveRecord().stop();
                } catch (RecordingStoppedException | IOException e) {
                    LOG.error("Could not stop recording");
                }
            } else {
                LOG.info("LiveRecord already stopped.");
                AuthorLogUtil.createAuthorLogInfo(misfireMonitorImpl.getApplication(), "LiveRecord already stopped.");
            }
            
            recordSave = new RecordSave(recordingWorker, misfireMonitorImpl.getSession(), recordingEvent.getName(), interrupted);
            recordSave.saveRecord();    
            
        } else {
            LOG.info("Recording Canceled, reset save status for auto-record?");
            AuthorLogUtil.createAuthorLogInfo(misfireMonitorImpl.getApplication(), 
                    "Recording Canceled, reset save status for auto-record?");
            // A deleted recording only turns saving back on for the previous RecordSave, which
            // lets the next misfire start a new auto-recording.
            if(recordSave != null) {
                recordSave.setSaveStatus(Boolean.TRUE);
            }
        }
        // This reset runs on both paths: it disarms the timeout and lets storeCylinderData start a
        // new auto-recording.
        misfireMonitorImpl.setDeleteRecording(Boolean.FALSE);
        recordingStartTime = 0;
        recordingEventBackup = null;
        currentlyAutoRecording = false;
    }

    public void processTrigger(TriggerEvent triggerEvent) {
        LOG.info("TriggerEvent : " + triggerEvent);
    }

    /**
     * Sends the MM comms reset command to the application asynchronously
     */

    public static void sendMMCommsResetCommandToApplication() {

        // Sends nothing when no invoker is available; results and errors of the async call are
        // ignored, and only a failure to submit is logged.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(new MMCommsResetCommand(), new RequestOriginator<Void>() {

                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                        // Does nothing
                    }

                    public void onCommandExecutionError(Exception e) {
                        // Does nothing
                    }
                });
            } catch (CommandInvokerException e) {
                LOG.error("Datalogger : sendPBCommsResetCommandToApplication failed", e);
            }
        }
    }

    public static void sendMMCommsResetPopupCommandToApplication() {

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                // Called through invoke rather than invokeAsync, with no originator callback.
                commandInvoker.invoke(new MMCommsResetPopupCommand());
            } catch (CommandInvokerException e) {
                LOG.error("Datalogger : sendPBCommsResetPopupCommandToApplication failed", e);
            }
        }
    }

    public static void sendMMCommsExceptionSaveCommandToApplication(Exception lastException) {

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                // The exception is handed over asynchronously and both callbacks do nothing.
                commandInvoker.invokeAsync(new MMCommsSaveExceptionCommand(lastException), new RequestOriginator<Void>() {

                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                        // Does nothing
                    }

                    public void onCommandExecutionError(Exception e) {
                        // Does nothing
                    }
                });
            } catch (CommandInvokerException e) {
                LOG.error("Datalogger : sendPBCommsExceptionSaveCommandToApplication failed", e);
            }
        }
    }

    /**
     * This method should handle misfire monitor signal processing and building the data buffer tor the cylinders
     *
     * @param currentRpm
     * @param reliableData
     * @param timeStamp
     */
    public void storeCycyleData(int currentRpm, int reliableData, long timeStamp) {
        // Copies the current cylinder values and rpm into one record stamped with timeStamp, plus
        // load and pedal once a LOAD sample has been seen.
        MMCylinderData cylData = new MMCylinderData();

        String cylFiringOrdr[] = misfireMonitorImpl.getFiringOrder().split(",");

        for (int i = 0; i < numOfCylndr; i++) {
            CylinderData cyl = new CylinderData();
            // Slot i is labelled with the i-th firing-order entry, so the order must list at least
            // numOfCylndr numbers; e.g. '1,3,4,2' labels slot 0 as cylinder 1 and slot 1 as
            // cylinder 3.
            cyl.setCylNumber(Integer.parseInt(cylFiringOrdr[i]));
            cyl.setCyldiff(accCylinders.get(i));
            cyl.setTimestamp(timeStamp);
            cylData.getCylinderData().add(cyl);
            // The misfire count is read by slot index i, the same index storeCylinderData passes
            // to setcylinderMisfireCount1.
            cyl.setMisFireCounts(misfireMonitorImpl.getcylinderMisfireCount(i));

        }

        RPMData rd = new RPMData();
        rd.setRPM(currentRpm);
        cylData.setMeanRPM(rd);
        cylData.getMeanRPM().setTimestamp(timeStamp);
        
        if(!oldRecording) {
            XPedalData pd = new XPedalData();
            XLoadData ld = new XLoadData();
            pd.setPedalData(pConvertedValue);
            // Unit is '%' when the monitor reports percent pedal or an ACC_PED_ONE sample was
            // seen, else 'X'.
            if(misfireMonitorImpl.isAccPedalPercent() || pedalDidSupport) { 
                pd.setUnit("%"); 
            } else {
                pd.setUnit("X");
            }
            pd.setTimestamp(timeStamp);
            
            ld.setLoadData(lConvertedValue);
            ld.setTimestamp(timeStamp);
            
            cylData.setLoad(ld);
            cylData.setPedal(pd);
        }
        

        // Engine disable
        if (reliableData == 0) {
            // reliableData is mmStatus here, so only status 0 freezes the update; 1 and -1 both
            // leave it on.
            cylData.setFreezeDataUpdate(true);
        } else {
            cylData.setFreezeDataUpdate(false);
        }

        // the first cycle is discarded
        if (firstCyclePassed == false) {
            // firstCyclePassed is never reset in this class, so after a stop and start the next
            // cycle is appended, not dropped.
            firstCyclePassed = true;
            LOG.debug("Should only enter once");
        } else {
            // add the buffer to the list
            mmDataBuffer.add(cylData);
        }

    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * rapid rate stop event will stop all processes begun by the menu if applicable
     */
    public void processRapidDataStopEvent(RapidDataStopEvent rapidDataStopEvent) {
        // A recording in progress is saved as interrupted before any session check.
        if(recordingStartTime > 0) {
            processRecordingStopped(recordingEventBackup, true);
        }
        LOG.info("Rapid Rate stop event Engine shutoff, check session. If still extended session keep going");
        // Session checks run only while the complex tool application is running.
        if (misfireMonitorImpl.checkComplexToolApplication()) {
            checkKSMForRapidData(rapidDataStopEvent);
        }
    }

    /**
     * A comms failure while reading the diagnostic session is handled as a lost device (exception
     * saved, session stopped, popup, error stored, worker stopped); a read showing the session has
     * ended runs the KSM check; a session still active leaves everything running.
     */
    private void checkKSMForRapidData(RapidDataStopEvent rapidDataStopEvent) {
        LOG.info("lets check if we can read comms. If we can't read lets show USB popup, else try keystate");
        AuthorLogUtil.createAuthorLogInfo(misfireMonitorImpl.getApplication(), 
                "lets check if we can read comms. If we can't read lets show USB popup, else try keystate.");
        // With these defaults, a read that succeeds and returns true makes the block below do
        // nothing.
        boolean tryKeyState = true;
        boolean stillInDiagSession = true;
        try {
            // send the diagnostic session request
            stillInDiagSession = this.misfireMonitorImpl.readDiagSession(53504);
        } catch (FdtCommsException e1) {
            // show USB popup now...
            LOG.info("Can't read CAN traffic USB popup");
            sendMMCommsExceptionSaveCommandToApplication(new VCIException("J2534Exception"));
            // stop the comms session
            this.misfireMonitorImpl.stopCommsSession();
            sendMMCommsResetPopupCommandToApplication();
            // storeAppError may close the application if this is a lost device connection while
            // USB is reported disconnected.
            storeAppError(e1);
            tryKeyState = false;
            stop();
            
        }
        if (tryKeyState == true && stillInDiagSession == false) {
            LOG.info("KeyState than attempt to refresh screen");
            AuthorLogUtil.createAuthorLogInfo(misfireMonitorImpl.getApplication(), 
                    "KeyState than attempt to refresh screen.");
            CheckKSMCommand checkKSMCommand = new CheckKSMCommand(rapidDataStopEvent);
            
            // Whatever the check returns, the comms exception is saved and the session stopped
            // right after.
            Boolean ksmChkPassed = CommandUtil.invokeCommand(checkKSMCommand);
            sendMMCommsExceptionSaveCommandToApplication(new VCIException(rapidDataStopEvent.getClass().getName()));
            this.misfireMonitorImpl.stopCommsSession();
            // When the KSM check fails, this thread blocks, polling every 100 ms, until the
            // complex tool application is no longer running or the thread is interrupted.
            if(ksmChkPassed == false) {
                while(this.misfireMonitorImpl.checkComplexToolApplication()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        LOG.error("Couldn't sleep");
                        // Restores the interrupt flag so code further up still sees the
                        // interruption.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            } else {
                // A passed check shows the reset popup straight away.
                sendMMCommsResetPopupCommandToApplication();
            }
            // Reached on both outcomes, after any polling, so the worker always stops once this
            // branch ends.
            stop();

        }
    }

    private void storeAppError(final FdtCommsException usbFdtCommsException) {
        
        // Acts only when the failure looks like a lost device (that message text or a
        // J2534Exception cause) and the monitor reports USB not connected; any other failure is
        // left as it is.
        if (((usbFdtCommsException.getMessage() != null && usbFdtCommsException.getMessage().contains("Unable to obtain device connection"))
                    || usbFdtCommsException.getCause() instanceof J2534Exception)
                    && !this.misfireMonitorImpl.isUsbConnected()) {
            LOG.error("Device Disconnect Exception raised :: ", usbFdtCommsException);
            AuthorLogUtil.createAuthorErrorLogSnapshot(this.misfireMonitorImpl.getApplication(), "VehicleCommsException: Unable to obtain device connection",
                    usbFdtCommsException);
            AuthorLogUtil.storeApplicationError(this.misfireMonitorImpl.getApplication(), usbFdtCommsException, ApplicationState.APP_ERROR, Severity.LOW,
                    ApplicationStateSubtype.NO_DEVICE_CONNECTION);
            // Closing the application is the last step, after the error has been logged and
            // stored.
            AuthorLogUtil.closeApplication(this.misfireMonitorImpl.getApplication());
        }
    }

    /**
     * Converts the raw cylinder value, stores it and counts misfires, starting an auto-recording if enabled
     *
     * @param rawValue
     * @param cylNum
     */
    private void storeCylinderData(ByteCollection rawValue, int cylNum) {
        double convertedValues = 0;
        byte[] converter = rawValue.getArray(0, 1);
        int converterSplit = Integer.valueOf(converter[0]);
        // The signed byte b (-128..127) becomes b+128 in 0..255; the modulo never changes it.
        double value = (converterSplit + 128) % 256;
        // The result equals b/64, from -2.0 to about 1.98; e.g. b = -96 gives value 32 and
        // (32-128)/64 = -1.5.
        convertedValues = ((value - 128.0) / 64.0);
        accCylinders.set(cylNum, convertedValues);
        // The backup is updated at the same time so that a later inactive sample restores this
        // value.
        acCylindersBackup.set(cylNum, convertedValues);

        // Below -1.0 counts as a misfire, e.g. the -1.5 above; exactly -1.0 (b = -64) does not.
        // Counting also needs a counter that has not closed a cycle yet and live data rather than
        // playback.
        if (convertedValues < -1.0 && mmCounter != prevMmCounter && !isPlayback) {
            this.misfireMonitorImpl.setcylinderMisfireCount1(cylNum);
            // Starts an auto-recording only when none is running; after an earlier recording, the
            // RecordSave save status must be true and is cleared, so the next start waits until it
            // is set true again.
            if (this.misfireMonitorImpl.isAutoRecordEnabledHMI() && !currentlyAutoRecording && !isPlayback) {
                if(recordSave != null) {
                    if(recordSave.getSavingStatus()) {
                        currentlyAutoRecording = true;
                        this.misfireMonitorImpl.autoRecord();
                        recordSave.setSaveStatus(false);
                    }
                } else if(recordSave == null) {
                    currentlyAutoRecording = true;
                    this.misfireMonitorImpl.autoRecord();
                }   
            }
        }
        
    }

    /**
     * stops the complex tool application on a runtime exception
     */
    public void handleRuntimeException(Exception e) {
        // Ignores the exception itself and stops everything in the complex tool application.
        this.misfireMonitorImpl.getComplexToolApplication().stopAll();
    }
    
    /**
     * notifies the user when the engine is not running, at most once per countdown
     */
    private void checkRunning(int rpm) {
        // Shows the notice when rpm is below 300 unless delayCount is already 10; each reading
        // above 300 counts down to -1. So consecutive low readings show one notice, but a low
        // reading after even one reading above 300 (10 to 9) shows it again; exactly 300 changes
        // nothing.
        if (rpm < 300 && delayCount != 10) {
            delayCount = 10;
            NotifierDialogPopup.notifyMain(Translator.getMessage("misfiremonitor.title"),
                    Translator.getMessage("selftest.test.tooltip.koer"));
        } else if (rpm > 300 && delayCount >= 0) {
            delayCount--;
        }
    }

    /**
     * @param delayCount
     *            the delayCount to set
     */
    public void setDelayCount(int delayCount) {
        // Setting 10 suppresses the next low-rpm notice; any other value lets it show.
        this.delayCount = delayCount;
    }

    /**
     * Measurement samples are accepted and ignored.
     */
    public void processMeasurementSample(MeasurementSample measurementSample) {

    }
    
    /**
     * One-way switch: misfire counting and auto-recording in storeCylinderData stop for the rest
     * of this object's life, while decoding and cycle records go on.
     */
    public void setPlaybackModeTrue() {
        this.isPlayback = true;
    }
}
