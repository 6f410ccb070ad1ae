package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.hmi.powerbalance.CylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.RPMData;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @desc This class will process the incoming new power balance engine dids
 */
public class ProcessNewPbSignalsHMI {

	private int numOfCylndr;
	private int pipVarConvert = 0;
	private PBDataBuffer pbDataBuffer = new PBDataBuffer();
	private int pbStatus = 0;
	private int pbCounter;
	/**
	 * -2 means no cycle has closed yet, so -2 + 1 can never match a counter read from the header.
	 */
	private int prevPbCounter = -2;
	private int rpm = 0;

	private List<Integer> accCylinders;
	private List<Integer> acCylindersBackup;
	private int lastLastCylinder;
	
	private int backupLastCylinder;
	private int futureCylinder;
	private long timeStamp;
	private boolean firstCyclePassed = false;
	private int previouslyReadValue = -1;
	private String originalFiringOrder;
	private static final Logger LOG = LoggerFactory.getLogger(ProcessNewPbSignalsHMI.class);


	/**
	 * @desc : Initialize data buffer and other data elements needed for calculation
	 */
	public ProcessNewPbSignalsHMI(int numOfCylndr, String originalFiringOrder) {
		this.numOfCylndr=numOfCylndr;
		// constant for converting a pip period into a per-cylinder value
		pipVarConvert = 62914560 / this.numOfCylndr;
		this.originalFiringOrder = originalFiringOrder;
		setNewPBTestData();

	}


	/**
	 * Resets the per-cylinder values to one zero per cylinder. Counters and baselines are left as
	 * they are.
	 */
	public void setNewPBTestData() {

		accCylinders = new ArrayList<Integer>();
		acCylindersBackup = new ArrayList<Integer>();
		for (int i = 0; i < numOfCylndr; i++) {
			accCylinders.add(0);
			acCylindersBackup.add(0);
		}

	}

	public PBDataBuffer getPBDataBuffer() {

		return pbDataBuffer;
	}

