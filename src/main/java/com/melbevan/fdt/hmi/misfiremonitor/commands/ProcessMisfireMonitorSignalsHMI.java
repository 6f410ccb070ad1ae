package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.misfiremonitor.CylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMCylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.RPMData;
import com.melbevan.fdt.hmi.misfiremonitor.XLoadData;
import com.melbevan.fdt.hmi.misfiremonitor.XPedalData;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to process the Misfire Monitor DiagLog Signals when populated. This is to be used in
 * conjunction with the MMDataBuffer, which is filled with one entry per completed cycle.
 *
 */
public class ProcessMisfireMonitorSignalsHMI extends AppDataBufferProcessor
{
    /** Logging Object. */
    private static final transient Logger LOG = LoggerFactory.getLogger(ProcessMisfireMonitorSignalsHMI.class);

    /**
     * Data Buffer reader worker, data is stored in the Misfire monitor misfire monitoring capabilities.
     */
    protected DataBufferReaderWorker dataBufferReaderWorker;

    /** The number of cylinders in the engine being monitored. */
    private int numOfCylndr;

    /** Determines if misfire is currently enabled. */
    private int mmStatus = 0;

    /**
     * Misfire Monitoring provides a counter that is increased every time a new comms request is found.
     */
    private int mmCounter;

    /** Previous misfire counter value. */
    private int prevMmCounter = -1;
    
    /** RPM Value, read locally. */
    private int rpm = 0;
    
    /** Accumulation list of cylinders. */
    private List<Double> accCylinders;

    /**Backup Accumulation List of cylindars*/
    private List<Double> acCylindersBackup;
    
    /** Stores all the data from the Misfire Monitor command. */
    private MMDataBuffer mmDataBuffer = new MMDataBuffer();

    /** Misfire Status DiDNumber*/
    static final int MISFIRE_STATUS = 0x3C0;
    
    /** Misfire Counter DiDNumber*/
    static final int MISFIRE_COUNTER = 0x3C0;
    
    /** Accumulator Cylinder 1 DiDNumber*/
    static final int ACC_CYL1 = 0x382;
    
    /** Accumulator Cylinder 2 DiDNumber*/
    static final int ACC_CYL2 = 0x388;
    
    /** Accumulator Cylinder 3 DiDNumber*/
    static final int ACC_CYL3 = 0x38A;
    
    /** Accumulator Cylinder 4 DiDNumber*/
    static final int ACC_CYL4 = 0x38B;

    /** Accumulator Cylinder 5 DiDNumber*/
    static final int ACC_CYL5 = 0x38C;
    
    /** Accumulator Cylinder 6 DiDNumber*/
    static final int ACC_CYL6 = 0x398;

    /** Accumulator Cylinder 7 DiDNumber*/    
    static final int ACC_CYL7 = 0x399;
    
    /** Accumulator Cylinder 8 DiDNumber*/
    static final int ACC_CYL8 = 0x39A;
    
    /** RPM DiDNumber*/
    static final int RPM = 0xF40C;
    
    /** Pip high left shift.*/
    static final int PIP_HIGH_LSHIFT_NUM = 8;
    
    /** Pip flag right shift.*/
    static final int PIP_FLAG_RSHIFT = 2;
    
    /** CID flag right shift.*/
    static final int CID_FLAG_RSHIFT = 0;
    
    /** Pip flag mask value for bitwise.*/
    static final int PIP_FLAG_MASK = 0x01;

    /** Cid flag mask value for bitwise.*/
    static final int CID_FLAG_MASK = 0x01;
    
    /** AC request mask value for bitwise comparison.*/
    static final int AC_REQ_MASK = 0x01;
    
    /** mask value for bitwise comparison.*/
    static final int MASK = 0xFF;

    /** Ignition switch accessory mode. */
    static final int IGN_SW_ACC = 0xa45f;

    /** flag to check whether RPM is valid to start MM test. */
    private boolean isRpmValid = true;
    
    /** Flag to retry rapid data stop event.*/
    protected boolean isRetryRapidDataStop = true;

    /** Recording start time. */
    private long recordingStartTime = 0;
    
    /** Backup of recording event. */
    private RecordingEvent recordingEventBackup;
    
