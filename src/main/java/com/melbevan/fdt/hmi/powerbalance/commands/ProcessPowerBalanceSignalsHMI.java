/*
 * Turns vehicle comms samples into power balance frame checks, with a separate handling path for
 * each engine variant chosen by addIdx: 2229 takes the diesel path, 2293 hands everything to
 * ProcessNewPbSignalsHMI, and any other value takes the non-diesel path. Engine speed signals
 * update cylRev and may run the RPM check. The AC, sync and cylinder-deactivation signals update
 * acValue, synCtr and deActCyl. A diesel sync-counter signal or a non-diesel PIP flag signal then
 * passes the latest of these shared values to pbFrames, so the result depends on which signals
 * arrived before the triggering one.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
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

public class ProcessPowerBalanceSignalsHMI extends AppDataBufferProcessor {

	private static final Logger LOG = LoggerFactory.getLogger(ProcessPowerBalanceSignalsHMI.class);
	/**
	 * Given the padded firing order by setPBTestData, and supplies the data buffer for every
	 * variant except 2293.
	 */
	private ProcessPBFramesHMI pbFrames = new ProcessPBFramesHMI();
	protected DataBufferReaderWorker dataBufferReaderWorker;
	/**
	 * Set by calCylRev as pipVar / pip, or 0 when pip is 0.
	 */
	private int cylRev = 0;
	private int addIdx;
	private int numOfCylndr;
	private int pipFlag = 0;
	private int synCtr = 0;
	/**
	 * Numerator for the cylRev division, fixed per variant and cylinder count in the constructor.
	 */
	private int pipVar = 0;
	private PBDataBuffer pbDataBuffer = new PBDataBuffer();
	protected boolean isRetryRapidDataStop = true;
	
	/** CLASS Constants.*/
	static final int PIP_HIGH_LSHIFT_NUM = 8;
	static final int PIP_FLAG_RSHIFT = 2;
	static final int CID_FLAG_RSHIFT = 0;
	static final int PIP_FLAG_MASK = 0x01;
	static final int CID_FLAG_MASK = 0x01;
	static final int AC_REQ_MASK = 0x01;
	static final int SYNC_CTR = 0x0311;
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
	static final int FIVE_CYLNDR = 5;
	static final int INJ_RUN_CTRL = 0x030B;
	static final int CYL_FUELMOD_1 = 0x045E;
	static final int IGN_SW_ACC = 0xA45F;
	/**
	 * Once false, the next matched signal in processCommsSample stops the worker and returns.
	 */
	private boolean isRpmValid = true;
	private int acValue;
	private long recordingStartTime = 0L;
	private RecordingEvent recordingEventBackup;
	private int delayCount = 0;
	private ProcessNewPbSignalsHMI newPbSignals;
	private String originalFiringOrder;
	static final int DEACYL = 0x0122;
	/**
	 * Holds numOfCylndr + 2 entries. Only indices 1..numOfCylndr are ever written, so the first
	 * and last entries stay 0.
	 */
	private List<Integer> deActCyl = new ArrayList<>();

	public ProcessPowerBalanceSignalsHMI(List<Signal> signalsListWrapper, StreamVariable streamVariable,
			int addIdx, int numOfCylndr,String originalFiringOrder) {

		this.addIdx = addIdx;
		this.numOfCylndr = numOfCylndr;
		this.originalFiringOrder = originalFiringOrder;
		for (int i = 0; i < (numOfCylndr + 2); i++) {
            deActCyl.add(0);
        }

		// Example: 2291 with 4 cylinders gives 0xF00000 / 4 = 3932160, while 2293 with 6 cylinders
		// gives 0x3C00000 / 6 = 10485760. A cylinder count of 0 throws ArithmeticException here.
		switch (this.addIdx) {
		case ProcessPowerBalanceSignalsHMI.ADD_IDX_2291:
			this.pipVar = 0xF00000 / this.numOfCylndr;
			break;
		default:
			if (this.numOfCylndr == 4 && this.addIdx == ProcessPowerBalanceSignalsHMI.ADD_IDX_2229) {
				this.pipVar = 0xF00000 / this.numOfCylndr;
			} else {
				this.pipVar = 0x3C00000 / this.numOfCylndr;
			}
		}
		processApplicationSignal(signalsListWrapper, streamVariable);
		// The 2293 variant never calls setPBTestData, so pbDataBuffer stays the empty instance
		// created at field initialisation.
		if (this.addIdx == ProcessPowerBalanceSignalsHMI.ADD_IDX_2293) {
			newPbSignals = new ProcessNewPbSignalsHMI(this.numOfCylndr,originalFiringOrder);
		} else {
			setPBTestData();
			pbDataBuffer = pbFrames.getPBDataBuffer();
		}
				
		
	}

    public PBDataBuffer getPBDataBuffer() {
		// newPbSignals is only created for 2293, so this branch matches the constructor's split.
		if (this.addIdx == ProcessPowerBalanceSignalsHMI.ADD_IDX_2293) {
			return newPbSignals.getPBDataBuffer();
		}
		return pbDataBuffer;
	}
    
    /**
     * Builds the firing order with wrap-around neighbours. For example, "1,3,4,2" becomes
     * [2,1,3,4,2,1]. An entry with spaces or an empty string makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void setPBTestData() {
		String[] cylFiringOrdr = originalFiringOrder.split(",");
		List<Integer> cylNumbers = new ArrayList<>();
		for (String firingOrder : cylFiringOrdr) {
			cylNumbers.add(Integer.parseInt(firingOrder));
		}
		final int lastCylinder = cylNumbers.get(cylNumbers.size() - 1);
		final int prevCylinder = cylNumbers.get(0);
		
		cylNumbers.add(0, lastCylinder);
		cylNumbers.add(prevCylinder);	
		pbFrames.setCylNumbers(cylNumbers);
    }

	public void processMeasurementSample(final  MeasurementSample measurementSample) {

	}

	/**
	 * For each incoming signal, the appSignals lock is held while searching for an application
	 * signal whose updateSignal accepts it. The break after successful processing means each
	 * incoming signal is handled at most once.
	 */
	public void processCommsSample(final  VehicleCommsSample vcs) {
		for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vcs.getSignals()) {
	        synchronized (appSignals) {
	            for (ApplicationSignal pbSignal : appSignals) {
					if (pbSignal.updateSignal(vcs, dataAqSignal)) {
						pbSignal.updateTimestamp(vcs.getTimestamp());
						
						// Returns from the whole method, so the recording timeout check below is
						// skipped as well.
						if (!isRpmValid) {
                            LOG.error("****RPM level isnt valid for testing....stopping test****");
                            stop();
                            return;
                        }
						try {
							if (addIdx == ADD_IDX_2229) {
								dieselEngineProcessing(pbSignal, vcs);
							} else if (addIdx == ADD_IDX_2293) {
								newPbSignals.newPbEngineProcessing(pbSignal, vcs);
								// For 2293, the same incoming signal keeps being offered to the
								// remaining application signals.
								continue;
							} else {
								nonDieselEngineProcessing(pbSignal, vcs);
							}
						} catch (Exception e) {
							LOG.error("processCommsSample failed", e);
							continue;
						}
						break;
					}
	            }
	        }
		}
		
		// recordingStartTime is non-zero only between recording start and stop. After 6200 ms,
		// every further sample calls processRecordingStopped, which only logs.
		if (recordingStartTime != 0L) {
			
            long localTime = System.currentTimeMillis() - recordingStartTime;
            if (localTime >= 6200L) {
            	processRecordingStopped(recordingEventBackup, false);
                LOG.info("In case of buffer overflow break glass");
            }
        }
		
	}

	private void processRecordingStopped(RecordingEvent recordingEvent, boolean interrupted) {
		LOG.info("processRecordingStopped");
		
	}

	/**
	 * Clearing the field after stopping makes repeated calls harmless.
	 */
	public void stop() {
		if (dataBufferReaderWorker != null) {
			dataBufferReaderWorker.stop();
	    }
		dataBufferReaderWorker = null;

	}
	
	/**
	 * Handles a signal update for the diesel (2229) engine variant.
	 */
	public void dieselEngineProcessing(final ApplicationSignal pbSignal, final  VehicleCommsSample vcs) throws DiagnosticServerException {
		if (pbSignal.getDidNumber() == HFDLTA || pbSignal.getDidNumber() == HFPIP) {
			calCylRev(pbSignal);
			// RPM is checked only before any sync counter has been seen, or while the speed is
			// below 300.
			if(synCtr==0 || cylRev < 300) {
	            isRpmValid = checkRPMLevel(cylRev);
	            if(!isRpmValid) {
	                return;
	            }
	        }
		} else if (numOfCylndr == FIVE_CYLNDR && pbSignal.getDidNumber() == AC_REQ_WITH_5CYLD_2229) {
			acValue = (((pbSignal.getRawValue().getBit(PIP_HIGH_LSHIFT_NUM))) ? 1 : 0);
		} else if (pbSignal.getDidNumber() == AC_REQ_WITH_2229) {
			// Stays -1 when there is no diagnostic signal, and that -1 is then stored in acValue.
			int convertedValue = -1;
			if (pbSignal.getDiagnosticSignal() != null) {
				convertedValue = ((pbSignal.getRawValue().getBit(1, 7)) ? 1 : 0);
			}
			acValue = convertedValue;
		} else if (pbSignal.getDidNumber() == SYNC_CTR) {
			synCtr = Integer.valueOf(pbSignal.getRawValue().getByte(0));
			// The timestamp is converted from microseconds to milliseconds by integer division, so
			// 1234567 becomes 1234.
			pbFrames.checkFramesForDiesel2229(pbSignal.getTimestampMicroSeconds() / 1000,
					pipFlag, synCtr, cylRev, numOfCylndr, addIdx, acValue);
		}
	}

	    /**
	     * Any non-negative value passes. A reading below 300 resets delayCount to 10, and a
	     * reading above 300 counts it down to as low as -1; exactly 300 changes nothing. A
	     * negative reading logs and returns false.
	     */
	    public boolean checkRPMLevel(int cylinderRPM) {
                boolean returnVal = false;
                if (cylinderRPM >= 0) {
                    returnVal = true;
                    if (cylinderRPM < 300 && delayCount != 10) {
                        delayCount = 10;
                    }
                    if (cylinderRPM > 300 && delayCount >= 0) {
                        delayCount--;
                    }
                } else {
                    LOG.error("Check RPM FAILED: CRANK RPM OUTSIDE OF LIMITS ie > 350 - current RPM Level:"+
                            cylinderRPM);
                }
                return returnVal;
        }
	/**
	 * Handles a signal update for the non-diesel engine variants.
	 */
	public void nonDieselEngineProcessing(final  ApplicationSignal pbSignal , final  VehicleCommsSample vcs) throws DiagnosticServerException {
		ByteCollection rawValue = pbSignal.getRawValue();
		// CID_FLAG and PIP_FLAG share one DID, so the LSB check picks out the PIP flag. Its
		// arrival triggers the non-diesel frame check.
		if (pbSignal.getDidNumber() == CID_FLAG && pbSignal.getLsb() == PIP_FLAG_RSHIFT) {
			int convertedValue = -1;
			if (pbSignal.getDiagnosticSignal() != null) {
				convertedValue = ((rawValue.getBit(PIP_FLAG_RSHIFT)) ? 1 : 0);
			}
			pipFlag = convertedValue;
			pbFrames.checkFramesForNonDiesel( pbSignal.getTimestampMicroSeconds() / 1000, pipFlag, synCtr,
					cylRev, numOfCylndr, addIdx, acValue, deActCyl);
		} else if (pbSignal.getDidNumber() == HFPIP && addIdx == ADD_IDX_2291) {
			calCylRev(pbSignal);
			if(synCtr==0 || cylRev < 300) {
                isRpmValid = checkRPMLevel(cylRev);
                if(!isRpmValid) {
                    return;
                }
            }
		} else if (pbSignal.getDidNumber() == HFDLTA && addIdx == ADD_IDX_229) {
			calCylRev(pbSignal);
			// Unlike the other speed branches, 229 rechecks RPM only when cylRev is exactly 60.
			if(synCtr==0 || cylRev == 60) {
                isRpmValid = checkRPMLevel(cylRev);
                if(!isRpmValid) {
                    return;
                }
            }
		} else if (pbSignal.getDidNumber() == SYNC_CTR) {
			// On this path the sync counter is only stored; it is passed on at the next PIP flag.
			synCtr = Integer.valueOf(pbSignal.getRawValue().getByte(0));
		} else if (pbSignal.getDidNumber() == AC_REQ_WITHOUT_2229) {
			acValue = ((rawValue.getBit(PIP_HIGH_LSHIFT_NUM)) ? 1 : 0);
		}  else if(pbSignal.getDidNumber() == DEACYL) {
            for (int i = 0; i < numOfCylndr; i++) {
                deActCyl.set(i + 1, (((rawValue.getBit(3, i)) ? 1 : 0)));
            }
        }
	}

	public void processError(ErrorEvent errorEvent) throws VCIException {

	}

	public void processNegativeResponse(NegativeResponseEvent negativeResponseEvent) {

	}

	public void processNoResponse(NoResponseEvent noResponseEvent) {

	}

	/**
	 * A start records the wall-clock time and keeps the event for the timeout in
	 * processCommsSample. A stop clears the time, so the timeout stops firing.
	 */
	public void processRecording(final RecordingEvent recordingEvent) {
		if (recordingEvent.isStarted()) {
			LOG.info("Recording Started in ProcessPowerBalance Signals");
			recordingStartTime = System.currentTimeMillis();
			recordingEventBackup = recordingEvent;
			CommandUtil.invokeCommandAsync(new PowerBalanceRecordingStartedCommand());
		} else if (recordingEvent.isStopped()) {
			recordingStartTime = 0L;
			processRecordingStopped(recordingEvent, false);
		}
	}
	
	public void processTrigger(TriggerEvent triggerEvent) {

	}

	public void processRapidDataStopEvent(RapidDataStopEvent rapidDataStopEvent) {

	}

	public void calCylRev(final  ApplicationSignal pbSignal) {

		int pipHi;
		int pipLO;
		int pip;
		// Get Pip Value rawValue
		byte[] hfdlta = pbSignal.getRawValue().getArray(0, 2);
		// Masking the low byte prevents sign extension, and the final & 0xFFFF removes any sign
		// from a negative high byte. For example, bytes 0x01, 0x90 give 400, and 3932160 / 400 =
		// 9830.
		pipHi = Integer.valueOf(hfdlta[0]);
		pipLO = Integer.valueOf(hfdlta[1]);
		pip = ((pipHi << PIP_HIGH_LSHIFT_NUM) + (pipLO & MASK)) & 0xFFFF;
		// Calculate Cylinder rev
		if (pip != 0) {
			cylRev = pipVar / pip;
		} else {
			cylRev = 0;
		}
	}

}
