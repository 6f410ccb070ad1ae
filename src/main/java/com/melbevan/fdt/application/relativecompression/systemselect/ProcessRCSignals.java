/*
 * Runs one relative compression test from streamed vehicle comms samples and turns them into
 * per-cylinder results. A DataBufferReaderWorker, created by start and dropped by stop, delivers
 * samples to processCommsSample. After a two-second settle period, each updated application signal
 * is sent down one of three parsing paths chosen by addIdx. Each path derives an RPM (cylRev) and
 * a sync counter (synCtr) and passes frames to ProcessRCFrames, which feeds the RCCalculator it
 * shares with this class. When the countdown ends, or enough cycles exist after an RPM failure,
 * results are calculated, copied into RCTestData and stored as result data. Error events and
 * rapid-data-stop events shut the comms down and mark the result INCOMPLETE.
 */
package com.melbevan.fdt.application.relativecompression.systemselect;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.utils.io.codec.Codec;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.relativecompression.RCCountdownCompleteCommandReceiver;
import com.melbevan.fdt.application.relativecompression.RelativeCompressionImpl;
import com.melbevan.fdt.application.relativecompression.common.RCIOControl;
import com.melbevan.fdt.application.relativecompression.comms.ProcessRCFrames;
import com.melbevan.fdt.application.relativecompression.rctools.RCCalculator;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.commands.CheckKSMCommand;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.relativecompression.CylinderData;
import com.melbevan.fdt.hmi.relativecompression.RCTestData;
import com.melbevan.fdt.hmi.relativecompression.commands.RCCommsSaveExceptionCommand;
import com.melbevan.fdt.hmi.relativecompression.commands.RetestCommand;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CylDataType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.RelativeCompressionResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolErrorType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relative Compression Data Processor of Signals
 * <p>
 * Also implement's the Data Buffer Reader Listener to listen to the SignalBundles.
 */
public class ProcessRCSignals extends AppDataBufferProcessor
{
    /**
     * Test controller used for comms, countdown control, status flags and result delivery; every
     * shutdown path goes through it.
     */
    private final RelativeCompressionImpl relativeCompressionImpl;

    /**
     * Types of feedback packets.
     */
    public static enum FeedbackPacketType {RCDATA, STOPTEST, RPMISSUE}

    private static final Logger LOG = LoggerFactory.getLogger(ProcessRCSignals.class);
    /**
     * Receives every frame built here; the constructor gives it this class's rcCalculator, so
     * frames and final calculations use the same object.
     */
    private final ProcessRCFrames rcFrames = new ProcessRCFrames();
    /**
     * Created lazily by start and set to null by stop, so a start after a stop builds and
     * registers a fresh worker.
     */
    protected DataBufferReaderWorker dataBufferReaderWorker;
    private final RCCalculator rcCalculator;
    private final RCTestData rcTestData = new RCTestData();
    /**
     * Last derived RPM. calCylRev or newRcDidEngineProcessing writes it, it is checked by
     * checkRPMLevel, and it is passed into every frame.
     */
    private int cylRev = 0;
    /**
     * Final value that picks both the pipVar numerator in the constructor and the parsing path in
     * processCommsSample, so the path never changes for one instance.
     */
    private final int addIdx;
    private final int numOfCylndr;
    /**
     * Set only by nonDieselEngineProcessing to 1, 0 or -1; on the other paths it keeps its initial
     * 0.
     */
    private int pipFlag = 0;
    /**
     * Advanced copy of the last sync counter byte, kept in 0..numOfCylndr-1 when the byte is in
     * that range.
     */
    private int synCtr = 0;
    /**
     * Numerator that calCylRev divides by the two-byte pip value; fixed once in the constructor.
     */
    private int pipVar = 0;
    static final int PIP_HIGH_LSHIFT_NUM = 8;
    static final int PIP_FLAG_RSHIFT = 2;
    /**
     * DID numbers compared against ApplicationSignal.getDidNumber to pick how a signal is parsed.
     */
    static final int SYNC_CTR = 785;
    static final int HFPIP = 778;
    static final int PIP_FLAG = 2509;
    /**
     * Values of addIdx recognised by the constructor and by processCommsSample; any other value
     * takes the default branches.
     */
    static final int ADD_IDX_2229 = 2229;
    static final int ADD_IDX_2291 = 2291;
    static final int ADD_IDX_2293 = 2293;
    static final int ADD_IDX_229 = 229;
    /**
     * Masks a sign-extended byte back to its unsigned 0..255 value.
     */
    static final int MASK = 0xFF;
    static final int FIVE_CYLNDR = 5;
    /**
     * Module address passed to getModuleController for the one-time DID read.
     */
    static final int PCM_NODE_ADDR = 0x7E0;
    static final int PIP_LOW = 1061;
    /**
     * DID used for both taking and returning IO control.
     */
    static final int INJ_RUN_CTRL = 779;
    static final int IGN_SW_ACC = 0xA45F;
    /**
     * Zero means not yet latched; setStartWaitTime keeps the first non-zero timestamp it receives.
     */
    private long startWaitTime = 0;
    /**
     * Ensures the DID read in processCommsSample happens only on the first sample after the wait
     * period.
     */
    private boolean isCapturePeriodStarted = false;
    /**
     * Starts true and is cleared by any failed checkRPMLevel call; processCommsSample acts on it
     * when the next signal updates, not when it is cleared.
     */
    private boolean isRpmValid = true;
    static final int VALID_RPM_LEVEL = 500;
    /**
     * Guards the loop in processRapidDataStopEvent; nothing in this class sets it back to true, so
     * the KSM check runs at most once.
     */
    protected boolean isRetryRapidDataStop = true;
    /**
     * Set before results are produced so later samples skip the result branch in
     * processCommsSample.
     */
    private boolean complete = false;

