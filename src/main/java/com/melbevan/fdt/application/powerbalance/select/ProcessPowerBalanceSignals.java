/*
 * Turns a stream of vehicle comms samples into power-balance frame data and handles the recording
 * and comms-failure side of a power-balance test. A DataBufferReaderWorker feeds samples back to
 * this listener. Each matching application signal updates per-instance state: cylinder revolution
 * value, sync counter, PIP flag, AC value and deactivated cylinders. On a trigger signal that
 * state goes to ProcessPBFrames, which fills the PBDataBuffer. The addIdx given to the constructor
 * selects the path: 2229 takes the diesel branch, 2293 hands signals to ProcessNewPbSignals, and
 * any other value takes the non-diesel branch. Recording, error and rapid-data-stop events save
 * the current recording, stop the comms session and raise reset popups through the command
 * invoker.
 */
package com.melbevan.fdt.application.powerbalance.select;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.powerbalance.PowerBalanceImpl;
import com.melbevan.fdt.application.powerbalance.RecordSave;
import com.melbevan.fdt.application.powerbalance.commands.PBManualRecordingWorker;
import com.melbevan.fdt.application.powerbalance.comms.ProcessPBFrames;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CheckKSMCommand;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.PowerBalanceApplicationView;
import com.melbevan.fdt.hmi.powerbalance.commands.PBCommsResetCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.PBCommsResetPopupCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.PBCommsSaveExceptionCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.PowerBalanceRecordingStartedCommand;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * addIdx and numOfCylndr are assigned only in the constructor, and every dispatch decision below
 * reads them.
 */
public class ProcessPowerBalanceSignals extends AppDataBufferProcessor
{

    private static final Logger LOG = LoggerFactory.getLogger(ProcessPowerBalanceSignals.class);

    /**
     * Holds the per-cycle frame state; for every index except 2293, its PBDataBuffer is the one
     * getPBDataBuffer returns.
     */
    private final ProcessPBFrames pbFrames = new ProcessPBFrames();

    protected DataBufferReaderWorker dataBufferReaderWorker; // we want to reflect this up to the
                                                             // application object

    private int cylRev = 0, addIdx, numOfCylndr;
    /**
     * pipFlag is written only by the non-diesel path and is -1 when the signal has no diagnostic
     * signal. synCtr holds the last SYNC_CTR byte and gates the RPM check. pipVar is the dividend
     * for calCylRev and is fixed in the constructor.
     */
    private int pipFlag = 0, synCtr = 0, pipVar = 0;
    private PBDataBuffer pbDataBuffer = new PBDataBuffer();
    /**
     * Cleared on the first processError and never set again, so the stop-and-popup sequence there
     * runs at most once per instance.
     */
    private boolean isRetry = true;
    private final PowerBalanceImpl powerBalanceImpl;

    /**
     * Used as the shift for the high PIP byte in calCylRev and also as the bit index read for the
     * AC request signals.
     */
    static final int PIP_HIGH_LSHIFT_NUM = 8;
    static final int PIP_FLAG_RSHIFT = 2, CID_FLAG_RSHIFT = 0;
    static final int PIP_FLAG_MASK = 0x01, CID_FLAG_MASK = 0x01, AC_REQ_MASK = 0x01;

    static final int SYNC_CTR = 0x0311;// 785

    static final int HFDLTA = 0x031E;
    static final int HFPIP = 0x030A;
    static final int AC_REQ_WITHOUT_2229 = 0x099B;
    static final int AC_REQ_WITH_5CYLD_2229 = 0x099B;
    static final int CID_FLAG = 0x09CD;
    static final int PIP_FLAG = 0x09CD;
    static final int AC_REQ_WITH_2229 = 0x9801;
    static final int ADD_IDX_2229 = 2229;
    static final int ADD_IDX_2291 = 2291;
    static final int ADD_IDX_2293 = 2293;
    static final int ADD_IDX_229 = 229;
    static final int MASK = 0xff;
    /**
     * 05 is an octal literal; its value is 5.
     */
    static final int FIVE_CYLNDR = 05;