    /**Delay count until RPM is high enough to stop hold text*/
    private int delayCount = 0;
    
    /**Original Firing Order */
    private String originalFiringOrder;
    

	/**
	 * Main processing of the buffer dumped from Misfire monitoring.
	 * @param signalsListWrapper
	 * @param streamVariable
	 */
	public ProcessMisfireMonitorSignalsHMI(List<Signal> signalsListWrapper,StreamVariable streamVariable, int numOfCylndr, String originalFiringOrder) {
		// Stores the cylinder count and firing order before the signals are processed. Each
		// accumulator list gets one 0.0 per cylinder so that later set(index) calls hit an
		// existing slot. A cylinder DID whose index is at or above numOfCylndr makes set() throw,
		// and processCommsSample logs that and carries on.
		this.numOfCylndr = numOfCylndr;
		this.originalFiringOrder = originalFiringOrder;
        processApplicationSignal(signalsListWrapper, streamVariable);

        accCylinders = new ArrayList<Double>();
        acCylindersBackup = new ArrayList<Double>();
        
        for (int i = 0; i < numOfCylndr; i++) {
            accCylinders.add(0.0);
            acCylindersBackup.add(0.0);
        }
	}

	/**
	 * Returns the MMDataBuffer holding the stored cycles.
	 */
    public MMDataBuffer getMMDataBuffer() {
	    return mmDataBuffer;
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public void processMeasurementSample(MeasurementSample measurementSample) { }

    /**
     * {@inheritDoc}
     */
	@Override
	public void processCommsSample(VehicleCommsSample vehicleCommsSample) {

        // Each data-acquisition signal is handed to the first application signal whose
        // updateSignal accepts it, and then the inner loop breaks. If processing throws, the
        // exception is logged and the next application signal is tried.
        for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals()) {
			synchronized (appSignals) {
				for (ApplicationSignal mmSignal : appSignals) {

					if (!mmSignal.updateSignal(vehicleCommsSample, dataAqSignal)) {
						continue;
					}

                    // Once RPM is flagged invalid, the worker is stopped and the method returns.
                    // This also skips the recording-time check below.
                    if(!isRpmValid) {
                        LOG.error("****RPM level isnt valid for testing....stopping test****");
                        stop();
                        return;
                    }
					try {
                        nonDieselEngineProcessing(mmSignal, vehicleCommsSample);
					} catch (Exception e) {
						LOG.error("processCommsSample failed", e);
						continue;
					}
					break;
				}
			}
		}
   
        // A non-zero start time means a recording is running. After 6200 ms,
        // processRecordingStopped runs on every later sample until a stop event resets the start
        // time to 0.
        if (recordingStartTime != 0) {
            long localTime = System.currentTimeMillis() - recordingStartTime;

            if(localTime >= 6200L) {
                processRecordingStopped(recordingEventBackup, false);
                LOG.info("In case of buffer overflow break glass");
            }
        }
	}


	/**
	 * RecordingEvent indicates rapid data recording has stopped.
	 */
    private void processRecordingStopped(RecordingEvent recordingEvent, boolean interrupted) {
        
        LOG.info("processRecordingStopped");
    }

    /**
     * Stops the data buffer reader worker.
     */
    public void stop() {
        // Can be called more than once; after the first call the worker field is null and nothing
        // more happens.
        if (dataBufferReaderWorker != null) {
            dataBufferReaderWorker.stop();
        }

        dataBufferReaderWorker = null;
    }
    