    /**
     * Window-up and window-down RPMs from DIDs 414 and 418, each already divided by 4; winDwn is 0
     * until the first 418 read.
     */
    private int winUp;
    private int winDwn;
    /**
     * -1 means no window-up read since the last frame; newRcDidEngineProcessing sets it to 1 on a
     * valid 414 read, which lets the next sync counter emit a frame.
     */
    private int lastRead = -1;

    /**
     * Minimum cycle count that still yields results after an RPM failure; the constructor sets it
     * from the cylinder count.
     */
    private int minCycleValue = 10;
    /**
     * Makes testComplete do its work only once, even if later signals call it again.
     */
    private boolean prematureStop = false;

    /**
     * Constructor that sets up the calculator and the signals to be read.
     *
     * @param rcImpl              The relative compression implementation class that interfaces with the VCI
     * @param signalsListWrapper  The signals to be read
     * @param streamVariable      The stream the signals are read from
     * @param addIdx              The Index for the number of Cylinders
     * @param numOfCylndr         The number of cylinders for the engine
     */
    public ProcessRCSignals(RelativeCompressionImpl rcImpl, List<Signal> signalsListWrapper, StreamVariable streamVariable, int addIdx, int numOfCylndr)
    {
        this.relativeCompressionImpl = rcImpl;
        this.addIdx = addIdx;
        this.numOfCylndr = numOfCylndr;
        this.prematureStop = false;
        // The calculator must exist before it is handed to rcFrames; numOfCylndr must be non-zero,
        // or the pipVar divisions below throw ArithmeticException.
        this.rcCalculator = new RCCalculator(numOfCylndr);
        this.rcFrames.setRCCalculator(rcCalculator);

        // calculate the PIP factor
        switch (this.addIdx)
        {
            // Uses integer division. For example, addIdx 229 with 4 cylinders gives 15728640/4 =
            // 3932160. Any other addIdx with 4 cylinders gives 62914560/4 = 15728640. Five
            // cylinders always use the smaller numerator: 15728640/5 = 3145728.
            case ADD_IDX_229:
            case ADD_IDX_2291:
                pipVar = 15728640 / this.numOfCylndr;
                break;
            default:
                if (numOfCylndr == FIVE_CYLNDR)
                {
                    pipVar = 15728640 / this.numOfCylndr;
                }
                else
                {
                    pipVar = 62914560 / this.numOfCylndr;
                }
                break;
        }

        switch (this.numOfCylndr)
        {
            // 8 cylinders need 8 cycles, 6 need 12, 4 need 15 and any other count needs 10.
            case 8:
                this.minCycleValue = 8;
                break;
            case 6:
                this.minCycleValue = 12;
                break;
            case 4:
                this.minCycleValue = 15;
                break;
            default:
                this.minCycleValue = 10;
        }

        // Passes the signal list and stream to the inherited processApplicationSignal; start later
        // builds its worker from the inherited stream field.
        processApplicationSignal(signalsListWrapper,streamVariable);
    }