    static final int INJ_RUN_CTRL = 0x030B;
    static final int CYL_FUELMOD_1 = 0x045E;
    static final int IGN_SW_ACC = 0xA45F;

    /**
     * Read at the top of processCommsSample and set from checkRPMLevel, which returns false only
     * for a negative value.
     */
    private boolean isRpmValid = true;

    /**
     * Latest AC request state: 1 or 0, or -1 when AC_REQ_WITH_2229 arrives without a diagnostic
     * signal. It is passed to ProcessPBFrames with each frame check.
     */
    private int acValue;

    /**
     * Wall-clock time of the last recording start, or 0 when no recording is running. A non-zero
     * value enables the 6200 ms forced stop in processCommsSample and the interrupted saves in
     * processError and processRapidDataStopEvent.
     */
    private long recordingStartTime = 0;
    /**
     * The start event is kept so that a stop forced from another path can still save the recording
     * under its name.
     */
    private RecordingEvent recordingEventBackup;
    /**
     * Debounce state for the low-RPM notice. It is set to 10 when a notice is shown, lowered by
     * each reading above 300 down to -1, and reset to 0 by clearValues with a true flag.
     */
    private int delayCount = 0;
    
    /**
     * Created only in the constructor for index 2293; on other indices it stays null unless
     * setNewPbSignals is called.
     */
    private ProcessNewPbSignals newPbSignals;

    static final int DEACYL = 0x0122;
    /**
     * Holds numOfCylndr + 2 flags, the same length as the wrapped cylinder list from
     * setPBTestData. Cylinder position i lives in slot i + 1, and the first and last slots stay 0.
     */
    private final List<Integer> deActCyl = new ArrayList<>();

    public ProcessPowerBalanceSignals(final PowerBalanceImpl powerBalanceImpl,
                                      final List<Signal> signalsListWrapper,
                                      final StreamVariable streamVariable,
                                      final int addIdx,
                                      final int numOfCylndr)
    {
        this.addIdx = addIdx;
        this.numOfCylndr = numOfCylndr;
        this.powerBalanceImpl = powerBalanceImpl;
        // The list is filled with zeros first because the DEACYL branch uses List.set, which needs
        // the slots to exist.
        for (int i = 0; i < numOfCylndr + 2; i++)
        {
            deActCyl.add(0);
        }

        // numOfCylndr must be non-zero, or these divisions throw ArithmeticException. The 2291
        // case and the four-cylinder 2229 case use the smaller dividend; every other case uses one
        // four times larger. For example, six cylinders with index 229 gives 62914560 / 6 =
        // 10485760.
        if (this.addIdx == ADD_IDX_2291)
        {
            pipVar = 15728640 / this.numOfCylndr;
        } else if (this.numOfCylndr == 4 && this.addIdx == ADD_IDX_2229)
        {

            pipVar = 15728640 / this.numOfCylndr;

        } else
        {
            pipVar = 62914560 / this.numOfCylndr;
        }

        processApplicationSignal(signalsListWrapper, streamVariable);
        
        // For 2293 the frame logic lives in ProcessNewPbSignals and setPBTestData does not run, so
        // no firing order is parsed.
        if(this.addIdx == ADD_IDX_2293) {

            LOG.info("Setup new PB Dids");
            newPbSignals = new ProcessNewPbSignals(this.numOfCylndr, this.powerBalanceImpl);
            
        } else {

            setPBTestData();
            // Replaces the field's initial empty buffer with the one ProcessPBFrames fills.
            pbDataBuffer = pbFrames.getPBDataBuffer();
        }
    }

