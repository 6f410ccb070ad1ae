/*
 * Turns a stream of per-cylinder speed frames into power-balance data. One of the two checkFrames
 * methods maps each frame's sync counter and pip flag to a cylinder index and records the frame's
 * revs in the cycle being assembled. When the index drops below the last one stored, that cycle is
 * complete and is pushed onto a four-deep history. From the fourth cycle on, the second newest is
 * checked against its neighbours and gaps are filled by interpolation. Clamped
 * consecutive-cylinder deltas and a mean RPM then go both to an internal ring buffer and, as a
 * PBCylinderData, to the PBDataBuffer from getPBDataBuffer. Frames must arrive in order, since
 * each mapping compares against the previous frame's counter and flag, and setCylNumbers must be
 * called before the first cycle is stored.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.fdt.hmi.powerbalance.CylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.RPMData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessPBFramesHMI{

    private transient static final Logger LOG = LoggerFactory.getLogger(ProcessPBFramesHMI.class);

    /**
     * Upper bound on cylinder count. Per-cylinder arrays get two extra slots: index 0 for the
     * leading delta carried over from the previous cycle and index numCyls+1 for the trailing
     * delta, so numCyls can be at most 12.
     */
    static final int PBD_MAX_CYLS = 12;
    // Upper delta limits per cylinder count
    static final int PBD_MAX_CYL_VAL_4 = 50;
    static final int PBD_MAX_CYL_VAL_6 = 50;
    /**
     * calcAndStoreCycle uses the 4 and 6 pairs for those counts and the 10 pair for 10. The 8 pair
     * applies to every other count, including 5 and 12.
     */
    static final int PBD_MAX_CYL_VAL_8 = 40;
    static final int PBD_MAX_CYL_VAL_10 = 40;
    // Lower delta limits per cylinder count
    static final int PBD_MIN_CYL_VAL_4 = -75;
    static final int PBD_MIN_CYL_VAL_6 = -75;
    /**
     * A delta equal to or beyond a limit is pulled one step inside it, so with the 8 pair stored
     * deltas lie in -59..39.
     */
    static final int PBD_MIN_CYL_VAL_8 = -60;
    static final int PBD_MIN_CYL_VAL_10 = -60;

    /**
     * Length of the ring buffers written by storeOneRevolution; the position wraps to 0 after slot
     * 4999.
     */
    static final int BUFFERSIZE = 5000;

    // Initialize cylinder store counter
    private int miLastCylStored = 0;
    /**
     * Highest cylinder index chosen so far; it is only ever raised.
     */
    private int mMaxCylToStore = 0;

    private int mNumCyls;
    private int mnAddIdx;
    /**
     * Count of completed cycles pushed into the history, capped at 4; analysis starts once it
     * passes 3.
     */
    private int mnCycleStore = 0;
    /**
     * Counter and flag of the previous frame, compared with the next frame to tell a new cylinder
     * from a repeat.
     */
    private int mnPrevSyncCtr = 0;
    private int mnPrevPipFlag = 0;
    /**
     * Cylinder chosen for the current frame, 1..numCyls, or -1 when the frame stores nothing.
     */
    private int miCylToStore = -1;
    private int mBufferPosn = 0; // index used to store to buffer
    /**
     * Revs of the cycle being assembled, indexed by cylinder number.
     */
    private int[] mCylCont = new int[PBD_MAX_CYLS+2];
    /**
     * Cycle history: mCylCont1 is the newest completed cycle and mCylCont4 the oldest; cycleStore
     * shifts them by one each time.
     */
    private int[] mCylCont1 = new int[PBD_MAX_CYLS+2];
    private int[] mCylCont2 = new int[PBD_MAX_CYLS+2];
    private int[] mCylCont3 = new int[PBD_MAX_CYLS+2];
    private int[] mCylCont4 = new int[PBD_MAX_CYLS+2];
    /**
     * Clamped deltas of the last analysed cycle. They are repeated when a cycle is frozen and
     * supply the next cycle's leading delta.
     */
    private int[] mLastDelta = new int[PBD_MAX_CYLS+2];
    private int[] mRpmBuffer = new int[BUFFERSIZE];
    private int[] mnCurrentDelta = new int[PBD_MAX_CYLS+2];

    private int[][] mCylValBuffer = new int[PBD_MAX_CYLS+2][BUFFERSIZE]; // the array that actually stores the results
    /**
     * Time since the previous stored revolution for each slot, truncated to int.
     */
    private int[][] mCylTimeBuffer = new int[PBD_MAX_CYLS+2][BUFFERSIZE];
    private long timeStamp;
    private long prvTimeStamp = 0;
    /**
     * Set to 0 by useCycle when any cylinder of the analysed cycle was missing, and back to 1 at
     * the start of each analysis.
     */
    private int reliableData = 1;
    private Boolean mBufferFilled = false; // if the mean Buffer has been filled
    private List<Integer> cylNumbers;
    private PBDataBuffer pbDataBuffer = new PBDataBuffer();
    private int acValue = 0;
    /**
     * Whether the previous analysed cycle was frozen; a substituted cycle right after a frozen one
     * is frozen too.
     */
    private boolean prevFreeze = false;
    private int meanRpm = 500;
    /**
     * Deactivation ids from the last non-diesel frame; the diesel path never changes them.
     */
    private List<Integer> cylDeAct = new ArrayList<Integer>();

    /**
     * Maps one diesel frame to a cylinder and stores its revs. A cylinder is picked only when the
     * sync counter changed since the last frame; the pip flag is only remembered.
     */
    public void checkFramesForDiesel2229( long timeStamp, int pipFlag, int synCtr, int cylRevs, int numCyls,
            int addIdx, int acValue ) {
        mNumCyls = numCyls;
        this.timeStamp = timeStamp;
        mnAddIdx = addIdx;
        this.acValue = acValue;
        if( mnPrevSyncCtr != synCtr ) {
            // Five cylinders: the counter is the cylinder number, with 0 standing for cylinder 5.
            if( mNumCyls == 5 ) {
                miCylToStore = synCtr;
                if( miCylToStore == 0) {
                    miCylToStore = mNumCyls;
                }
            } else if ( mNumCyls == 4) {
                // Four cylinders: counters 0, 1, 2, 3 map to cylinders 2, 3, 4, 1. Any other
                // counter leaves the previous choice unchanged.
                if( synCtr == 0) {
                    miCylToStore = 2;
                } else if( synCtr == 1 ) {
                    miCylToStore = 3;
                } else if( synCtr == 2 ) {
                    miCylToStore = 4;
                } else if( synCtr == 3) {
                    miCylToStore = 1;
                }
            }  else {
                //todo:  should this be handled this way?
                synCtr -= 3;
                // Other counts: the counter is shifted down by three and wrapped. With 6
                // cylinders, counter 3 gives cylinder 6, counter 0 gives 3 and counter 4 gives 1.
                if( synCtr == -3) {
                	synCtr = mNumCyls -3;
                }
                if( synCtr == -2) {
                	synCtr = mNumCyls -2;
                }
                if( synCtr == -1) {
                	synCtr = mNumCyls -1;
                }
                if( synCtr == 0) {
                	synCtr = mNumCyls;
                }
                miCylToStore = synCtr;
                // Only this branch drops a repeat of the last stored cylinder.
                if( miCylToStore == miLastCylStored) {
                    miCylToStore = -1;
                }
            }
        }
        else {
            miCylToStore = -1;
        }

        if( miCylToStore > mMaxCylToStore) {
            mMaxCylToStore = miCylToStore;
        }

        // a lower cylinder index means a new cycle has started
        if( miCylToStore < miLastCylStored && miCylToStore != -1 ) {
            // cycleStore copies the values out, so they survive the reset that follows; resetting
            // first would push an all-zero cycle. E.g. last stored 6 and now 1 closes the previous
            // cycle.
            cycleStore(mCylCont);
            resetCycleValues();
        }
        if( miCylToStore != -1) {
            // A later frame for the same cylinder within this cycle overwrites the earlier value.
            mCylCont[miCylToStore] = cylRevs;
            miLastCylStored = miCylToStore;
        }
        mnPrevSyncCtr = synCtr;
        mnPrevPipFlag = pipFlag;
    }

    /**
     * The list must hold at least numCyls+2 entries before storeCylinderData runs, since that
     * reads entries 0..numCyls+1.
     */
    public void setCylNumbers( List<Integer> cylNums ) {
        cylNumbers = cylNums;
    }

    public PBDataBuffer getPBDataBuffer() {
        return pbDataBuffer;
    }

    /**
     * Maps one frame of the non-diesel ids to a cylinder, with a rule per id in mnAddIdx. It then
     * stores the revs and closes cycles the same way as the diesel method.
     */
    public void checkFramesForNonDiesel( long timeStamp,
            int pipFlag,
            int synCtr,
            int cylRevs,
            int numCyls,
            int addIdx, int acValue, List<Integer> deActiv ) {

        mNumCyls = numCyls;
        this.timeStamp = timeStamp;
        mnAddIdx = addIdx;
        this.acValue = acValue;
        cylDeAct = deActiv;
        // A frame with both counter and flag unchanged is a repeat and stores nothing.
        if( mnPrevSyncCtr == synCtr && mnPrevPipFlag == pipFlag ) {
            // it's the same data.
            miCylToStore = -1;
        }
        //  ID 2294 handling
        else if( mnAddIdx == 2294) {
            // Id 2294 stores only on pip frames. The counter is the cylinder, with 0 or below
            // raised by numCyls; e.g. 0 becomes 6 on six cylinders.
            if( pipFlag == 1) {
                miCylToStore = synCtr;
                if( miCylToStore <= 0 ) {
                    miCylToStore += mNumCyls;
                }
                if( miCylToStore == miLastCylStored) {
                    miCylToStore = -1;
                }
            }
            else {
                miCylToStore = -1;
            }
        }
        //  for IDs 2291 handling
        else if( mnAddIdx == 2291) {

            // Id 2291, counter changed: 0 means the last cylinder if the previous counter was at
            // most numCyls-1; any other counter is the cylinder itself.
            if( synCtr != mnPrevSyncCtr ) {
                // check for the last cyl
                if( synCtr == 0 ) {
                    if( mnPrevSyncCtr <= mNumCyls - 1 ) {
                        miCylToStore = mNumCyls;
                    }
                    else {
                        miCylToStore = -1;
                    }
                }
                else {
                    miCylToStore = synCtr;
                }
            }
            else {
                // Only the flag changed: a held 0 still stores the last cylinder, and any other
                // held counter stores nothing.
                if( synCtr == 0 ) {
                    miCylToStore = mNumCyls;
                }
                else {
                    miCylToStore = -1;
                }
            }

            if( miCylToStore == miLastCylStored) {
                miCylToStore = -1;
            }
        }
        else if( mnAddIdx == 229 ) {
            if( synCtr != mnPrevSyncCtr ) {
                // With pip set, the cylinder is one behind the counter. With 6 cylinders, counter
                // 4 after 3 gives 3, 0 after 5 or 4 gives 5, and 1 after 5 gives 6; a jump other
                // than +1 or +2 stores nothing.
                if( pipFlag == 1 ) {
                    // check for the last cyl
                    if( synCtr == 0 && ( mnPrevSyncCtr == mNumCyls - 1 || mnPrevSyncCtr == mNumCyls - 2 ) ) {
                        miCylToStore = mNumCyls - 1;
                    }
                    else if( synCtr == 1 && mnPrevSyncCtr == mNumCyls - 1 ) {
                        miCylToStore = mNumCyls;
                    }
                    else  if( synCtr != mnPrevSyncCtr + 1 && synCtr != mnPrevSyncCtr + 2 ) {
                        miCylToStore = -1;
                    }
                    else {
                        miCylToStore = synCtr - 1;
                    }
                }
                else {
                    // Without pip the counter is the cylinder, and 0 counts as the last one only
                    // right after numCyls-1. Steps of two or more are dropped.
                    if( synCtr == 0 ) {
                        if( mnPrevSyncCtr == mNumCyls - 1 ) {
                            miCylToStore = mNumCyls;
                        }
                        else if( mnPrevSyncCtr < mNumCyls - 1 ) {
                            miCylToStore = -1;
                        }
                    }
                    else if( Math.abs( synCtr - mnPrevSyncCtr ) >=  2 ) {
                        miCylToStore = -1;
                    }
                    else {
                        miCylToStore = synCtr;
                    }
                }
            }
            else {
                // Same counter with the flag changed: counter 0 is the last cylinder, otherwise
                // the counter itself.
                if( synCtr == 0 ) {
                    miCylToStore = mNumCyls;
                }
                else {
                    miCylToStore = synCtr;
                }
            }

            // A result of 0, e.g. pip counter 1 after 0, wraps to the last cylinder.
            if( miCylToStore == 0 ) {
                miCylToStore = mNumCyls;
            }

            if( miCylToStore == miLastCylStored ) {
                miCylToStore = -1;
            }
          }

        if( miCylToStore > mMaxCylToStore) {
            mMaxCylToStore = miCylToStore;
        }

        // Same cycle-close rule as the diesel method.
        if( miCylToStore < miLastCylStored && miCylToStore != -1 ) {
            cycleStore(mCylCont);
            resetCycleValues();
        }

        if( miCylToStore != -1) {
            mCylCont[miCylToStore] = cylRevs;
            miLastCylStored = miCylToStore;
        }
        mnPrevSyncCtr = synCtr;
        mnPrevPipFlag = pipFlag;
    }

    /**
     * Clears the whole assembly array, including slots 0 and 13.
     */
    public void resetCycleValues() {
        for( int cylNum = 0; cylNum < mCylCont.length; cylNum++) {
            mCylCont[cylNum] = 0;
        }
    }

    /**
     * Shifts the four-cycle history by one, copying indices 0..numCyls of the given cycle into
     * mCylCont1. From the fourth completed cycle on, every call analyses mCylCont2, with mCylCont1
     * as the next cycle and mCylCont3 and mCylCont4 as the two before it. Output therefore trails
     * the newest cycle by one.
     */
    public void cycleStore(int[] cycle ) {
        for( int loop = 0; loop <= mNumCyls; loop++ ) {
            mCylCont4[loop] = mCylCont3[loop];
            mCylCont3[loop] = mCylCont2[loop];
            mCylCont2[loop] = mCylCont1[loop];
            mCylCont1[loop] = cycle[loop];
        }

        mnCycleStore++;

        if( mnCycleStore > 3) {
            mnCycleStore = 4;
            calcAndStoreCycle( mCylCont2, mCylCont1, mCylCont3, mCylCont4); // process the stored cycle
        }
    }

    /**
     * Analyses one cycle. If useCycle accepts it, mean RPM and clamped deltas are computed;
     * otherwise the previous deltas are stored again with the freeze flag set. Either way the ring
     * buffer and PBDataBuffer each get one entry, and the meanRpm field is updated.
     */
    public void calcAndStoreCycle( int[] cycleRevs,
                                    int[] nextCycleRevs,
                                    int[] prevCycleRevs,
                                    int[] prev1CycleRevs ) {
        // Size 14 matches PBD_MAX_CYLS+2.
        int[] deltaStore = new int[14] ;
        // This local shadows the field of the same name; the field is set through setMeanRpm at
        // the end.
        int meanRpm = 0;
        reliableData = 1;
        int maxValue;
        int minValue;

        if( mNumCyls ==  4 ) {
            maxValue = PBD_MAX_CYL_VAL_4;
            minValue = PBD_MIN_CYL_VAL_4;
        }
        else
        if( mNumCyls == 10 ) {
            maxValue = PBD_MAX_CYL_VAL_10;
            minValue = PBD_MIN_CYL_VAL_10;
        }
        else
        if( mNumCyls  ==  6) {
            maxValue = PBD_MAX_CYL_VAL_6;
            minValue = PBD_MIN_CYL_VAL_6;
        }
        else {
            maxValue = PBD_MAX_CYL_VAL_8;
            minValue = PBD_MIN_CYL_VAL_8;
        }

        // May overwrite missing entries of cycleRevs in place with interpolated values, and sets
        // reliableData.
        Boolean bRet = useCycle( cycleRevs, nextCycleRevs, prevCycleRevs, prev1CycleRevs );

        if( bRet == true) {
            int cylNum;

            for( cylNum = 1; cylNum <= mNumCyls; cylNum++ ) {
                meanRpm += cycleRevs[cylNum];
            }
            // Integer mean of the cylinder revs: 800, 810, 790 and 802 over four cylinders give
            // 3202/4 = 800.
            meanRpm /= mNumCyls;

            for( cylNum = 1; cylNum <= mNumCyls; cylNum++ ) {
                if( cylNum == 1 ) {
                    // Cylinder 1's delta is taken against the last cylinder of the cycle before;
                    // it is 0 when that value is missing.
                    if( prevCycleRevs[mNumCyls] == 0 ) {
                        deltaStore[cylNum] = 0;
                    }
                    else {
                        deltaStore[cylNum] = cycleRevs[cylNum] - prevCycleRevs[mNumCyls];
                    }
                }
                else {
                    // E.g. revs 800 then 810 give a delta of +10 for the later cylinder.
                    deltaStore[cylNum] = cycleRevs[cylNum] - cycleRevs[cylNum - 1];
                }
            }

            //todo: need to figure out an alternate handling scheme here and also for the last cylinder
            if( ( prevCycleRevs[mNumCyls - 1] == 0 ) || ( prevCycleRevs[mNumCyls] == 0 ) ) {
                // Slot 0 repeats the trailing delta of the previous analysed cycle, unless either
                // of the previous cycle's last two values is missing.
                deltaStore[0] = 0;
            }
            else {
                deltaStore[0] = mLastDelta[mNumCyls + 1];
            }

            // Trailing slot: with no next-cycle value, the previous trailing delta is kept.
            if( nextCycleRevs[1] == 0 ) {
                // cylNum is mNumCyls + 1 after the loop above
                deltaStore[mNumCyls + 1] = mLastDelta[cylNum];
            }
            else {
                // clamp the last cylinder delta before it is used for the trailing value
                if( deltaStore[mNumCyls] >= maxValue ) {
                    deltaStore[mNumCyls] = maxValue - 1;
                }
                if( deltaStore[mNumCyls] <= minValue ) {
                    deltaStore[mNumCyls] = minValue + 1;
                }

                // Averages the clamped last delta with the step from this cycle's last cylinder to
                // the next cycle's first, truncated toward zero: 10 and 15 give 12.
                float value = deltaStore[mNumCyls] + (nextCycleRevs[1] - cycleRevs[mNumCyls]);
                deltaStore[mNumCyls + 1] = (int) (value/2);
            }
            // Every slot, leading and trailing included, is clamped one inside the limits and
            // becomes the new mLastDelta.
            for( cylNum = 0; cylNum < mNumCyls + 2; cylNum++ ) {
                if( deltaStore[cylNum] >= maxValue ) {
                    deltaStore[cylNum] = maxValue - 1;
                }
                if( deltaStore[cylNum] <= minValue ) {
                    deltaStore[cylNum] = minValue + 1;
                }
                mLastDelta[cylNum] = deltaStore[cylNum];
                devLog("\t DeltaStore[" + cylNum + "] = " + deltaStore[cylNum]);
            }
            storeOneRevolution(deltaStore, meanRpm);
            // mLastDelta now equals deltaStore, so both stores get the same values. prevFreeze
            // still holds the previous cycle's state during this call.
            storeCylinderData( mLastDelta, meanRpm, false );
            prevFreeze = false;
            setMeanRpm( meanRpm );
        }
        else {
            // Rejected cycle: mean RPM is taken over the nonzero entries of indices 0..numCyls+1,
            // or 0 if all are zero.
            int iNoneZeroCount = 0;
            meanRpm = 0;
            for( int cylNum = 0; cylNum <= mNumCyls + 1; cylNum++ ) {
                deltaStore[cylNum] = 0;
                if( cycleRevs[cylNum] != 0 ) {
                    meanRpm += cycleRevs[cylNum];
                    iNoneZeroCount++;
                }
            }
            if( iNoneZeroCount > 0 ) {
                meanRpm /= iNoneZeroCount;
            }
            devLog("Frozen RPM: " +meanRpm);
            // The last accepted deltas are repeated with the freeze flag set.
            storeOneRevolution( mLastDelta, meanRpm );
            storeCylinderData( mLastDelta, meanRpm, true );
            prevFreeze = true;
            setMeanRpm( meanRpm );
        }
    }

    /**
     * Scans cylinders 1..numCyls for zero (missing) revs and tries to fill each through
     * doSubstitution, which writes into cycleRevs so later checks see the filled value. Filling
     * needs nonzero neighbour values in this and the previous cycle. The first gap that cannot be
     * filled ends the scan and rejects the cycle. An otherwise accepted cycle with a substitution
     * is also rejected when the previous cycle was frozen.
     */
    public Boolean useCycle( int[] cycleRevs,
                                int[] nextCycleRevs,
                                int[] prevCycleRevs,
                                int[] prev1cycleRevs ) {
        int cylNum, cylNum1;
        Boolean cylMissing = false;
        Boolean subPerformed = false;

        for( cylNum = 1; cylNum <= mNumCyls; cylNum++ ) {
            if( cycleRevs[cylNum] == 0 ) {
                cylMissing = true;
                // Any gap marks the cycle unreliable, even if it is then filled.
                reliableData = 0;
                if ( cylNum == 1 ){
                    for( cylNum1 = 1; cylNum1 <= mNumCyls; cylNum1++ ) {
                        devLog(" 1 : Current : "
                               + cycleRevs[cylNum1] + " Previous : "
                               + prevCycleRevs[cylNum1] + " PrevTP : "
                               + prev1cycleRevs[cylNum1]);
                    }
                    // Cylinder 1 also needs the last cylinder of the previous cycle and of the one
                    // before it, since its earlier neighbour lies there.
                    if ( cycleRevs[cylNum+1]!= 0 && prevCycleRevs[cylNum+1] !=0 &&
                            prevCycleRevs[mNumCyls] !=0 &&
                            prev1cycleRevs[mNumCyls] !=0 &&
                            prevCycleRevs[1] != 0 ) {
                        doSubstitution( cycleRevs,
                                nextCycleRevs,
                                prevCycleRevs,
                                prev1cycleRevs,
                                cylNum);
                        subPerformed = true;
                        cylMissing = false;
                    }
                    else {
                        // Unfillable gap: the scan stops with cylMissing still true.
                        break;
                    }
                }
                else
                if ( cylNum == mNumCyls ) {
                    for( cylNum1 = 1; cylNum1 <= mNumCyls; cylNum1++ ) {
                        devLog(" 2 : Current : "
                                + cycleRevs[cylNum1] + " Previous : "
                                + prevCycleRevs[cylNum1] + " Next : "
                                + nextCycleRevs[cylNum1]);
                    }
                    // The last cylinder's later neighbour is cylinder 1 of the next cycle, so that
                    // value must be present.
                    if ( nextCycleRevs[1] != 0 && cycleRevs[1] !=0 &&
                            cycleRevs[mNumCyls-1] != 0 &&
                            prevCycleRevs[mNumCyls-1] !=0 &&
                            prevCycleRevs[mNumCyls] != 0 ) {
                        doSubstitution( cycleRevs,
                                nextCycleRevs,
                                prevCycleRevs,
                                prev1cycleRevs,
                                cylNum);
                        subPerformed = true;
                        cylMissing = false;
                    }
                    else {
                        break;
                    }
                }
                else {
                    for( cylNum1 = 1; cylNum1 <= mNumCyls; cylNum1++ ) {
                        devLog(" 3 : Current : "
                                + cycleRevs[cylNum1] + " Previous : "
                                + prevCycleRevs[cylNum1]);
                    }
                    if ( cycleRevs[cylNum+1]!= 0 && prevCycleRevs[cylNum+1] !=0 &&
                            cycleRevs[cylNum-1] != 0 && prevCycleRevs[cylNum-1] != 0 &&
                            prevCycleRevs[cylNum] != 0 ) {
                        doSubstitution( cycleRevs,
                                nextCycleRevs,
                                prevCycleRevs,
                                prev1cycleRevs,
                                cylNum );
                        subPerformed = true;
                        cylMissing = false;
                    }
                    else {
                        break;
                    }
                }
            }
        }
        if( cylMissing == true) {
            return false;
        }
        else if( prevFreeze == true && subPerformed == true) {
            return false;
        }
        return true;
    }

    /**
     * Fills cycleRevs[cylinder] with its previous-cycle value plus the mean cycle-to-cycle change
     * of its two neighbours. For cylinder 1 the earlier neighbour is the last cylinder, compared
     * across prevCycleRevs and prev1CycleRevs. For the last cylinder the later neighbour is
     * cylinder 1, compared across nextCycleRevs and cycleRevs.
     */
    public void doSubstitution( int[] cycleRevs,
                                int[] nextCycleRevs,
                                int[] prevCycleRevs,
                                int[] prev1CycleRevs,
                                int cylinder ) {
        devLog( "doSubstitution for cylinder : " + cylinder );

        int prevCylinderChange;
        int nextCylinderChange;
        if( cylinder == 1) {
            prevCylinderChange =  prevCycleRevs[mNumCyls] - prev1CycleRevs[mNumCyls];
            nextCylinderChange = cycleRevs[2]-prevCycleRevs[2];
        }
        else if ( cylinder == mNumCyls ) {
            prevCylinderChange = cycleRevs[cylinder-1] - prevCycleRevs[cylinder-1];
            nextCylinderChange = nextCycleRevs[1] - cycleRevs[1];
        }
        else {
            prevCylinderChange = cycleRevs[cylinder-1] - prevCycleRevs[cylinder-1];
            nextCylinderChange = cycleRevs[cylinder+1]-prevCycleRevs[cylinder+1];
        }
        // Integer division truncates toward zero. Changes +10 and +24 with a previous value of 800
        // give 800 + 17 = 817, while +10 and -15 average to -2.
        int averageChange = ( prevCylinderChange + nextCylinderChange ) / 2;
        cycleRevs[cylinder] = prevCycleRevs[cylinder] + averageChange;
     }

    public void  setMeanRpm( int meanRpm ) {
        this.meanRpm = meanRpm;
    }

    /**
     * Builds one PBCylinderData from the deltas: one CylinderData per slot 0..numCyls+1, labelled
     * by the matching cylNumbers entry and stamped with the latest frame time. It also carries the
     * mean RPM and acValue.
     */
    public void storeCylinderData( int[] currentDelta, int currentRpm, boolean freeze ) {

        if( mBufferPosn >= 0 ) {
            PBCylinderData cylData = new PBCylinderData();
            for( int i = 0; i < mNumCyls + 2; i++ ) {
                CylinderData cyl = new CylinderData();
                cyl.setCylNumber( cylNumbers.get( i ) );
                cyl.setCyldiff( currentDelta[i] );
                cyl.setTimestamp( timeStamp );
                cylData.getCylinderData().add( cyl );
            }
            RPMData rd = new RPMData();
            rd.setRPM( currentRpm );
            cylData.setMeanCrankRPM( rd );
            cylData.getMeanCrankRPM().setTimestamp( timeStamp );
            cylData.setAcValueInd( acValue );
            cylData.setFreezeDataUpdate(freeze);
            // Unreliable cycles are flagged as substituted, and forced to freeze when the previous
            // cycle was frozen.
            if( reliableData == 0) {
                devLog( "Cycle has substituted data on buffer position" + mBufferPosn );
                cylData.setSubstitutedStatus( true );
                if ( prevFreeze == true ) {
                    cylData.setFreezeDataUpdate(true);
                }
            }
            // Deactivation is reported only when the list has more than one entry, as whether it
            // contains 1.
            if( cylDeAct.size() > 1 ) {
                cylData.setCylinderDeactivation( cylDeAct.contains( 1 ) );
            }
            else {
                cylData.setCylinderDeactivation( false );
            }
            pbDataBuffer.add( cylData );
        }
    }

    /**
     * Writes one set of deltas and the mean RPM into the ring buffers at mBufferPosn, with the
     * time since the previous call; the first call's difference is 0.
     */
    public void storeOneRevolution( int[] cylValue, int rpmValue ) {

        int cylinder;
        int mnCurrentRPM = 0;
        long timeDiff;

        if( prvTimeStamp == 0) {
            timeDiff = 0;
        }
        else {
        	timeDiff = timeStamp - prvTimeStamp;
        }

        prvTimeStamp = timeStamp;

        // skip readings without a time change, except at the start of the buffer
        if( (mBufferPosn > 0 && timeDiff != 0) ||  mBufferPosn == 0) {
            for( cylinder = 0; cylinder < mNumCyls + 2; cylinder++ ) {
                mCylValBuffer[cylinder][mBufferPosn] = cylValue[cylinder]; // store the current delta
                // The cast to int truncates differences beyond the int range.
                mCylTimeBuffer[cylinder][mBufferPosn] = (int) timeDiff; // store the current time
                mnCurrentDelta[cylinder] = cylValue[cylinder];
            }

            mRpmBuffer[mBufferPosn] = rpmValue;
            mnCurrentRPM = rpmValue;

            mBufferPosn++; // increment the ring buffer posn index

            // After slot 4999 the position returns to 0, and mBufferFilled stays true from then
            // on.
            if( mBufferPosn >= BUFFERSIZE ) {
                mBufferFilled = true;
                mBufferPosn = 0; // wrap the buffer
            }
            devLog(" Buffer Position : " + mBufferPosn + " Current RPM is " + mnCurrentRPM);
        } else {
            // A skipped reading still advances the position, so that slot keeps what it held
            // before, zeros until the first wrap.
            mBufferPosn++;
            if( mBufferPosn >= BUFFERSIZE ) {
                mBufferFilled = true;
                mBufferPosn = 0; // wrap the buffer
            }
        }
    }

    /**
     * Logs at info level only when the system property dev.log parses as true, ignoring case. The
     * property is read on every call, so logging can be switched while running.
     */
    public void devLog( String log ) {
        if( Boolean.parseBoolean( System.getProperty( "dev.log", "false" ) ) ) {
            LOG.info(log);
        }
    }
}