	public void newPbEngineProcessing(ApplicationSignal pbSignal, VehicleCommsSample vehicleCommsSample) {
		ByteCollection rawValue = pbSignal.getRawValue();
		int convertedValue=-1;
		/* Updates the timestamp */
		pbSignal.updateTimestamp(vehicleCommsSample.getTimestamp());

		switch (pbSignal.getDidNumber()) {
		case 0x019C : /*
		 * Check if the signal is initialized or receiving the value
		 */
			if (pbSignal.getDiagnosticSignal() != null) {

				/* Check if the pbStatus is 1 or 0 */
				/*
				 * If pbStatus == 1 then process the value
				 */
				if (pbStatus == 1) {
					// Once the closing DID of a cycle sets prevPbCounter to pbCounter, later
					// cylinder DIDs are dropped until 0x01A4 brings a new counter.
					if (pbCounter == prevPbCounter) {
						// Not required

					} else {

						// The timestamp of this DID, converted from microseconds to milliseconds,
						// stamps the whole cycle record.
						timeStamp = (pbSignal.getTimestampMicroSeconds() / 1000);
						storeNewPbCylinderData(rawValue, numOfCylndr-1);
					}

				}
			}

			break;

			case 0x019D : /*
		 * Check if the signal is initialized or receiving the value
		 */
			if (pbSignal.getDiagnosticSignal() != null) {

				/* Check if the pbStatus is 1 or 0 */
				/*
				 * If pbStatus == 1 then process the value
				 */
				if (pbStatus == 1) {
					if (pbCounter == prevPbCounter) {
						// Not required

					} else {
						storeNewPbCylinderData(rawValue, 2);
						/* set previous pb counter to current pb counter to start again */
						if (numOfCylndr == 4) {
							prevPbCounter = pbCounter;
						}
					}

				}
			}

			break;

			
		case 0x019F : /*
		 * Check if the signal is initialized or receiving the value
		 */
			if (pbSignal.getDiagnosticSignal() != null) {

				/* Check if the pbStatus is 1 or 0 */
				/*
				 * If pbStatus == 1 then process the value
				 */
				if (pbStatus == 1) {
					if (pbCounter == prevPbCounter) {
						// Not required

					} else {
						storeNewPbCylinderData(rawValue, 3);
						
						
					}
					
				}
			}

			break;

			
		case 0x01A0 : /*
		 * Check if the signal is initialized or receiving the value
		 */
			if (pbSignal.getDiagnosticSignal() != null) {

				/* Check if the pbStatus is 1 or 0 */
				/*
				 * If pbStatus == 1 then process the value
				 */
				if (pbStatus == 1) {
					if (pbCounter == prevPbCounter) {
						// Not required

					} else {
						storeNewPbCylinderData(rawValue, 0);
					}
				}
			}

			break;
								

			
		case 0x01A3 : /*
		 * Check if the signal is initialized or receiving the value
		 */
			if (pbSignal.getDiagnosticSignal() != null) {

				/* Check if the pbStatus is 1 or 0 */
				/*
				 * If pbStatus == 1 then process the value
				 */
				if (pbStatus == 1) {
					if (pbCounter == prevPbCounter) {
						// Not required

					} else {
						storeNewPbCylinderData(rawValue, 1);
						/* set previous pb counter to current pb counter to start again */
						if (numOfCylndr == 3) {
							prevPbCounter = pbCounter;
						}
					}

				}
			}

			break;
			
			// 8 Cylinder
			case 0x01A1 : /*
		 * Check if the signal is initialized or receiving the value
		 */
			if (pbSignal.getDiagnosticSignal() != null) {

				/* Check if the pbStatus is 1 or 0 */
				/*
				 * If pbStatus == 1 then process the value
				 */
				if (pbStatus == 1) {
					if (pbCounter == prevPbCounter) {
						// Not required

					} else {
						
						if (previouslyReadValue == 0x01A1) {
							storeNewPbCylinderData(rawValue, 5);
							
						} else {
							
							LOG.info("Missed event");
						}
					}

				}
			}

			break;
			
			
			// 8 cylinder 
			case 0x01A5 : /*
		 * Check if the signal is initialized or receiving the value
		 */
			if (pbSignal.getDiagnosticSignal() != null) {

				/* Check if the pbStatus is 1 or 0 */
				/*
				 * If pbStatus == 1 then process the value
				 */
				if (pbStatus == 1) {
					if (pbCounter == prevPbCounter) {
						// Not required

					} else {
						
						if (previouslyReadValue == 0x01A1) {
							storeNewPbCylinderData(rawValue, 6);
							previouslyReadValue = -1;
							
							/* set previous pb counter to current pb counter to start again */
							if (numOfCylndr == 8) {
								prevPbCounter = pbCounter;
							}
						} else {
							
							LOG.info("Missed event");

						}
					}

				}
			}

			break;
			
			case 0x01A6 : /*
		 * Check if the signal is initialized or receiving the value
		 */
			if (pbSignal.getDiagnosticSignal() != null) {

				/* Check if the pbStatus is 1 or 0 */
				/*
				 * If pbStatus == 1 then process the value
				 */
				if (pbStatus == 1) {
					if (pbCounter == prevPbCounter) {
						// Not required

					} else {
						storeNewPbCylinderData(rawValue, 4);
						/* set previous pb counter to current pb counter to start again */
						if (numOfCylndr == 6) {
							prevPbCounter = pbCounter;

						} else {
							// For engines other than 6 cylinders, this arms 0x01A1 and 0x01A5.
							// Only 0x01A5 clears it again.
							previouslyReadValue = 0x01A1;
						}
					}

				}
			}

			break;

		case 0x01A4 : /*
		 * Check if the signal is initialized or receiving the value
		 */
			if (pbSignal.getDiagnosticSignal() != null) {
				
				// Header updates are ignored while an 8-cylinder cycle is between 0x01A6 and
				// 0x01A5, so the counter cannot change mid-cycle.
				if (previouslyReadValue != 0x01A1) {
					
					/* Power balance is a bit status bit */
					convertedValue = 
							rawValue.getBit(0,
									7) == true
									? 1
											: 0;
									// The counter is the two characters at positions 1-2 of the
									// string form, read as hex, minus 128.
									int value = (Integer.decode("0x" +
											rawValue.toString().substring(1, 3)))
											- 128;
											
											pbCounter = value;
											pbStatus = convertedValue;

					// counter wrapped around, restart the previous counter
					if (pbCounter == 0 && prevPbCounter == 127) {

						// After the counter wraps from 127 to 0, setting prev to -1 keeps the
						// prevPbCounter + 1 == pbCounter adjacency test true for the new cycle.
						prevPbCounter = -1;
					}
				}
			}

			break;

			

		default :
			LOG.info("End up here");
			break;
		}

	}

	
	/** 
	 * @desc : This method will process power balance per cylinder
	 * @ param : ByteCollection rawValue, int cylNum
	 * @ return : NA
	 * */
	private void storeNewPbCylinderData(ByteCollection rawValue, int cylNum) {

		byte[] hfdlta = rawValue.getArray(0,
				2);
		int pipHi = 0;
		int pipLO = 0;
		pipHi = Integer.valueOf(hfdlta[0]);

		pipLO = Integer.valueOf(hfdlta[1]);

		// Big-endian unsigned 16-bit period, for example bytes 0x12,0x34 give 4660, and with 4
		// cylinders 15728640 / 4660 = 3375. A zero period throws ArithmeticException.
		int pip = (pipHi << 8) + (pipLO & 0xFF) & 0xFFFF;

		// This is used for the first cycle time for cylinder 1
		if (prevPbCounter == -2 && cylNum == 0) {

			backupLastCylinder = pipVarConvert / pip;
		}

		/*
		 * If the cylinder is neither the first nor the last one
		 * then add it at the respective index
		 */
		if ((cylNum != (numOfCylndr-1)) && cylNum != 0) {

			accCylinders.set(cylNum,
					pipVarConvert / pip);
		}

		/*
		 * If this is the last cylinder and the pbCounter is adjacent then
		 * update that index of the data buffer
		 */
		if (prevPbCounter + 1 == pbCounter && cylNum == (numOfCylndr-1)) {
			accCylinders.set(cylNum,
					pipVarConvert / pip);
			lastLastCylinder=pipVarConvert / pip;
		}

		// If cylinder is 1 and adjacent pbcylinder count then process
		if (cylNum == 0 && prevPbCounter + 1 == pbCounter) {

			futureCylinder = pipVarConvert / pip;

			// The cycle is built before index 0 is overwritten, so it uses the previous cycle's
			// first-cylinder value; futureCylinder carries the new one. Reordering these lines
			// shifts every difference by one cycle.
			storeNewPbCompleteCycyleData(pbStatus, timeStamp);

			// The last cylinder of this cycle becomes the baseline for cylinder 1's difference in
			// the next cycle.
			backupLastCylinder = lastLastCylinder;
			accCylinders.set(cylNum,
					pipVarConvert / pip);

		} else if (cylNum == 0) {

			accCylinders.set(cylNum,
					pipVarConvert / pip);

		}

	}