    /**
     * Resets the frame cycle state and the HEV state for the given buffer position. delayCount is
     * zeroed only when the flag is true, so checkRPMLevel's call with false keeps delayCount at
     * 10.
     */
    public void clearValues(int bufferPosition, boolean delaycount)
    {
        LOG.info("Clear in ProcessPBFrames");
        this.pbFrames.resetCycleValues();
        this.pbFrames.resetHev(bufferPosition);
        delayCount = delaycount ? 0 : delayCount;
    }

    /**
     * Creates the reader worker only on the first start or after stop, registering this object as
     * its listener, and then starts it. Calling start twice without stop reuses the same worker.
     */
    public void start()
    {
        if (dataBufferReaderWorker == null)
        {
            dataBufferReaderWorker = new DataBufferReaderWorker(stream);
            dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
        }

        dataBufferReaderWorker.start();
    }

    /**
     * The worker is dropped after it is stopped, so the next start builds a new one over the
     * stream.
     */
    public void stop()
    {

        if (dataBufferReaderWorker != null)
        {
            dataBufferReaderWorker.stop();
        }
        dataBufferReaderWorker = null;

    }

    /**
     * For each data-acquisition signal in the sample, scans the application signals for those
     * whose updateSignal accepts it. On the diesel and non-diesel paths, the first one that
     * processes without an exception ends the scan through break. On the 2293 path, continue hands
     * every matching signal on. An exception is only logged, and the scan moves to the next
     * application signal.
     */
    @Override
    public void processCommsSample(final VehicleCommsSample vehicleCommsSample)
    {
        long localTime;
        
        for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals())
        {
            // The scan holds the appSignals lock, so other code synchronizing on that list waits
            // until the current data signal has been dispatched.
            synchronized (appSignals)
            {
                for (ApplicationSignal pbSignal : appSignals)
                {
                    if (!pbSignal.updateSignal(vehicleCommsSample, dataAqSignal)) {
                        continue;
                    }
                        pbSignal.updateTimestamp(vehicleCommsSample.getTimestamp());

                        // The flag reflects the previous RPM check. When it is false, the session
                        // and reader are stopped and the method returns before the recording
                        // timeout check below.
                        if (!isRpmValid)
                        {
                            LOG.error("****RPM level isnt valid for testing....stopping test****");
                            powerBalanceImpl.stopCommsSession();
                            stop();
                            writeFeedbackLogRPMIssue();
                            return;
                        }

                        try
                        {                          
                            if (addIdx == ADD_IDX_2229)
                            {// Dieselengine 2229

                                dieselEngineProcessing(pbSignal, vehicleCommsSample);
                            
                            } else if (addIdx == ADD_IDX_2293) {
                                
                                newPbSignals.newPbEngineProcessing(pbSignal,vehicleCommsSample);
                                continue;
                                
                            } else
                            {
                                nonDieselEngineProcessing(pbSignal, vehicleCommsSample);
                            }
                        } catch (Exception e)
                        {
                            LOG.error("processCommsSample failed", e);
                            continue;
                        }
                                                
                        break;
                }
            }
        }
        // Forced stop: once a recording has run for 6200 ms or more, it is saved as not
        // interrupted. processRecordingStopped resets recordingStartTime to 0, so this fires once
        // per recording. It is checked only when a sample arrives.
        if (recordingStartTime != 0)
        {
            localTime = System.currentTimeMillis() - recordingStartTime;

            if (localTime >= 6200)
            {
                processRecordingStopped(recordingEventBackup, false);
                LOG.info("In case of buffer overflow break glass");
                AuthorLogUtil.createAuthorLogInfo(powerBalanceImpl.getApplication(),
                        "In case of buffer overflow break glass.");
            }
        }
    }

    private void writeFeedbackLogRPMIssue()
    {
    }

    /**
     * Returns false only for a negative value. The first reading below 300 shows a notice and
     * clears frame state at buffer position -5, unless running as a test or in playback. It then
     * sets delayCount to 10 so that further low readings stay quiet. A reading of exactly 300
     * changes nothing.
     */
    public boolean checkRPMLevel(int cylinderRPM)
    {
        boolean returnVal = false;
        if (cylinderRPM >= 0)
        {
            returnVal = true;
            if (cylinderRPM < 300 && this.delayCount != 10)
            {
                delayCount = 10;
                if (!powerBalanceImpl.isTest() && !PowerBalanceApplicationView.isFocusPlayBack())
                {
                    NotifierDialogPopup
                            .notifyMain(Translator.getMessage("powerbalance.title"),
                                        Translator.getMessage("selftest.test.tooltip.koer"),
                                        410,
                                        150);
                    clearValues(-5, false);
                }
            }
            // For example, with delayCount at 10, a reading of 1200 lowers it to 9; the next
            // reading of 250 then sees 9 != 10 and shows the notice again.
            if (cylinderRPM > 300 && delayCount >= 0)
            {
                delayCount--;
            }
        } else
        {
            LOG.error("Check RPM FAILED: CRANK RPM OUTSIDE OF LIMITS ie > 350 - current RPM Level:"
                      + cylinderRPM);

        }

        return returnVal;
    }

    /**
     * State from earlier samples builds up in the fields, and only SYNC_CTR triggers a frame
     * check, passing the latest cylRev and acValue. pipFlag is written only by the non-diesel
     * path, so on this path it stays at its initial 0.
     */
    public void dieselEngineProcessing(final ApplicationSignal pbSignal,
                                       final VehicleCommsSample vehicleCommsSample)
    {

        if (pbSignal.getDidNumber() == HFDLTA || pbSignal.getDidNumber() == HFPIP)
        {
            calCylRev(pbSignal);
           
            // The RPM check runs only before any non-zero sync counter is seen, or when
            // revolutions fall below 300, not on every sample.
            if (synCtr == 0 || cylRev < 300)
            {
                isRpmValid = checkRPMLevel(cylRev);
                if (!isRpmValid)
                {
                    return;
                }
            }

        } else if ((numOfCylndr == FIVE_CYLNDR) && (pbSignal.getDidNumber() == AC_REQ_WITH_5CYLD_2229))
        {
            // Reads bit 8 of the raw value, reusing PIP_HIGH_LSHIFT_NUM as the index.
            acValue = pbSignal.getRawValue().getBit(PIP_HIGH_LSHIFT_NUM) ? 1 : 0;
        } else if (pbSignal.getDidNumber() == AC_REQ_WITH_2229)
        {
            // -1 marks a signal with no diagnostic signal attached; it is stored as acValue and
            // passed on unchanged.
            int convertedValue = -1;
            if (pbSignal.getDiagnosticSignal() != null)
            {
                convertedValue = pbSignal.getRawValue().getBit(1, 7) ? 1 : 0;
            }
            acValue = convertedValue;

        } else if (pbSignal.getDidNumber() == SYNC_CTR)
        {

            synCtr = Integer.valueOf(pbSignal.getRawValue().getByte(0));
            // The timestamp goes from microseconds to milliseconds by integer division; for
            // example, 1234567 becomes 1234.
            pbFrames.checkFramesForDiesel2229(pbSignal.getTimestampMicroSeconds() / 1000,
                                              pipFlag,
                                              synCtr,
                                              cylRev,
                                              numOfCylndr,
                                              addIdx,
                                              acValue);
        }
    }

    /**
     * Frame checks run only on the PIP flag signal whose LSB is 2; the other DIDs only update
     * fields for that check. HFPIP counts only for index 2291 and HFDLTA only for 229, so on other
     * indices those signals match no branch. The same holds for a PIP_FLAG DID with any other LSB.
     */
    public void nonDieselEngineProcessing(final ApplicationSignal pbSignal,
                                          final VehicleCommsSample vehicleCommsSample)
    {
        int convertedValue;
        final ByteCollection rawValue = pbSignal.getRawValue();

        // NON Diesel Logic for PIP Flag
        if (pbSignal.getDidNumber() == PIP_FLAG && pbSignal.getLsb() == PIP_FLAG_RSHIFT)
        {
            convertedValue = -1;
            if (pbSignal.getDiagnosticSignal() != null)
            {
                // Bit 2 of the raw value gives 1 or 0; -1 is kept when no diagnostic signal is
                // attached.
                convertedValue = rawValue.getBit(PIP_FLAG_RSHIFT) ? 1 : 0;
            }
            pipFlag = convertedValue;

            // The same deActCyl list object is passed on every call, and the DEACYL branch updates
            // it in place.
            pbFrames.checkFramesForNonDiesel(pbSignal.getTimestampMicroSeconds() / 1000,
                                             pipFlag,
                                             synCtr,
                                             cylRev,
                                             numOfCylndr,
                                             addIdx,
                                             acValue,
                                             deActCyl);
        }// Non Diesel Logic for PIP Frames
        else if (pbSignal.getDidNumber() == HFPIP && addIdx == ADD_IDX_2291)
        {
            calCylRev(pbSignal);
          
            if (synCtr == 0 || cylRev < 300)
            {
                isRpmValid = checkRPMLevel(cylRev);
                if (!isRpmValid)
                {
                    return;
                }
            }

        } else if (pbSignal.getDidNumber() == HFDLTA && addIdx == ADD_IDX_229)
        {
            calCylRev(pbSignal);
         
            if (synCtr == 0 || cylRev < 300)
            {// Non
                // Diesel
                isRpmValid = checkRPMLevel(cylRev);
                if (!isRpmValid)
                {
                    return;
                }
            }

        } else if (pbSignal.getDidNumber() == SYNC_CTR)
        {
            // Only stored here; a non-zero synCtr limits the RPM check to revolutions below 300.
            synCtr = Integer.valueOf(pbSignal.getRawValue().getByte(0));
            


        } else if (pbSignal.getDidNumber() == AC_REQ_WITHOUT_2229)
        {

            acValue = pbSignal.getRawValue().getBit(PIP_HIGH_LSHIFT_NUM) ? 1 : 0;
            
        } else if (pbSignal.getDidNumber() == DEACYL) {
            // getBit(3, i) for cylinder position i goes to slot i + 1. For example, with four
            // cylinders slots 1 to 4 are written, and slots 0 and 5 stay 0.
            for (int i = 0; i < numOfCylndr; i++) {
                deActCyl.set(i + 1, rawValue.getBit(3,i) ? 1 : 0);
            }
        }
    }

    /**
     * Derives the cylinder revolution value from the 16-bit PIP period in the signal's first two bytes.
     */
    public void calCylRev(ApplicationSignal pbSignal)
    {
        int pipHi, pipLO;
        final byte[] hfdlta = pbSignal.getRawValue().getArray(0, 2);
        pipHi = Integer.valueOf(hfdlta[0]);
        pipLO = Integer.valueOf(hfdlta[1]);
        int pip = 0x00FF;
        int highMask = 0xFFFF;
        // The high byte is signed, so after the shift it can be negative. Adding the masked low
        // byte and masking to 16 bits gives the unsigned period. For example, bytes 0x80 and 0x10
        // give -128 << 8 = -32768, plus 16, which masks to 32784.
        pip = ((pipHi << PIP_HIGH_LSHIFT_NUM) + (pipLO & pip)) & highMask;

        // A zero period yields 0 instead of dividing by zero, and callers then treat it as below
        // 300. For example, four cylinders with index 2291 give pipVar = 3932160, and a period of
        // 0x1234 = 4660 gives 843.
        if (pip != 0)
        {
            cylRev = pipVar / pip;
        } else
        {
            cylRev = 0;
        }

    }

    /**
     * The firing order must be comma-separated integers with no spaces, or Integer.parseInt throws
     * NumberFormatException. The list is wrapped with the last cylinder in front and the first at
     * the end; for example, "1,3,4,2" becomes [2, 1, 3, 4, 2, 1].
     */
    public void setPBTestData()
    {

        final String[] cylFiringOrdr = this.powerBalanceImpl.getFiringOrder().split(",");

        final List<Integer> cylNumbers = new ArrayList<Integer>();

        for (String firingOrder : cylFiringOrdr)
        {
            cylNumbers.add(Integer.parseInt(firingOrder));
        }
        // Both ends are read before either insert, because adding at index 0 shifts every position
        // by one.
        final int lastCylinder = cylNumbers.get(cylNumbers.size() - 1);
        final int prevCylinder = cylNumbers.get(0);

        cylNumbers.add(0, lastCylinder); // adding at first position
        cylNumbers.add(prevCylinder); // adding at last position
        pbFrames.setCylNumbers(cylNumbers);

    }

    /**
     * Returns the buffer of whichever component builds frames for this index.
     */
    public PBDataBuffer getPBDataBuffer()
    {
        if(addIdx == ADD_IDX_2293) {
            
            return newPbSignals.getPBDataBuffer();
        } else {
            return pbDataBuffer;
        }
    }

    /**
     * Saves any running recording as interrupted. On the first error only, it sends the
     * exception-save command, stops the comms session, shows the reset popup and stops the reader;
     * the loop clears isRetry on entry, so it runs at most once. Every call then throws a
     * VCIException built from the event's class name.
     */
    @Override
    public void processError(final ErrorEvent errorEvent) throws VCIException
    {
        LOG.info("ProcessError USB Disconnect, appears to be depricated");
        AuthorLogUtil.createAuthorLogInfo(powerBalanceImpl.getApplication(),
                "ProcessError USB Disconnect, appears to be depricated.");
        
        if(recordingStartTime > 0) {
            processRecordingStopped(recordingEventBackup, true);
        }
        
        LOG.error("ErrorEvent : " + errorEvent);
        LOG.debug("Datalogger : ErrorEvent : {}", errorEvent);
        LOG.debug("Datalogger : ErrorEvent Type: {}", errorEvent.getType());

        while(isRetry) {
            isRetry = false;
            sendPBCommsExceptionSaveCommandToApplication(new VCIException(errorEvent.getClassName()));
            powerBalanceImpl.stopCommsSession();
            sendPBCommsResetPopupCommandToApplication();
            stop();
        }
        
        throw new VCIException(errorEvent.getClassName());
    }

    /**
     * Negative responses, no-response events and trigger events are only logged; they change no
     * frame state and leave the session running.
     */
    @Override
    public void processNegativeResponse(final NegativeResponseEvent negativeResponseEvent)
    {
        LOG.error("NegativeResponseEvent : " + negativeResponseEvent);
    }

    @Override
    public void processNoResponse(final NoResponseEvent noResponseEvent)
    {
        LOG.error("NoResponseEvent : " + noResponseEvent);
    }

    /**
     * A start event records the start time and keeps the event for a later forced stop; a stop
     * event clears the start time and saves normally. An event that is neither is ignored.
     */
    @Override
    public void processRecording(final RecordingEvent recordingEvent)
    {
        if (recordingEvent.isStarted())
        {
            this.powerBalanceImpl.setDeleteRecording(false);
            LOG.info("Recording Started in ProcessPowerBalance Signals");
            AuthorLogUtil.createAuthorLogInfo(powerBalanceImpl.getApplication(),
                    "Power Balance : Recording Started in ProcessPowerBalance Signals");
            recordingStartTime = System.currentTimeMillis();
            recordingEventBackup = recordingEvent;
            CommandUtil.invokeCommandAsync(new PowerBalanceRecordingStartedCommand());
        } else if (recordingEvent.isStopped())
        {
            recordingStartTime = 0;
            processRecordingStopped(recordingEvent, false);
        }
    }

    /**
     * If the recording is not marked for deletion, this re-enables triggers, stops the live record
     * if it is still running (failures are only logged) and saves through RecordSave with the
     * event's name and the interrupted flag. In every case the delete flag, start time and backup
     * are cleared, so the timeout and interrupt paths do not save a second time.
     */
    private void processRecordingStopped(RecordingEvent recordingEvent, boolean interrupted)
    {
        if (!this.powerBalanceImpl.isDeleteRecording())
        {
            this.powerBalanceImpl.getSession().setTriggerEnabled(true);
            final PBManualRecordingWorker recordingWorker =
                    new PBManualRecordingWorker(this.powerBalanceImpl);

            if (this.powerBalanceImpl.getLiveRecord().isLive())
            {
                try
                {
                    this.powerBalanceImpl.getLiveRecord().stop();
                } catch (RecordingStoppedException | IOException e)
                {
                    LOG.error("Could not stop recording");
                }
            }else{
                LOG.info("LiveRecord already stopped.");	
                AuthorLogUtil.createAuthorLogInfo(powerBalanceImpl.getApplication(),
                        "Power Balance : LiveRecord already stopped.");
            }
            final RecordSave recordSave =
                    new RecordSave(recordingWorker,
                                   this.powerBalanceImpl.getSession(),
                                   recordingEvent.getName(),
                                   interrupted);
            recordSave.saveRecord();
        } else
        {
            LOG.info("Recording Canceled");
        }

        this.powerBalanceImpl.setDeleteRecording(false);
        recordingStartTime = 0;
        recordingEventBackup = null;
    }

    @Override
    public void processTrigger(final TriggerEvent triggerEvent)
    {
        LOG.info("TriggerEvent : " + triggerEvent);
    }

    /**
     * Saves a running recording as interrupted first, and checks the session only when
     * checkComplexToolApplication is true.
     */
    public void processRapidDataStopEvent(final RapidDataStopEvent rapidDataStopEvent)
    {
        
        if(recordingStartTime > 0) {
            processRecordingStopped(recordingEventBackup, true);
        }
        LOG.info("Rapid Rate stop event Engine shutoff, check session. If still extended session keep going");
        if(powerBalanceImpl.checkComplexToolApplication()) {
        
            checkKSMForRapidData(rapidDataStopEvent);
        }
    }

    /**
     * A failed read of the diagnostic session is handled as lost comms: the exception is saved,
     * the session and reader are stopped, and the key-state step is skipped. If the read works and
     * still reports the session, nothing more happens and reading goes on. Otherwise
     * CheckKSMCommand runs synchronously, and the session is stopped whatever its result.
     */
    private void checkKSMForRapidData(RapidDataStopEvent rapidDataStopEvent)
    {
        LOG.info("lets check if we can read comms. If we can't read lets show USB popup, else try keystate");
        AuthorLogUtil.createAuthorLogInfo(powerBalanceImpl.getApplication(),
                "lets check if we can read comms. If we can't read lets show USB popup, else try keystate.");
        boolean tryKeyState = true;
        boolean stillInDiagSession = true;
        try{
            stillInDiagSession = powerBalanceImpl.readDiagSession(0xD100);
        } catch (FdtCommsException e1)
        {
            LOG.info("Can't read CAN traffic USB popup", e1);
            
            sendPBCommsExceptionSaveCommandToApplication(new VCIException("VehicleCommsException: Unable to obtain device connection"));
            powerBalanceImpl.stopCommsSession();
            sendPBCommsResetPopupCommandToApplication();
            tryKeyState = false;
            stop();
        }
        
        if(tryKeyState && !stillInDiagSession) {
            LOG.info("KeyState than attempt to refresh screen");
            AuthorLogUtil.createAuthorLogInfo(powerBalanceImpl.getApplication(),
                    "KeyState than attempt to refresh screen.");
            
            final CheckKSMCommand checkKSMCommand = new CheckKSMCommand(rapidDataStopEvent);
            
            final boolean ksmChkPassed =
                   CommandUtil.invokeCommand(checkKSMCommand);
            sendPBCommsExceptionSaveCommandToApplication(new VCIException(rapidDataStopEvent
                    .getClass().getName()));
            
            powerBalanceImpl.stopCommsSession();
            // When the check fails, the calling thread polls every 100 ms until
            // checkComplexToolApplication turns false or the thread is interrupted, and only then
            // stops the reader. When it passes, the reset popup is shown at once.
            if (!ksmChkPassed) {//if  failed
                while(powerBalanceImpl.checkComplexToolApplication()
                        && !Thread.currentThread().isInterrupted()) {
                    delayProcess(100);
                }
            }else{//if  passed
                sendPBCommsResetPopupCommandToApplication();
            }
            stop();
        }
        
    }
    
    /**
     * Restores the interrupt flag after an interrupted sleep, so the polling loop in
     * checkKSMForRapidData sees it and exits.
     */
    public void delayProcess(final int delaymilliSec) {
        try
        {
            Thread.sleep(delaymilliSec);
        } catch (InterruptedException e)
        {            
            LOG.debug("Failed to sleep");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Does nothing when no invoker is available; the command runs through invoke, and a failure is
     * only logged.
     */
    public static void sendPBCommsResetCommandToApplication()
    {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker(); // Get the invoker
                                                                                 // from the
                                                                                 // CommandHelper

        if (commandInvoker != null)
        {
            try
            { // Invoke the command
                commandInvoker.invoke(new PBCommsResetCommand());
            } catch (CommandInvokerException e)
            {
                LOG.error("Datalogger : sendPBCommsResetCommandToApplication failed", e);
            }
        }
    }

    /**
     * Same pattern as the reset sender, but for the reset popup command.
     */
    public static void sendPBCommsResetPopupCommandToApplication()
    {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker(); // Get the invoker
                                                                                 // from the
                                                                                 // CommandHelper

        if (commandInvoker != null)
        {
            try
            { // Invoke the command
                commandInvoker.invoke(new PBCommsResetPopupCommand());
            } catch (CommandInvokerException e)
            {
                LOG.error("Datalogger : sendPBCommsResetPopupCommandToApplication failed", e);
            }
        }
    }

    /**
     * Unlike the other two senders, this uses invokeAsync with callbacks that ignore both
     * outcomes, so the caller carries on without waiting for the save.
     */
    public static void sendPBCommsExceptionSaveCommandToApplication(final Exception lastException)
    {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker(); // Get the invoker
                                                                                 // from the
                                                                                 // CommandHelper

        if (commandInvoker != null)
        {
            try
            { // Invoke the command
                commandInvoker.invokeAsync(new PBCommsSaveExceptionCommand(lastException),
                                           new RequestOriginator<Void>()
                                           {
                                               @Override
                                               public void onCommandExecutionSuccess(final Void result)
                                               {
                                               } // Nothing to do

                                               public void onCommandExecutionError(final Exception e)
                                               {
                                               } // Nothing to do
                                           });
            } catch (CommandInvokerException e)
            {
                LOG.error("Datalogger : sendPBCommsExceptionSaveCommandToApplication failed", e);
            }
        }
    }

    /**
     * Stops everything through the complex tool application; the exception itself is neither
     * logged nor rethrown.
     */
    @Override
    public void handleRuntimeException(Exception e) {
        powerBalanceImpl.getComplexToolApplication().stopAll();
    }

    /**
     * Measurement samples are ignored; only comms samples drive the frame logic.
     */
    @Override
    public void processMeasurementSample(MeasurementSample measurementSample) {
        
    }
    
    public ProcessNewPbSignals getNewPbSignals() {
        return newPbSignals;
    }
    
    /**
     * Replacing this changes where 2293 samples are dispatched and which buffer getPBDataBuffer
     * returns on that path.
     */
    public void setNewPbSignals(ProcessNewPbSignals newPbSignals) {
        
        this.newPbSignals = newPbSignals;
    }
}