    /**
     * Gets the signal value that the HMI expects to receive.
     *
     * @param commsConverter
     * @param rawValue
     *            Bundle coming from the vehicle
     * @return Value of the signal
     * @throws DataDecodingException
     */
    public double getDecodedValue(final CommsConverter<?> commsConverter, final ByteCollection rawValue) throws DataDecodingException
    {
        // Returns 0.0 without decoding when the FAKE_CONNECTION system property parses as true, or
        // when no converter is given.
        double returnVal = 0.0;
        if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION)) && commsConverter != null)
        {
            String className = commsConverter.getTargetType().getName();
            // The converter's target type picks the codec. An Integer result is widened, so a
            // decoded 1200 is returned as 1200.0.
            if (className.equals("java.lang.Double"))
            {
                Codec<Double> codec = (Codec<Double>) commsConverter.getCodec();
                returnVal = codec.decode(rawValue);
            }
            else
            {
                Codec<Integer> codec = (Codec<Integer>) commsConverter.getCodec();
                returnVal = codec.decode(rawValue);
            }
        }
        return returnVal;
    }

    /**
     * Starts the Data Buffer Reader on the Mercury Miles Data Buffer to read
     * the Application Signal packets
     */
    public void start()
    {

        // Only the first start after construction or stop creates a worker and registers this
        // listener, so the listener is added once per worker.
        if (this.dataBufferReaderWorker == null)
        {
            this.dataBufferReaderWorker = new DataBufferReaderWorker(stream);
            this.dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
        }
        this.dataBufferReaderWorker.start();
    }

    /**
     * Stops the Data Buffer Reader on the Mercury Miles Data Buffer to read the
     * Application Signal packets
     */
    public void stop()
    {
        if (dataBufferReaderWorker != null)
        {
            dataBufferReaderWorker.stop();
        }
        // Clearing the reference lets the next start build a fresh worker instead of restarting a
        // stopped one.
        this.dataBufferReaderWorker = null;
    }

    @Override
    public void processCommsSample(VehicleCommsSample vehicleCommsSample) {
        // The settle period is in the same unit as the timestamp after division by 1000.
        long peakWaitTime = 2000L;
        // Example: a first sample stamped 5,000,000 gives 5000 and latches startWaitTime at 5000.
        // Samples up to 7000 are then ignored, and one at 7,001,000 (7001) is processed, since the
        // difference must exceed 2000.
        long vehicleCommsSampleTS = (vehicleCommsSample.getTimestamp() / 1000);
        setStartWaitTime(vehicleCommsSampleTS);
        long timeDiff = vehicleCommsSampleTS - getStartWaitTime();
        if (timeDiff > peakWaitTime) {
            // Reads IGN_SW_ACC once from the module at PCM_NODE_ADDR; the returned list is not
            // used here.
            if (!isCapturePeriodStarted) {// 1st trip through after the wait period

                List<Integer> didList = new ArrayList<Integer>();
                didList.add(Integer.valueOf(IGN_SW_ACC));

                // Mean Crank RPM
                startMeanCrankRead(didList);
                isCapturePeriodStarted = true;
            }

            // Signals are parsed only while a receiver exists and its countdown is still running;
            // otherwise the else branch may produce results.
            RCCountdownCompleteCommandReceiver countdownCommandReceiver = relativeCompressionImpl
                    .getCountDownCommandReciever();
            if (countdownCommandReceiver != null && !countdownCommandReceiver.isCountdownComplete()) {

                // Signal Processing loop
                for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample
                        .getSignals()) {
                    // The whole scan of appSignals runs while holding that list's monitor.
                    synchronized (appSignals) {
                        for (ApplicationSignal rcSignal : appSignals) {
                            // Update the signal with the new value.
                            if (rcSignal.updateSignal(vehicleCommsSample, dataAqSignal)) {

                                // A failed RPM check from an earlier signal is handled here. With
                                // enough cycles, testComplete produces results, and the continue
                                // lets later calls find prematureStop already set. Otherwise the
                                // cycle count is recorded, control and comms are shut down, the
                                // status becomes INCOMPLETE, and the return leaves the whole
                                // sample.
                                if (isRpmValid == false) {
                                    if (rcCalculator.getCurrentNumCycles() >= minCycleValue) {
                                        testComplete();
                                        continue;
                                    } else {
                                        LOG.info("# of total cycles: " + rcCalculator.getCurrentNumCycles());
                                        relativeCompressionImpl.setNumRCCyclesComplete(rcCalculator
                                                .getCurrentNumCycles());
                                        LOG.info("****Crank RPM isnt valid for test....stopping test****");
                                        AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(),
                                                "****Crank RPM isnt valid for test....stopping test****");
                                        relativeCompressionImpl.stopCountdown();
                                        stopIOControl();
                                        relativeCompressionImpl.stopCommsSession();
                                        relativeCompressionImpl.stopComms();
                                        relativeCompressionImpl.setFlagsDone();
                                        relativeCompressionImpl.setCrankedDone(false);
                                        relativeCompressionImpl.setResultsDone(RelativeCompressionImpl.Status.INCOMPLETE);
                                        this.stop();
                                        return;
                                    }
                                }

                                // addIdx 2229 takes the diesel path unless the engine has five
                                // cylinders, 2293 takes the new-DID path, and every other value
                                // takes the non-diesel path.
                                switch (addIdx) {
                                    case ADD_IDX_2229: {
                                        if (numOfCylndr == FIVE_CYLNDR) {
                                            nonDieselEngineProcessing(rcSignal);// nonDiesel
                                        } else {
                                            dieselEngineProcessing(rcSignal);// Diesel
                                        }
                                        break;
                                    }
                                    case ADD_IDX_2293: {
                                        newRcDidEngineProcessing(rcSignal);// newRcDids
                                        break;
                                    }
                                    default: {
                                        nonDieselEngineProcessing(rcSignal);// nonDiesel
                                        break;
                                    }
                                }
                                // the new RC DIDs keep going through the remaining signals
                                if (addIdx != ADD_IDX_2293) {
                                    // On the older paths, only the first signal updated by this
                                    // data-acquisition signal is parsed; the new-DID path keeps
                                    // scanning so 414, 418 and the sync counter can all be handled
                                    // from one sample.
                                    break;
                                }
                            }
                        }
                    }
                }

            } else if (!isComplete() && relativeCompressionImpl.isResultsDone() != RelativeCompressionImpl.Status.INCOMPLETE) {

                // Reached when the countdown is over, or there is no receiver, while results are
                // neither produced nor marked INCOMPLETE.
                BusyScreen busyScreen = null;
                HmiComplexToolApplication pbApp = relativeCompressionImpl.getComplexToolApplication();
                busyScreen = new BusyScreen(pbApp);
                busyScreen.showBusyScreen(Translator.getMessage("relativecompression.title"),
                        Translator.getMessage("downloads.finished"));

                LOG.info("RC Testing complete");
                AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(),
                        "Relative Compression Testing complete");
                // Marked complete first so samples still queued do not enter this branch again.
                setComplete(true);
                stopIOControl();
                LOG.info("Stop Data BufferReader");
                stop();
                // Calculations must run before setRCTestData, which reads the calculator's end
                // results.
                rcCalculator.doCalculations();
                setRCTestData();
                relativeCompressionImpl.unregisterCountdownCompleteCommandReceiver();
                relativeCompressionImpl.passResultstoApp(rcTestData);
                // The busy screen closes only after results reach the application; an exception in
                // the steps above would leave it open.
                busyScreen.closeBusyScreen();
            }
        }
    }

    /*
     * Completes the test early when enough cycles have been collected
     * */
    public void testComplete() {

        // Same result sequence as the countdown-complete branch, but with COMPLETE set explicitly,
        // no busy screen and no receiver unregistration.
        if (prematureStop == false) {
            LOG.info("Premature stuff but have enough cycles to display results");
            AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(),
                    "Test completed prematurely but have enough cycles to display results");

            relativeCompressionImpl.setResultsDone(RelativeCompressionImpl.Status.COMPLETE);

            setComplete(true);
            stopIOControl();
            LOG.info("Stop Data BufferReader");
            stop();
            rcCalculator.doCalculations();
            setRCTestData();
            relativeCompressionImpl.passResultstoApp(rcTestData);
            prematureStop = true;
        }
    }

    /**
     * Parses the bytes for the PIP/HFPIP Did.
     *
     * @param rcSignal
     */
    public void nonDieselEngineProcessing(ApplicationSignal rcSignal) {
        try {
            // Three DIDs are recognised; any other DID is ignored.
            ByteCollection rawValue = rcSignal.getRawValue();

            // The flag comes from bit 2 of the raw value, or -1 when there is no diagnostic
            // signal. Only a flag of 1 emits a frame, using the synCtr and cylRev stored from
            // earlier signals.
            if ((rcSignal.getDidNumber() == PIP_FLAG) && rcSignal.getLsb() == PIP_FLAG_RSHIFT) {
                int convertedValue = -1;

                if (rcSignal.getDiagnosticSignal() != null) {
                    convertedValue = rawValue.getBit(2) ? 1 : 0;
                }
                this.pipFlag = convertedValue;

                if (this.pipFlag == 1) {
                    rcFrames.checkFrames(rcSignal.getTimestampMicroSeconds() / 1000L, this.pipFlag, this.synCtr,
                            this.cylRev, this.numOfCylndr, this.addIdx);
                }
            }
            else if (rcSignal.getDidNumber() == HFPIP && this.addIdx != 0) {
                calCylRev(rcSignal);

                this.isRpmValid = checkRPMLevel(this.cylRev);

                if (this.isRpmValid == false) {
                    LOG.info("RPM invalid");
                    AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(), "RPM invalid");
                    return;
                }
            }

            // calculate the sync counter
            else if (rcSignal.getDidNumber() == SYNC_CTR) {
                // The counter is stored as the next expected value. With 5 cylinders, a byte of 1
                // becomes 2 and a byte of 4 wraps to 0.
                this.synCtr = rcSignal.getRawValue().getByte(0);

                if (this.synCtr != this.numOfCylndr - 1) {
                    this.synCtr++;
                } else {
                    this.synCtr = 0;
                }

                return;
            }
        } catch (Exception e) {
            // Failures are logged and swallowed so one bad signal does not end the sample loop.
            LOG.error("nonDieselEngineProcessing failed", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(relativeCompressionImpl.getApplication(),
                    "nonDieselEngineProcessing failed", e);
        }
    }

    /**
     * Parse PIP data to get the number of cylinder Revs
     *
     * @param rcSignal
     */
    public void calCylRev(ApplicationSignal rcSignal) {
        // Reads the first two raw bytes, high byte then low byte.
        byte[] hfdlta = rcSignal.getRawValue().getArray(0, 2);
        // Both bytes are sign-extended to int. MASK clears the low byte's extension, and the final
        // & 0xFFFF clears the high byte's.
        int hi = (Integer.valueOf(hfdlta[0]));
        int lo = (Integer.valueOf(hfdlta[1]));

        //@formatter:off
        int pip = ((hi << PIP_HIGH_LSHIFT_NUM) + (MASK & lo))
                & 0xFFFF;
        //@formatter:on

        if (hi == -1 && lo == -1) {// end of cycle
            pip = 0;
        }

        if (pip != 0) {
            // Integer division. Example: bytes 0x12,0x34 give 4660, and with pipVar 3932160 cylRev
            // = 3932160/4660 = 843, which checkRPMLevel rejects.
            cylRev = pipVar / pip;
        } else {
            cylRev = 0;
        }
    }

    /**
     * Returns the current RPM.
     *
     * @return current RPM
     */
    public int getCurrentRPM() {
        return cylRev;
    }

    // Start IOControl
    public boolean startIOControl() throws FdtCommsException {
        // A new RCIOControl is built each call. The adjustment is sent only after security access
        // succeeds, and false is returned otherwise; comms exceptions propagate to the caller.
        boolean isControlled = false;
        RCIOControl ioControl = new RCIOControl(relativeCompressionImpl);
        boolean securityEnabled = ioControl.sendSecurityAccess();

        if (securityEnabled) {
            isControlled = ioControl.shortTermAdjustment(INJ_RUN_CTRL);
        }

        return isControlled;
    }

    // Stop IOControl
    public boolean stopIOControl() {
        // Hands INJ_RUN_CTRL back to the ECU; every shutdown path in this class calls this,
        // whether or not startIOControl succeeded.
        RCIOControl ioControl = new RCIOControl(relativeCompressionImpl);
        return ioControl.returnControlToECU(INJ_RUN_CTRL);
    }

    // Read Mean Crank RPM
    public List<KeyedDataResponse<Did, DidValue>> startMeanCrankRead(List<Integer> didList) {
        // Returns null after logging when the module controller or the read throws
        // FdtCommsException.
        AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(), "Starting Mean Crank read");

        try {
            ModuleController controlMod = this.relativeCompressionImpl
                    .getModuleController(PCM_NODE_ADDR);

            return controlMod.readMultiDidDataByIdentifier(didList);
        } catch (FdtCommsException e) {
            LOG.error("startMeanCrankRead failed", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(relativeCompressionImpl.getApplication(),
                    "startMeanCrankRead failed", e);
        }

        return null;
    }

    /**
     * Accepts only values strictly between 50 and 500, so 51..499 pass. For example, 300 passes,
     * while 0 (end-of-cycle) and 843 fail. Every failure is logged to both logs.
     */
    public boolean checkRPMLevel(int cylinderRPM) {
        boolean returnVal = false;

        if ((cylinderRPM < VALID_RPM_LEVEL) && (cylinderRPM > 50)) {
            returnVal = true;
        } else {
            AuthorLogUtil
                    .createAuthorLogInfo(
                            relativeCompressionImpl.getApplication(),
                            "Check RPM FAILED: CRANK RPM OUTSIDE OF LIMITS 0-400 - current RPM Level:" + cylinderRPM);
            LOG.info("Check RPM FAILED: CRANK RPM OUTSIDE OF LIMITS 0-400 - current RPM Level:" + cylinderRPM);
        }

        return returnVal;
    }

    public void setRCTestData() {
        AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(),
                "Setting Relative Compression Test Data");
        List<CylinderData> cylData = new ArrayList<CylinderData>();
        // Firing order entries are split on commas and parsed in order; the i-th entry becomes the
        // cylinder number of the i-th result, so at least numOfCylndr entries are needed.
        String[] cylFiringOrdr = relativeCompressionImpl.getFiringOrder().split(",");
        List<Integer> cylNumbers = new ArrayList<Integer>();
        for (String firingOrder : cylFiringOrdr) {
            cylNumbers.add(Integer.valueOf(Integer.parseInt(firingOrder)));
        }
        // End results hold the mean crank RPM at index 0 and one value per cylinder from index 1.
        // Each cylinder's difference is 100 minus its value, so 97.5 gives 2.5.
        ArrayList<Double> endResults = rcCalculator.getEndResults();
        for (int i = 0; i < numOfCylndr; ++i) {
            CylinderData cyl = new CylinderData();
            cyl.setCylNumber(cylNumbers.get(i));
            cyl.setCyldiff(100 - endResults.get(i + 1));
            cylData.add(cyl);
        }

        rcTestData.setCylinderData(cylData);
        AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(), "Cylinder Data set");
        rcTestData.setMeanCrankRPM(endResults.get(0).floatValue());
        AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(), "Mean Crank RPM set");
        AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(),
                "Relative Compression Test Data set");

        // Must follow the setters above, because writeRCLogging reads the cylinder data and mean
        // RPM back from rcTestData.
        writeRCLogging();
    }

    public RCTestData getRCTestData() {
        return rcTestData;
    }

    public void setStartWaitTime(long timeStamp) {
        // Keeps the first timestamp only; since 0 means unset, a timestamp of 0 is never latched
        // and the next one is taken instead.
        startWaitTime = startWaitTime == 0 ? timeStamp : startWaitTime;
    }

    public long getStartWaitTime() {
        return startWaitTime;
    }

    /**
     * Frames are emitted on sync counter signals, not on a flag. pipFlag is always 0 on this path,
     * since only nonDieselEngineProcessing writes it.
     */
    public void dieselEngineProcessing(ApplicationSignal rcSignal) {
        try {
            if (rcSignal.getDidNumber() == PIP_LOW) {
                calCylRev(rcSignal);

                // An invalid RPM is only recorded; processCommsSample acts on isRpmValid when the
                // next signal updates.
                this.isRpmValid = checkRPMLevel(this.cylRev);

                if (this.isRpmValid == false) {
                    AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(),
                            "rpm level isnt valid for calculations");
                    return;
                }
            }
            // calculate the sync counter
            else if (rcSignal.getDidNumber() == SYNC_CTR) {
                // Same wrap as the non-diesel path: with 4 cylinders, a byte of 3 becomes 0 and a
                // byte of 2 becomes 3.
                this.synCtr = rcSignal.getRawValue().getByte(0);

                if (this.synCtr != this.numOfCylndr - 1) {
                    this.synCtr++;
                } else {
                    this.synCtr = 0;
                }

                rcFrames.checkFrames(rcSignal.getTimestampMicroSeconds() / 1000L, this.pipFlag, this.synCtr,
                        this.cylRev, this.numOfCylndr, this.addIdx);
                AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(), "SYNC CTR : " + synCtr);
            }
        } catch (Exception e) {
            LOG.error("dieselEngineProcessing failed", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(relativeCompressionImpl.getApplication(),
                    "dieselEngineProcessing failed", e);
        }
    }

    /**
     * Process the ErrorEvent.
     *
     * @param errorEvent
     */
    @Override
    public void processError(final ErrorEvent errorEvent) {
        // Records the cycle count before the session is torn down. It then stops the countdown,
        // sends a save-exception command named after the error's class, stops comms and marks the
        // result INCOMPLETE.
        relativeCompressionImpl.setNumRCCyclesComplete(rcCalculator.getCurrentNumCycles());
        LOG.info("ProcessError USB Disconnect, appears to be depricated");
        AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(), "ProcessError USB Disconnect:"
                + errorEvent);
        relativeCompressionImpl.stopCountdown();
        LOG.error("ErrorEvent : " + errorEvent);
        LOG.debug("RC : ErrorEvent : {}", errorEvent);
        LOG.debug("RC : ErrorEvent Type: {}", errorEvent.getType());
        sendRCCommsExceptionSaveCommandToApplication(new VCIException(errorEvent.getClassName()));
        relativeCompressionImpl.stopCommsSession();
        relativeCompressionImpl.stopComms();
        relativeCompressionImpl.setFlagsDone();
        relativeCompressionImpl.setResultsDone(RelativeCompressionImpl.Status.INCOMPLETE);
        this.stop();
    }

    /**
     * Process the NegativeResponse Event - Empty Method.
     *
     * @param negativeResponseEvent
     */
    @Override
    public void processNegativeResponse(final NegativeResponseEvent negativeResponseEvent)
    {

    }

    /**
     * Process the NoResponse Event - Empty Method.
     *
     * @param noResponseEvent
     */
    @Override
    public void processNoResponse(final NoResponseEvent noResponseEvent)
    {

    }

    /**
     * Process the Recording Event - Empty Method.
     *
     * @param recordingEvent
     */
    @Override
    public void processRecording(final RecordingEvent recordingEvent)
    {

    }

    /**
     * Process the Trigger Event - Empty Method.
     *
     * @param triggerEvent
     */
    @Override
    public void processTrigger(final TriggerEvent triggerEvent)
    {

    }

    /**
     * Process the Rapid Data Stop Event
     *
     * @param rapidDataStopEvent
     */
    @Override
    public void processRapidDataStopEvent(final RapidDataStopEvent rapidDataStopEvent)
    {

        // Records completed cycles before any retry logic, so the count is kept even when no
        // complex tool application is present.
        relativeCompressionImpl.setNumRCCyclesComplete(rcCalculator.getCurrentNumCycles());
        LOG.info("Rapid Rate stop event when engine shut off");
        AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(),
                "Rapid Rate stop event when engine shut off");

        if (relativeCompressionImpl.checkComplexToolApplication())
        {
            // The flag is cleared before the call, so the body runs once however
            // checkKSMForRapidData ends.
            while (isRetryRapidDataStop)
            {
                isRetryRapidDataStop = false;
                checkKSMForRapidData(rapidDataStopEvent);
            }
        }
    }

    // Check KSM/Rapid Data stop conditions
    private void checkKSMForRapidData(final RapidDataStopEvent rapidDataStopEvent)
    {
        LOG.info("check if we can read comms. If we can't lets show USB popup, else try keystate");
        AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(),
                "Checking if we can read comms. If we can't lets show USB popup, else try keystate");
        // The defaults mean that a successful read returning true, meaning still in a diagnostic
        // session, leads to no action.
        boolean tryKeyState = true;
        boolean stillInDiagSession = true;
        try
        {
            // If the read throws, comms are treated as lost: the test is torn down, the countdown
            // receiver is unregistered, and tryKeyState=false skips the engine-shutoff branch
            // below.
            stillInDiagSession = relativeCompressionImpl.readDiagSession(53504);
        }
        catch (FdtCommsException e1)
        {
            tryKeyState = false;
            sendRCCommsExceptionSaveCommandToApplication(new VCIException("J2534Exception"));
            LOG.info("Can't read CAN traffic USB popup");
            AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(),
                    "Can't read CAN traffic USB popup");

            relativeCompressionImpl.setNumRCCyclesComplete(rcCalculator.getCurrentNumCycles());
            relativeCompressionImpl.stopCountdown();
            relativeCompressionImpl.stopCommsSession();
            relativeCompressionImpl.stopComms();
            relativeCompressionImpl.setFlagsDone();
            relativeCompressionImpl.setResultsDone(RelativeCompressionImpl.Status.INCOMPLETE);
            relativeCompressionImpl.unregisterCountdownCompleteCommandReceiver();
            this.stop();
        }

        // Reached only when the read succeeded but reported no diagnostic session. A KSM check
        // command is run with the stop event, and the test is ended INCOMPLETE; this branch does
        // not unregister the receiver.
        if (tryKeyState && !stillInDiagSession)
        {
            LOG.info("Engine shutoff");
            AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(), "Engine shutoff");
            relativeCompressionImpl.stopCountdown();
            CheckKSMCommand checkKSMCommand = new CheckKSMCommand(rapidDataStopEvent);
            CommandUtil.invokeCommand(checkKSMCommand);
            sendRCCommsExceptionSaveCommandToApplication(new VCIException(rapidDataStopEvent.getClass().getName()));
            relativeCompressionImpl.stopCommsSession();
            relativeCompressionImpl.stopComms();
            relativeCompressionImpl.setFlagsDone();
            relativeCompressionImpl.setResultsDone(RelativeCompressionImpl.Status.INCOMPLETE);
            this.stop();
        }
    }

    /**
     * Sends a command to the application to save the given communication exception.
     */
    public static void sendRCCommsExceptionSaveCommandToApplication(final Exception lastException)
    {
        // Does nothing when no invoker is available. The command runs asynchronously with empty
        // callbacks, so only a CommandInvokerException raised when submitting it is logged.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null)
        {
            try
            {
                commandInvoker.invokeAsync(new RCCommsSaveExceptionCommand(lastException),
                        new RequestOriginator<Void>()
                        {
                            @Override
                            public void onCommandExecutionSuccess(Void result)
                            {
                            }

                            public void onCommandExecutionError(Exception e)
                            {
                            }
                        });
            }
            catch (CommandInvokerException e)
            {
                LOG.error("Datalogger : sendPBCommsExceptionSaveCommandToApplication failed", e);
            }

        }
    }

    /**
     * Sends a retest command to the application.
     */
    public static void sendMMCommsResetPopupCommandToApplication()
    {
        // Same asynchronous pattern as the save-exception sender, but it submits a RetestCommand.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null)
        {
            try
            {
                commandInvoker.invokeAsync(new RetestCommand(), new RequestOriginator<Void>()
                {
                    @Override
                    public void onCommandExecutionSuccess(Void result)
                    {
                    }

                    public void onCommandExecutionError(Exception e)
                    {
                    }
                });
            }
            catch (CommandInvokerException e)
            {
                LOG.error("Datalogger : sendPBCommsResetPopupCommandToApplication failed", e);
            }

        }


    }

    @Override
    public void handleRuntimeException(Exception e) {
        // Records the error as an application error with HIGH severity and TEST_FAIL subtype, then
        // stops all activity of the complex tool application.
        LOG.info("Enter error handleRuntimeException");
        AuthorLogUtil.createAuthorErrorLogSnapshot(relativeCompressionImpl.getApplication(),
                "Enter error handleRuntimeException", e);
        AuthorLogUtil.storeApplicationError(relativeCompressionImpl.getApplication(), e,
                ApplicationState.APP_ERROR,
                Severity.HIGH, ApplicationStateSubtype.TEST_FAIL);
        relativeCompressionImpl.getComplexToolApplication().stopAll();
    }

    /**
     * Is Complete.
     *
     * @return True - Completed.
     */
    public boolean isComplete() {
        return complete;
    }

    /**
     * Is Complete.
     *
     * @param complete true - completed
     */
    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * Rounds half up to three decimals; for example, 1.2346 becomes 1234.6, rounds to 1235 and
     * returns 1.235.
     */
    private double roundThreePlaces(double value) {
        double scale = Math.pow(10, 3);
        return Math.round(value * scale) / scale;
    }

    private void writeRCLogging() {
        // Builds two parallel comma-separated strings in cylinder order. For example, cylinders
        // 1,3 with differences 2.5 and 1.2346 give "1,3" and "2.5,1.235"; an empty list gives two
        // empty strings.
        List<CylinderData> lstcylData = rcTestData.getCylinderData();
        List<JAXBElement<? extends JAXBSerialisable>> rcResultsData = new ArrayList<JAXBElement<? extends JAXBSerialisable>>();
        String firingOrder = "";
        String cylValue = "";

        for (int i = 0; i < lstcylData.size(); i++) {
            // An empty order string marks the first entry; commas are appended after every entry
            // except the last.
            if (firingOrder.equals("")) {
                firingOrder = Integer.toString(lstcylData.get(i).getCylNumber());
                cylValue = Double.toString(roundThreePlaces(lstcylData.get(i).getCyldiff()));
            } else {
                firingOrder += lstcylData.get(i).getCylNumber();
                cylValue += roundThreePlaces(lstcylData.get(i).getCyldiff());
            }

            if (i < lstcylData.size() - 1) {
                firingOrder += ",";
                cylValue += ",";
            }
        }

        RelativeCompressionResultType rcResultType = new RelativeCompressionResultType();
        CylDataType cylDataValue = new CylDataType();
        cylDataValue.setCylOrder(firingOrder);
        cylDataValue.setCylValue(cylValue);

        rcResultType.setCylData(cylDataValue);
        // The mean crank RPM is rounded to a whole number, so 287.6 is stored as 288.
        rcResultType.setAverageRPM(BigDecimal.valueOf(Math.round(rcTestData.getMeanCrankRPM())));
        rcResultType.setCylUnits("%");
        // Comms status is always PASS here, and the two tool-error fields are NOT_USED.
        rcResultType.setVCMComError(SuccessType.PASS);
        rcResultType.setEncyc(ToolErrorType.NOT_USED);
        rcResultType.setInfoScnSelected(ToolErrorType.NOT_USED);

        // The result is wrapped in a JAXB element by the tools factory and stored through the test
        // controller.
        rcResultsData.add(relativeCompressionImpl.getToolsFactoryInstance().createRelativeCompression(rcResultType));

        relativeCompressionImpl.storeResultData(rcResultsData);
    }

    /**
     * Measurement samples are ignored; only comms samples and the event callbacks drive the test.
     */
    @Override
    public void processMeasurementSample(MeasurementSample measurementSample) {

    }

    // Processing for the newer RC DIDs: window up (DID 414), window down (DID 418) and the sync counter.
    // The "rc.logic" system property selects which values the cylinder RPM is taken from.

    public void newRcDidEngineProcessing(ApplicationSignal rcSignal) {

        try {
        	// Read on every call. "1" takes cylRev from window up, "2" from window down and "3"
        	// from their average at the sync counter. With any other value this path never writes
        	// cylRev or isRpmValid.
        	String rcLogic=System.getProperty("rc.logic");
            if (rcSignal.getDidNumber() == 414) {// WU
                ByteCollection rawValue = rcSignal.getRawValue();
                byte[] rpmByte = rawValue.getArray(0, 2);
                // We have the two bytes, in order, to deal with.
                int rpmNibOne = (Integer.valueOf(rpmByte[0]));
                int rpmNibTwo = (Integer.valueOf(rpmByte[1]));
                if(rcLogic.equals("1")){
                	// Example: bytes 0x04,0xB0 give 1200, and 1200/4 = 300, which checkRPMLevel
                	// accepts.
                	cylRev= (((rpmNibOne << PIP_HIGH_LSHIFT_NUM) + (MASK & rpmNibTwo)) & 0xFFFF)/4;
                	 this.isRpmValid = checkRPMLevel(this.cylRev);
                }
               
                // Stored whatever the logic mode, so mode "3" can average it with the latest
                // window-down value.
                winUp=(((rpmNibOne << PIP_HIGH_LSHIFT_NUM) + (MASK & rpmNibTwo)) & 0xFFFF)/4;
                if (this.isRpmValid == false) {
                    AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(),
                            "rpm level isnt valid for calculations");
                    return;
                }
                // Only a valid window-up read arms the sync counter branch; after an invalid one,
                // the next sync counter is ignored.
                lastRead = 1;
                return;
            }

            // Ignores sync counters until a window-up read has arrived, so each frame pairs one
            // 414 read with one counter.
            if (rcSignal.getDidNumber() == SYNC_CTR && lastRead != -1) {
                this.synCtr = rcSignal.getRawValue().getByte(0);

                if (this.synCtr != this.numOfCylndr - 1) {
                    this.synCtr++;
                } else {
                    this.synCtr = 0;
                }

                if(rcLogic.equals("3")){
                	// Integer average; for example, winUp 301 and winDwn 280 give 581/2 = 290.
                	this.cylRev = (this.winUp + this.winDwn)/2;
                	 LOG.info("3rd cylRev: "+cylRev);
                	 this.isRpmValid = checkRPMLevel(this.cylRev);
                }
               
                if (this.isRpmValid == false) {
                    AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(),
                            "rpm level isnt valid for calculations");
                    return;
                }

                // The new-DID frame carries no pipFlag or addIdx; lastRead is then reset so the
                // next frame needs a fresh window-up read.
                rcFrames.checkFramesNewDids(rcSignal.getTimestampMicroSeconds() / 1000L, this.synCtr, this.cylRev,
                        this.numOfCylndr);
                AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(), "SYNC CTR : " + synCtr);
                lastRead = -1;
                return;
            }
            // A window-down read updates winDwn, and cylRev only in mode "2"; it does not arm
            // lastRead.
            if (rcSignal.getDidNumber() == 418) {// WD
                ByteCollection rawValue = rcSignal.getRawValue();
                byte[] rpmByte = rawValue.getArray(0, 2);
                // We have the two bytes, in order, to deal with.
                int rpmNibOne = (Integer.valueOf(rpmByte[0]));
                int rpmNibTwo = (Integer.valueOf(rpmByte[1]));
                if(rcLogic.equals("2")){
                	 cylRev= (((rpmNibOne << PIP_HIGH_LSHIFT_NUM) + (MASK & rpmNibTwo)) & 0xFFFF)/4;
                	 this.isRpmValid = checkRPMLevel(this.cylRev);
                }
               
                winDwn=(((rpmNibOne << PIP_HIGH_LSHIFT_NUM) + (MASK & rpmNibTwo)) & 0xFFFF)/4;
                if (this.isRpmValid == false) {
                    AuthorLogUtil.createAuthorLogInfo(relativeCompressionImpl.getApplication(),
                            "rpm level isnt valid for calculations");
                    return;
                }
                return;
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, including any from a missing rc.logic property,
            // so the sample loop continues.
            LOG.error("newEngineProcessing failed", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(relativeCompressionImpl.getApplication(),
                    "newEngineProcessing failed", e);
        }

    }

}