    /**
     * Process non diesel engine based on limits
     * @param mmSignal 
     * @throws DiagnosticServerException 
     */
    public void nonDieselEngineProcessing(ApplicationSignal mmSignal, VehicleCommsSample vehicleCommsSample) throws DiagnosticServerException {
        
        ByteCollection rawValue = mmSignal.getRawValue();
        
        int convertedValue = -1;
        
        mmSignal.updateTimestamp(vehicleCommsSample.getTimestamp());
        
        // Routes the raw value by DID. Cylinder, pedal, load and RPM values are kept in fields
        // until the DID matching the last cylinder closes a cycle.
        switch (mmSignal.getDidNumber()) {
	        case ACC_PED_ONE :
	        	// The first byte is read as two hex characters of the string form, halved and
	        	// rounded to 2 decimals. Example: 0xC8 = 200 gives 100.0.
	        	ByteCollection rawBytesP = rawValue.extract(0, 1);
	        	String valueP = rawBytesP.toString().substring(1, 3);
	        	double converterSplitP = Integer.decode("0x" + valueP);
	        	pConvertedValue= (Math.round((converterSplitP/2)*100))/100.0;
	        	
	        	// Set on the first pedal sample and never reset.
	        	pedalDidSupport = true;

	            break;
	        case ACC_PED_TWO :
	        	
	            break;
            case ACC_CYL1:
                // A new accumulator value is taken only when the signal is present and the status
                // is exactly 1. Otherwise the last stored value for this cylinder is kept.
                if ((mmSignal.getDiagnosticSignal() != null) && (mmStatus == 1)) {
                	storeCylinderData(rawValue,0);
                } else {
                	accCylinders.set(0, acCylindersBackup.get(0));
               
                }
                break;
            case ACC_CYL2:
                if ((mmSignal.getDiagnosticSignal() != null) && (mmStatus == 1)) {
                	storeCylinderData(rawValue, 1);
                } else {
                	accCylinders.set(1, acCylindersBackup.get(1));
                	
                }
                break;
            case ACC_CYL3:
                if ((mmSignal.getDiagnosticSignal() != null) && (mmStatus == 1)) {
                	storeCylinderData(rawValue, 2);
                } else {
                	accCylinders.set(2, acCylindersBackup.get(2));
                }
                
	            // On a 3-cylinder engine, cylinder 3 closes the cycle. It is stored once per
	            // counter value, with the time converted from microseconds to milliseconds.
	            if ((3 == numOfCylndr) && (mmCounter != prevMmCounter)) {
	        	    storeCycyleData(rpm, mmStatus, (mmSignal.getTimestampMicroSeconds()/1000));
	        	    prevMmCounter = mmCounter;
	            }
	        	
                break;
            case ACC_CYL4:
                if ((mmSignal.getDiagnosticSignal() != null) && (mmStatus == 1)) {
                	storeCylinderData(rawValue, 3);
                } else {
                	accCylinders.set(3, acCylindersBackup.get(3));
                }
	            // On a 4-cylinder engine, cylinder 4 closes the cycle, once per counter value.
	            if ((4 == numOfCylndr) && (mmCounter != prevMmCounter)) {
	        	    storeCycyleData(rpm, mmStatus, (mmSignal.getTimestampMicroSeconds()/1000));
	        	    prevMmCounter = mmCounter;
	            }
                break;
            case ACC_CYL5:
                if ((mmSignal.getDiagnosticSignal() != null) && (mmStatus == 1)) {
                	storeCylinderData(rawValue, 4);
                } else {
                	accCylinders.set(4, acCylindersBackup.get(4));

                }
                break;
            case ACC_CYL6:
                if ((mmSignal.getDiagnosticSignal() != null) && (mmStatus == 1)) {
                	storeCylinderData(rawValue, 5);
                } else {
                    accCylinders.set(5, acCylindersBackup.get(5));
                }
	            // On a 6-cylinder engine, cylinder 6 closes the cycle, once per counter value.
	            if ((6 == numOfCylndr) && (mmCounter != prevMmCounter)) {
	        	    storeCycyleData(rpm, mmStatus, (mmSignal.getTimestampMicroSeconds()/1000));
	        	    prevMmCounter = mmCounter;
	            }
                break;
            case ACC_CYL7:
                if ((mmSignal.getDiagnosticSignal() != null) && (mmStatus == 1)) {
                	storeCylinderData(rawValue, 6);
                } else {
                    accCylinders.set(6, acCylindersBackup.get(6));

                }
                break;
            case ACC_CYL8:
                if ((mmSignal.getDiagnosticSignal() != null) && (mmStatus == 1)) {
                	storeCylinderData(rawValue, 7);
                } else {
                    accCylinders.set(7, acCylindersBackup.get(7));
                }
	            // On an 8-cylinder engine, cylinder 8 closes the cycle, once per counter value.
	            if ((8 == numOfCylndr) && (mmCounter != prevMmCounter)) {
	        	    storeCycyleData(rpm, mmStatus, (mmSignal.getTimestampMicroSeconds()/1000));
	        	    prevMmCounter = mmCounter;
	            }
                break;
            // Status is 1 when bit 7 is set and 0 when it is clear; it stays -1 when there is no
            // diagnostic signal. The counter is the first byte minus 128, so 0x85 = 133 gives a
            // counter of 5.
            case MISFIRE_STATUS:
                if (mmSignal.getDiagnosticSignal() != null) {
                    convertedValue = (rawValue.getBit(0, 7)) ? 1 : 0;
                }
            	int value = (Integer.decode("0x"+rawValue.toString().substring(1, 3)) - 128);
                mmCounter = value;
                mmStatus = convertedValue;
            	
                break;
                
	        // Load is byte * 100 / 255, rounded to 2 decimals; 0x80 = 128 gives 50.2. It also
	        // clears oldRecording, so load and pedal get attached to later cycles.
	        case LOAD:
	            ByteCollection rawBytesL = rawValue.extract(0, 1);
	        	String valueL = rawBytesL.toString().substring(1, 3);
	        	double converterSplit = Integer.decode("0x" + valueL);
	        	lConvertedValue= (Math.round((converterSplit * 100)/255*100))/100.0;
	            oldRecording = false;
	        	break;
            // The two bytes are read big-endian and masked to 0..65535, then divided by 4.
            // Example: 0x0FA0 = 4000 gives 1000 rpm. Without a diagnostic signal, rpm becomes -1.
            case RPM:
                if (mmSignal.getDiagnosticSignal() != null) {
                    byte rpmByte[] = rawValue.getArray(0, 2);
                    int rpmNibOne = Integer.valueOf(rpmByte[0]);    //Storing the first byte
                    int rpmNibTwo = Integer.valueOf(rpmByte[1]);    //Storing the second byte
                    int shiftedNibOne = (rpmNibOne << 8);    //A bitwise left shift is done on the first byte so that it can be added to the second byte as a 2 byte integer.
                    int appendedNibbles = shiftedNibOne  + (rpmNibTwo & 0xFF);
                    int truncatedByteValue = (short)appendedNibbles & 0xFFFF; //byte truncation is done so that it goes from 4 bytes to 2
                    convertedValue = truncatedByteValue / 4;
                }
                
                rpm = convertedValue;
                checkRunning(rpm);
                break;
            default:
                break;
        }     
    }
    