	/**
	 * @desc : This method will create object of PBCylinderData class and store in PBDataBuffer
	 * @ param : int reliableData, long timeStamp
	 * @ return : NA
	 */

	public void storeNewPbCompleteCycyleData(int reliableData,
			long timeStamp) {


		int rpmTotal=0;


		for (int i = 0; i < numOfCylndr; i++) {

			rpmTotal = rpmTotal+accCylinders.get(i);
		}

		// Integer mean of the per-cylinder values. Any index not yet filled still counts as 0.
		rpm = rpmTotal / numOfCylndr;

		PBCylinderData cylData = new PBCylinderData();
		String[] cylFiringOrdr = originalFiringOrder.split(",");


		// indexes -1 and numOfCylndr add boundary entries around the firing order
		for (int i = -1; i < (numOfCylndr + 1); i++) {

			CylinderData cyl = new CylinderData();


			//PBCylinderData =  1st cylinder
			if (i == -1) {

				cyl.setCylNumber(1);
				double value = 0.75
						* ((accCylinders.get(0)) - backupLastCylinder);
				value = maximumSize((int) value);

				cyl.setCyldiff(value);
				cyl.setTimestamp(timeStamp);
				cylData.getCylinderData().add(cyl );

			//PBCylinderData =  future cylinder
			} else if (i == numOfCylndr) {

				// The trailing entry is always numbered 8, whatever the cylinder count.
				cyl.setCylNumber(8);
				double value = 0.75
						* (futureCylinder - accCylinders.get(numOfCylndr-1));
				value = maximumSize((int) value);


				cyl.setCyldiff(value);
				cyl.setTimestamp(timeStamp);
				cylData.getCylinderData().add(cyl );

			//PBCylinderData =  second cylinder
			} else if (i == 0) {

				cyl.setCylNumber(Integer.parseInt(cylFiringOrdr[i]));
				double value = 1.5
						* ( (accCylinders.get(0)) - backupLastCylinder );
				// keep the value within range
				value = maximumSize((int) value);


				cyl.setCyldiff(value);
				cyl.setTimestamp(timeStamp);
				cylData.getCylinderData().add(cyl );

			//PBCylinderData =  remaining cylinders
			} else {

				cyl.setCylNumber(Integer.parseInt(cylFiringOrdr[i]));
				// The cast truncates toward zero before clamping, for example 1.5 * (3400 - 3375)
				// = 37.5 becomes 37.
				double value = 1.5
						* ( (accCylinders.get(i)) - accCylinders
								.get(i - 1) );
				value = maximumSize((int) value);

				cyl.setCyldiff(value);
				cyl.setTimestamp(timeStamp);
				cylData.getCylinderData().add(cyl );

			}
		}


		// set RPM data
		RPMData rd = new RPMData();
		rd.setRPM( rpm );
		cylData.setMeanCrankRPM(rd );

		cylData.getMeanCrankRPM().setTimestamp(timeStamp);
		// set availability of signal
		if (reliableData == 0) {

			cylData.setSubstitutedStatus( true );

		} else {

			cylData.setSubstitutedStatus( false );

		}

		// The first completed cycle is dropped because its baselines come from partial data.
		if (!firstCyclePassed) {

			firstCyclePassed = true;
			
			LOG.debug("Should only enter once");

		} else {

			pbDataBuffer.add(cylData);
		}

	}
	
	/**
	 * @desc : This method will check the max value and assign the value in range
	 * @ param : int value
	 * @ return : int
	 */
	
	public int maximumSize(int value) {
		int maxValue = value;
		
		// -75 and 50 themselves pass unchanged. Values past them become -73 and 48.
		if (maxValue < -75) {
			 maxValue = -73;
			
		} else if (maxValue > 50) {
			maxValue = 48;
		}
		return maxValue;
	}
}
