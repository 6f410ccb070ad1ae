/*
 * Turns a stream of power-balance diagnostic signals into per-cylinder values and emits whole
 * engine cycles as PBCylinderData into a buffer. newPbEngineProcessing reads each signal's DID
 * number: one DID carries a status flag and a cycle counter, and the others each fill one cylinder
 * slot. When slot 0 arrives for the next counter, storeNewPbCylinderData first calls
 * storeNewPbCompleteCycyleData on the finished cycle and then starts the new one. The counters,
 * the slot list and the neighbour values are shared across calls, so signals must arrive in order.
 * checkRPMLevel is meant to be polled to spot a stalled counter, and it holds back buffering for a
 * few cycles after that.
 */
package com.melbevan.fdt.application.powerbalance.select;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.powerbalance.PowerBalanceImpl;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.powerbalance.CylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.RPMData;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessNewPbSignals {

    private final int numOfCylndr;

    private final PowerBalanceImpl powerBalanceImpl;

    /**
     * Numerator for every cylinder value, so a cylinder value is this divided by the 16-bit pip
     * reading.
     */
    private int pipVarConvert = 0;
    private final PBDataBuffer pbDataBuffer = new PBDataBuffer();

    private int pbStatus = 0;
    private int pbCounter;
    /**
     * -2 means no cycle has been marked complete yet. The value equals pbCounter once the last
     * slot of the current counter is stored, which blocks slot writes until a new counter arrives.
     */
    private int prevPbCounter = -2;
    /**
     * One converted value per cylinder slot, indexed by slot and not by cylinder number.
     */
    private List<Integer> accCylinders;
    /**
     * Last-slot value of the cycle being filled; it becomes backupLastCylinder once that cycle is
     * emitted.
     */
    private int lastLastCylinder;
    private int backupLastCylinder;
    /**
     * Slot-0 value of the next cycle, used for the trailing difference of the emitted cycle.
     */
    private int futureCylinder;
    private long timeStamp;
    private boolean firstCyclePassed = false;
    /**
     * Set to 0x01A6 after that DID is stored on non-6-cylinder engines. It lets 0x01A1 and 0x01A5
     * through and keeps 0x01A4 from changing the counter mid-cycle.
     */
    private int previouslyReadValue = -1;
    /**
     * Number of completed cycles still to drop before buffering resumes.
     */
    private int delayCount = 0;
    private int shutOffTimer = 0;

    private static final Logger LOG = LoggerFactory.getLogger(ProcessNewPbSignals.class);

    public ProcessNewPbSignals(final int numOfCylndr, PowerBalanceImpl powerBalanceImpl) {
        this.numOfCylndr = numOfCylndr;
        this.powerBalanceImpl = powerBalanceImpl;
        // For example, 6 cylinders gives 10485760.
        pipVarConvert = 0x3C00000 / this.numOfCylndr;// 60*1024*1024 => Used by new PID

        setNewPBTestData();
    }

    /**
     * Set new PB test Data.
     */
    @SuppressFBWarnings({ "UC_USELESS_OBJECT" })
    public void setNewPBTestData() {
        // Resets every slot to zero, one entry per cylinder.
        accCylinders = new ArrayList<Integer>();
        List<Integer> acCylindersBackup = new ArrayList<Integer>();
        for (int i = 0; i < numOfCylndr; i++) {
            accCylinders.add(0);
            acCylindersBackup.add(0);
        }
    }

    /**
     * @return the pbDataBuffer
     */
    public PBDataBuffer getPBDataBuffer() {
        return pbDataBuffer;
    }

    /**
     * this function is used to process signals related to new core crank rotation
     *
     * @param pbSignal          : The signal to be processed
     * @param vehicleCommsSample : VehicleCommsSample
     */
    public void newPbEngineProcessing(ApplicationSignal pbSignal, VehicleCommsSample vehicleCommsSample) {
        ByteCollection rawValue = pbSignal.getRawValue();
        int convertedValue = -1;
        int cylinderNumber = -1;
        pbSignal.updateTimestamp(vehicleCommsSample.getTimestamp());
        // DID to slot mapping: 0x01A0 to 0, 0x01A3 to 1, 0x019D to 2, 0x019F to 3, 0x01A6 to 4,
        // 0x01A1 to 5, 0x01A5 to 6, and 0x019C to the last slot. Each slot write needs a
        // diagnostic signal, status 1 and a counter not yet marked complete.
        switch (pbSignal.getDidNumber()) {

            case 0x019C:

                // Calculate (cylindre number (N) -1) accelaration = Process signal
                if ((pbSignal.getDiagnosticSignal() != null) && (pbStatus == 0x01) && (pbCounter != prevPbCounter)) {
                    // Store the first cylinder data
                    shutOffTimer = 0;
                    // Microseconds to milliseconds; this becomes the timestamp of the cycle
                    // emitted next.
                    timeStamp = pbSignal.getTimestampMicroSeconds() / 1000;
                    cylinderNumber = numOfCylndr - 1;
                    storeNewPbCylinderData(rawValue, cylinderNumber);
                }
                break;
            case 0x019D:

                // calculate N-6 cylinder acceleration = process signal
                if ((pbSignal.getDiagnosticSignal() != null) && (pbStatus == 0x01) && (pbCounter != prevPbCounter)) {
                    cylinderNumber = 0x02;
                    storeNewPbCylinderData(rawValue, cylinderNumber);
                    if (numOfCylndr == 4) {
                        // On a 4-cylinder engine slot 2 is the last slot that arrives, so the
                        // counter is marked complete here. The 3-, 6- and 8-cylinder cases do the
                        // same at slots 1, 4 and 6.
                        prevPbCounter = pbCounter;
                    }

                }
                break;
            case 0x019F:

                // calculate N-5 cylinder acceleration = process signal
                if ((pbSignal.getDiagnosticSignal() != null) && (pbStatus == 0x01) && (pbCounter != prevPbCounter)) {
                    cylinderNumber = 0x03;
                    storeNewPbCylinderData(rawValue, cylinderNumber);

                }
                break;
            case 0x01A0:

                // calculate N-4 cylinder acceleration = process signal
                if ((pbSignal.getDiagnosticSignal() != null) && (pbStatus == 0x01) && (pbCounter != prevPbCounter)) {
                    cylinderNumber = 0x00;
                    storeNewPbCylinderData(rawValue, cylinderNumber);
                }

                break;
            case 0x01A1:

                // calculate N-7 cylinder acceleration = process signal
                if ((pbSignal.getDiagnosticSignal() != null) && (pbStatus == 0x01) && (pbCounter != prevPbCounter) && (previouslyReadValue == 0x01A6)) {
                    cylinderNumber = 0x05;
                    storeNewPbCylinderData(rawValue, cylinderNumber);
                }
                break;
            case 0x01A3:

                // calculate N-3 cylinder accelleration = process signal
                if ((pbSignal.getDiagnosticSignal() != null) && (pbStatus == 0x01) && (pbCounter != prevPbCounter)) {
                    cylinderNumber = 0x01;
                    storeNewPbCylinderData(rawValue, cylinderNumber);
                    if (numOfCylndr == 3) {
                        prevPbCounter = pbCounter;
                    }

                }
                break;
            case 0x01A4:

                // calculate pb status and counter

                if ((pbSignal.getDiagnosticSignal() != null) && (previouslyReadValue != 0x01A6)) {

                    convertedValue = rawValue.getBit(0, 7) ? 0x01 : 0x00;
                    // Reads characters 1 and 2 of the value's string form as hex and subtracts
                    // 0x80, so "85" gives counter 5.
                    pbCounter = Integer.decode("0x" + rawValue.toString().substring(1, 3)) - 0x80;

                    pbStatus = convertedValue;
                    // After 0x7F the counter returns to 0. Setting the previous value to -1 keeps
                    // the prev + 1 == counter test true, so the cycle is still emitted.
                    if ((pbCounter == 0) && (prevPbCounter == 0x7F)) {
                        prevPbCounter = -1;
                    }

                }
                break;
            case 0x01A5:
                // calculate PBtime = process signal

                if ((pbSignal.getDiagnosticSignal() != null) && (pbStatus == 0x01) && (pbCounter != prevPbCounter) && (previouslyReadValue == 0x01A6)) {

                    previouslyReadValue = -1;
                    cylinderNumber = 0x06;
                    storeNewPbCylinderData(rawValue, cylinderNumber);
                    if (numOfCylndr == 8) {
                        prevPbCounter = pbCounter;
                    }

                }

                break;
            case 0x01A6:

                // calculate N-1 cylinder accelleration = process signal

                if ((pbSignal.getDiagnosticSignal() != null) && (pbStatus == 0x01) && (pbCounter != prevPbCounter)) {
                    cylinderNumber = 0x04;
                    storeNewPbCylinderData(rawValue, cylinderNumber);
                    if (numOfCylndr == 6) {
                        prevPbCounter = pbCounter;
                    }

                    else {
                        // Engines other than 6 cylinders still expect 0x01A1 and 0x01A5, so the
                        // cycle is left open.
                        previouslyReadValue = 0x01A6;
                    }
                }

                break;
            default:
                if (pbStatus != 0x01) {
                    LOG.info("jdoe PB invalid data.");
                }
                break;
        }
    }

    private void storeNewPbCylinderData(final ByteCollection rawValue, int cylNum) {
        final byte[] hfdlta = rawValue.getArray(0, 2);
        Integer pipHi = (int) hfdlta[0];
        Integer pipLO = (int) hfdlta[1];

        int highMask = 0xFFFF;
        // Rebuilds an unsigned 16-bit value from two signed bytes. Bytes 0x12 and 0x34 give 4660,
        // so with 4 cylinders the slot value is 15728640 / 4660 = 3375.
        int pip = (((pipHi << 8) + (pipLO & 0xFF)) & highMask);

        // used to reset first cycle (nbr cylindre -1)
        if ((prevPbCounter == -2) && (cylNum == 0)) {
            // Before any cycle completes, the first slot-0 value seeds the previous-last neighbour
            // used by the leading difference.
            backupLastCylinder = (pipVarConvert / pip);
        }

        // store the cylinders between the first and the last one
        if ((cylNum != (numOfCylndr - 1)) && (cylNum != 0)) {
            accCylinders.set(cylNum, (pipVarConvert / pip));

        }

        // used to save last cylinder for mean cycle (nbr cylindre -1)
        if (((prevPbCounter + 1) == pbCounter) && (cylNum == (numOfCylndr - 1))) {

            // The last slot is kept only when the counter has advanced by exactly one.
            accCylinders.set(cylNum, (pipVarConvert / pip));
            lastLastCylinder = (pipVarConvert / pip);
        }

        // a new cycle starts: store the completed cycle first
        if ((cylNum == 0) && ((prevPbCounter + 1) == pbCounter)) {
            // Order matters: the finished cycle must be emitted before slot 0 is overwritten, and
            // backupLastCylinder is swapped only afterwards, so the emitted cycle still uses the
            // previous cycle's last value.
            futureCylinder = (pipVarConvert / pip);
            storeNewPbCompleteCycyleData(pbStatus, timeStamp);
            backupLastCylinder = lastLastCylinder;
            accCylinders.set(cylNum, (pipVarConvert / pip));
        } else if (cylNum == 0) {

            accCylinders.set(cylNum, (pipVarConvert / pip));
        }
    }

    public void storeNewPbCompleteCycyleData(int reliableData, long timeStamp) {

        int rpmTotal = 0;
        for (int i = 0; i < numOfCylndr; i++) {
            rpmTotal += accCylinders.get(i);
        }
        // Integer mean of the slot values; for example 3375, 3400, 3380 and 3390 give 3386.
        int rpmValue = (rpmTotal) / numOfCylndr;
        PBCylinderData cylData = new PBCylinderData();
        String[] cylFiringOrdr = powerBalanceImpl.getFiringOrder().split(",");

        // Emits numOfCylndr + 2 entries. The outer two, labelled 1 and 8, carry 0.75-weighted
        // differences to the neighbouring cycles, and the inner ones carry 1.5-weighted
        // differences between consecutive slots.
        for (int i = -1; i < numOfCylndr + 1; i++) {
            CylinderData cyl = new CylinderData();

            if (i == -1) {
                cyl.setCylNumber(1);
                double value = (maximumSize((int) ((.75) * (accCylinders.get((0)) - backupLastCylinder))));
                cyl.setCyldiff(value);
                cyl.setTimestamp(timeStamp);
                cylData.getCylinderData().add(cyl);
            } else if (i == numOfCylndr) {
                cyl.setCylNumber(8);
                double value = (maximumSize((int) ((.75) * (futureCylinder - (accCylinders.get(numOfCylndr - 1))))));
                cyl.setCyldiff(value);
                cyl.setTimestamp(timeStamp);
                cylData.getCylinderData().add(cyl);
            } else if (i == 0) {
                // The firing order must hold at least numOfCylndr comma-separated integers with no
                // spaces, otherwise parseInt or the array index throws.
                cyl.setCylNumber(Integer.parseInt(cylFiringOrdr[i]));
                double value = (maximumSize((int) ((1.5) * ((accCylinders.get(0) - backupLastCylinder)))));
                cyl.setCyldiff(value);
                cyl.setTimestamp(timeStamp);
                cylData.getCylinderData().add(cyl);
            }

            else {
                cyl.setCylNumber(Integer.parseInt(cylFiringOrdr[i]));
                // For example, slots of 3400 and 3375 give 1.5 * 25 = 37.5, which is cast to 37.
                double value = (1.5) * ((accCylinders.get(i)) - (accCylinders.get(i - 1)));
                value = maximumSize((int) value);
                cyl.setCyldiff(value);
                cyl.setTimestamp(timeStamp);
                cylData.getCylinderData().add(cyl);

            }
        }
        RPMData rd = new RPMData();
        rd.setRPM(rpmValue);
        cylData.setMeanCrankRPM(rd);
        cylData.getMeanCrankRPM().setTimestamp(timeStamp);

        // Status 0 marks the cycle as substituted. Calls from storeNewPbCylinderData always pass
        // status 1, because every slot write needs status 1.
        if (reliableData == 0x00) {
            cylData.setSubstitutedStatus(true);
        } else {
            cylData.setSubstitutedStatus(false);
        }

        // The first completed cycle is always dropped. Later cycles are buffered unless a delay is
        // pending.
        if (!firstCyclePassed) {
            firstCyclePassed = true;
            LOG.debug("Should only enter once");
        } else if (delayCount <= 0) {
            pbDataBuffer.add(cylData);
        } else if (delayCount > 0) {
            delayCount--;
        }
    }

    /**
     * Values from -75 to 50 pass unchanged. Anything below is returned as -73 and anything above
     * as 48, so an input of 90 returns 48.
     */
    public int maximumSize(int value) {
        if (value < -75) {
            return -73;
        } else if (value > 50) {
            return 48;
        } else {
            return value;
        }
    }

    // When engine is shut off, send update
    public void checkRPMLevel() {

        // The counter is stalled when the cycle is marked complete and no new counter has come.
        // The timer is cleared only when a 0x019C slot is stored.
        if (pbCounter == prevPbCounter) {
            shutOffTimer++;
        }

        // Needs 20 stalled calls in a row; every further stalled call repeats this block.
        if ((shutOffTimer >= 20) && (pbCounter == prevPbCounter)) {

            if (!this.powerBalanceImpl.isTest()) {
                NotifierDialogPopup.notifyMain(Translator.getMessage("powerbalance.title"), Translator.getMessage("selftest.test.tooltip.koer"), 410, 150,
                        1);
            }
            // With 4, the next four completed cycles are dropped and the fifth is buffered.
            delayCount = 4;
        }
    }
}