    /** Check Running
     * When RPM below 300, display Hold option as engine is not starting or koering
     * @param rpm
     */
    private void checkRunning(int rpm){
    	// The popup is shown when rpm is below 300, and again only after delayCount has left 10,
    	// which needs at least one sample above 300. An rpm of exactly 300 changes nothing.
    	if (rpm<300 && delayCount != 10){
    		delayCount = 10;
            NotifierDialogPopup.notifyMain(Translator.getMessage("misfiremonitor.title"),
                    Translator.getMessage("selftest.test.tooltip.koer"));
    	}
    	else if (rpm>300 && delayCount >=0){
    		delayCount = delayCount - 1;
    	}
    }

    /**
     * Sets Cylinder number to data
     * @param rawValue
     */
    private void storeCylinderData(ByteCollection rawValue, int cylNum) {
    	  // The signed first byte divided by 64 gives -2.0 to about 1.98. The +128 % 256 - 128
    	  // step returns the same byte value. Examples: 0x40 gives 1.0 and 0xC0 gives -1.0.
    	  double convertedValues = 0;
	      byte converter[] = rawValue.getArray(0, 1);
	      int converterSplit = Integer.valueOf(converter[0]);
	      double value =  ((converterSplit+128) % 256);
	      convertedValues= (value -128)/64;
	      accCylinders.set(cylNum, convertedValues);
	      // The backup keeps the last good value, so it can be reused while status is not 1.
	      acCylindersBackup.set(cylNum, convertedValues);
    }

    /**
     * Stores each cycle sent by UMM
     */
    public void storeCycyleData(int currentRpm, int reliableData, long timeStamp) {
        
    	MMCylinderData cylData = new MMCylinderData();
        // Entry i of the comma-separated firing order labels accumulator index i, for example
        // "1,3,4,2". There must be at least numOfCylndr plain integer entries, otherwise this
        // throws.
        String cylFiringOrdr[] = originalFiringOrder.split(",");
        for (int i = 0; i < numOfCylndr; i++) {
        	CylinderData cyl = new CylinderData();
        	cyl.setCylNumber(Integer.parseInt(cylFiringOrdr[i]));
        	cyl.setCyldiff(accCylinders.get(i));
        	cyl.setTimestamp(timeStamp);
        	cylData.getCylinderData().add(cyl);
        }

        
        RPMData rd = new RPMData();
        rd.setRPM(currentRpm);
        cylData.setMeanRPM(rd);
        cylData.getMeanRPM().setTimestamp(timeStamp);

        // Load and pedal are attached only after a LOAD sample has been seen.
        if (!oldRecording) {
            XPedalData pd = new XPedalData();
            XLoadData ld = new XLoadData();
            pd.setPedalData(pConvertedValue);
            if(pedalDidSupport ){
                pd.setUnit("%");
            }
            else{
                pd.setUnit("X");
            }
            pd.setTimestamp(timeStamp);
            ld.setLoadData(lConvertedValue);
            ld.setTimestamp(timeStamp);
	        cylData.setLoad(ld);
	        cylData.setPedal(pd);
        }

        // Updates are frozen only when status is exactly 0; a status of -1 does not freeze them.
        if (reliableData == 0) {
            cylData.setFreezeDataUpdate(true);
        } else {
            cylData.setFreezeDataUpdate(false);
        }
        
        // The first completed cycle of each instance is discarded; only later cycles reach the
        // buffer.
        if (!firstCyclePassed) {
            firstCyclePassed = true;
            LOG.debug("Should only enter once");
        } else {
            mmDataBuffer.add(cylData);
        }
    }
    
    /**
     * Checks the RPM level to ensure it is above 350 to start the test.
     */
    public boolean checkRPMLevel(int cylinderRPM) {
    	boolean returnVal = false;
        // The limit is strict, so an RPM of exactly 350 fails.
        if (cylinderRPM > 350) {
        	returnVal = true;
        } else {
            LOG.error("Check RPM FAILED: CRANK RPM OUTSIDE OF LIMITS ie > 350 - current RPM Level:" + cylinderRPM);
        }
        return returnVal;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processError(ErrorEvent errorEvent) throws VCIException { }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processNegativeResponse(NegativeResponseEvent negativeResponseEvent) { }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processNoResponse(NoResponseEvent noResponseEvent) { }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processRecording(RecordingEvent recordingEvent) {
		
	    // Saves the start time and event for the 6200 ms check in processCommsSample, then starts
	    // the command without waiting for it.
	    if (recordingEvent.isStarted()) {            

	        recordingStartTime = System.currentTimeMillis();
	        recordingEventBackup = recordingEvent;
            
            CommandUtil.invokeCommandAsync(new MisfireMonitorRecordingStartedCommand());
	    } else if (recordingEvent.isStopped()) {
             // Resetting the start time to 0 turns the timeout check off.
             recordingStartTime = 0L;
             processRecordingStopped(recordingEvent, false);
	    }
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processTrigger(TriggerEvent triggerEvent) { }

    /**
     * {@inheritDoc}
     */
	@Override
	public void processRapidDataStopEvent(RapidDataStopEvent rapidDataStopEvent) {

	}
	
	/**
	 * Set true once and never reset here.
	 */
	private boolean firstCyclePassed= false;

    /** Load DiDNumber*/
    static final int LOAD = 0xF404;

    /** Accelerator pedal one DiDNumber*/
    static final int ACC_PED_ONE = 0x32B;

    /** Accelerator pedal two DiDNumber*/
    static final int ACC_PED_TWO = 0x914;

	private double lConvertedValue;
    private double pConvertedValue;
    /**
     * Stays true until the first LOAD sample arrives.
     */
    private boolean oldRecording = true;
	private boolean pedalDidSupport = false;
}
