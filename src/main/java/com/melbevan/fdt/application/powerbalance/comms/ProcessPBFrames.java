package com.melbevan.fdt.application.powerbalance.comms;

import com.melbevan.fdt.hmi.powerbalance.CylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.RPMData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Assembles per-cylinder revolution values into engine cycles and keeps the last four cycles. Each
 * complete cycle becomes per-cylinder deltas and a mean RPM, written to the circular buffers and
 * to pbDataBuffer. Cylinder numbers are used directly as array indices 1..mNumCyls, so mNumCyls
 * must stay below PBD_MAX_CYLS. In the delta arrays, index 0 and index mNumCyls + 1 hold the
 * values across the cycle boundary.
 */
public class ProcessPBFrames {
         
     private static final Logger LOG = LoggerFactory.getLogger(ProcessPBFrames.class);
     
    static final int PBD_MAX_CYLS = 12;              // Max number of cylinders scanning can handle
    static final int PBD_MAX_CYL_VAL_4 = 50;         // Max for value (4 cylinder) (0.1 degrees)
    static final int PBD_MAX_CYL_VAL_6 = 50;         // Max for value (6 cylinder) (0.1 degrees)
    static final int PBD_MAX_CYL_VAL_8 = 40;         // Max for value (8 cylinder) (0.1 degrees)
    static final int PBD_MAX_CYL_VAL_10 = 40;        // Max for value (10 cylinder) (0.1 degrees)
    static final int PBD_MIN_CYL_VAL_4 = -75;         // Min for value (4 cylinder) (0.1 degrees) 
    static final int PBD_MIN_CYL_VAL_6 = -75;        // Min for value (6 cylinder) (0.1 degrees)
    static final int PBD_MIN_CYL_VAL_8 = -60;        // Min for value (8 cylinder) (0.1 degrees)
    static final int PBD_MIN_CYL_VAL_10 = -60;       // Min for value (10 cylinder) (0.1 degrees)
    static final int BUFFERSIZE = 5000;

    private int miLastCylStored = 0;                 // Last cylinder stored
    private int mMaxCylToStore = 0;              // Highest cylinder stored
    private int mNumCyls;                            // Number of cylinders
    private int mnAddIdx;                            // Address index
    private int mnCycleStore = 0;                    // Number of cycles stored;
    private int mnPrevSyncCtr = 0;               // Previous sync value passed in
    private int mnPrevPipFlag = 0;
    private int miCylToStore = -1;                   // Current cylinder to be stored
    private int mBufferPosn = 0;                 // Current position in the circular buffer.
    private final int mCylCont[] = new int[PBD_MAX_CYLS]; //holds cylinder revolution times of the cycle being collected
    private final int mCylCont1[] = new int[PBD_MAX_CYLS]; //holds cylinder revolution times of the next cycle
    private final int mCylCont2[] = new int[PBD_MAX_CYLS]; //holds cylinder revolution times of the current cycle
    private final int mCylCont3[] = new int[PBD_MAX_CYLS]; //holds cylinder revolution times of the previous cycle
    private final int mCylCont4[] = new int[PBD_MAX_CYLS];//holds cylinder revolution times of the cycle before the previous one
    private final int mLastDelta[] = new int[PBD_MAX_CYLS + 2]; // Variable to store calculated value of delta rpm
    private final int mRpmBuffer[] = new int[BUFFERSIZE];  // Store rpm values too

    private final int mnCurrentDelta[] = new int[PBD_MAX_CYLS+2]; // Latest delta values stored in mCylValBuffer
    private final int mCylValBuffer[][] = new int[PBD_MAX_CYLS + 2][BUFFERSIZE];
    private final int mCylTimeBuffer[][] = new int[PBD_MAX_CYLS + 2][BUFFERSIZE];   
    private long timeStamp;
    private long prvTimeStamp = 0l;
    private int reliableData = 1; // 1 if no data substitution has taken place
    private List<Integer> cylNumbers;
    private final PBDataBuffer pbDataBuffer = new PBDataBuffer();
    private int acValue = 0;
    private boolean prevFreeze = false;
    /**
     * Returned as 500 until the first cycle has been calculated.
     */
    private int meanRpm = 500;
    private List<Integer> cylDeAct = new ArrayList<>();

 /**
 * @param timeStamp
 * @param pipFlag
 * @param synCtr
 * @param cylRevs
 * @param numCyls
 * @param addIdx
 * @param acValue
 */
    public void checkFramesForDiesel2229( long timeStamp,int pipFlag,int synCtr,
            int cylRevs,int numCyls ,int addIdx, int acValue) {
        int mnCurrentSyncCtr = synCtr;
        mNumCyls = numCyls;
        this.timeStamp = timeStamp;
        this.mnAddIdx = addIdx;
        this.acValue = acValue;
        //if the sync counter has not changed then nothing to store
        if( mnPrevSyncCtr != mnCurrentSyncCtr ) {
            if( mNumCyls == 5 ) {
                // 5 cylinder diesel engine
                miCylToStore = mnCurrentSyncCtr;
                if( miCylToStore == 0 ) {
                     miCylToStore = mNumCyls;
                }
            } else {
                if( mNumCyls == 4 ) {
                    // 4 cyl diesel engine: map sync counter to cylinder
                    if( mnCurrentSyncCtr == 0 ) {
                         miCylToStore = 2;
                    } else if( mnCurrentSyncCtr == 1 ) {
                          miCylToStore = 3;
                    } else if( mnCurrentSyncCtr == 2 ) {
                         miCylToStore = 4;
                    } else if( mnCurrentSyncCtr == 3 ) {
                         miCylToStore = 1;
                    }
                } else {
                    // Other cylinder counts are offset by 3.
                    mnCurrentSyncCtr -= 3;
                    // For example, with 6 cylinders sync values 0..5 give cylinders 3, 4, 5, 6, 1,
                    // 2.
                    if( mnCurrentSyncCtr == -3 ) mnCurrentSyncCtr = mNumCyls - 3;
                    if( mnCurrentSyncCtr == -2 ) mnCurrentSyncCtr = mNumCyls - 2;
                    if( mnCurrentSyncCtr == -1 ) mnCurrentSyncCtr = mNumCyls - 1;
                    if( mnCurrentSyncCtr == 0 ) mnCurrentSyncCtr = mNumCyls;
 	    	     miCylToStore = mnCurrentSyncCtr;
                    // The same cylinder twice in a row is dropped.
                    if( miCylToStore == miLastCylStored) miCylToStore = -1;
                }
            }
        } else {
            miCylToStore = -1;
        }
        // if this is the highest cylinder then save as the max cyls.
        if( miCylToStore > mMaxCylToStore )
            mMaxCylToStore = miCylToStore;

        // Check if the cylinders has reverted to a lower cylinder
        if (( miCylToStore < miLastCylStored) && (miCylToStore != -1)) {
            cycleStore( mCylCont );
            resetCycleValues();
        }

        if( miCylToStore != -1 ) {
            mCylCont[miCylToStore] = cylRevs;
            miLastCylStored = miCylToStore;
        }
        mnPrevSyncCtr = synCtr;
        mnPrevPipFlag = pipFlag;
    }

 /**
 * @param timeStamp
 * @param pipFlag rising edge flag
 * @param synCtr sync counter
 * @param cylRevs cylinder revolution value
 * @param numCyls number of cylinders
 * @param addIdx address index of the frame
 * @param acValue
 * @param deActiv cylinder deactivation values
 */
    public void checkFramesForNonDiesel(long timeStamp, int pipFlag, int synCtr, int cylRevs, int numCyls,
            int addIdx, int acValue, List<Integer> deActiv) {
        int mnCurrentSyncCtr = synCtr;
        this.mNumCyls = numCyls;
        this.timeStamp = timeStamp;
        this.mnAddIdx = addIdx;
        this.acValue = acValue;
        this.cylDeAct = deActiv;
        //if the sync counter has not changed then nothing to store
        if( (this.mnPrevSyncCtr == mnCurrentSyncCtr) && (this.mnPrevPipFlag == pipFlag) ) {
            miCylToStore = -1;
       } else {
            if( mnAddIdx == 2294 ) {
                if( pipFlag == 1 ) { //if the pipFlag is 1 then a new cylinder is to be stored.
                    miCylToStore = synCtr;
                // Counters of 0 or below wrap by adding the cylinder count, e.g. 0 gives the last
                // cylinder.
                if (miCylToStore <= 0) {  
                   miCylToStore += mNumCyls;
                }
                if (miCylToStore == miLastCylStored) {
                   miCylToStore = -1; 
                }
                } else {
                    miCylToStore = -1;
                }
            }  else if( mnAddIdx == 2291 ) {
                if( mnCurrentSyncCtr != mnPrevSyncCtr ) {
                    if( mnCurrentSyncCtr == 0 ) {
                        // A counter of 0 stands for the last cylinder, accepted only when the
                        // previous counter was within 0..numCyls - 1.
                        if( mnPrevSyncCtr <= mNumCyls - 1 ) {
                           miCylToStore = mNumCyls;
                        } else {
                            miCylToStore = -1;
                        }
                    } else {

                            miCylToStore = mnCurrentSyncCtr;
                    }
                } else {
                    // An unchanged counter of 0 yields the last cylinder again; the duplicate
                    // check below drops it if it was just stored.
                    if( mnCurrentSyncCtr == 0 ) {
                        miCylToStore = mNumCyls;
                    } else {
                        miCylToStore = -1;
                    }
                }
        // Don't store this cylinder if the previous one was the same.
             if (miCylToStore == miLastCylStored) {
                 miCylToStore = -1;
             }

            } else if( mnAddIdx == 229 ) {
                if( mnCurrentSyncCtr != mnPrevSyncCtr ) {

                    // On the rising edge the counter points one past the cylinder, so 3 after 2
                    // stores cylinder 2, and a step of two is also accepted. At the wrap, 0 after
                    // n - 1 or n - 2 stores n - 1, and 1 after n - 1 stores n.
                    if( pipFlag == 1 ) {
                        if( (mnCurrentSyncCtr == 0) &&
                                     ((mnPrevSyncCtr == mNumCyls - 1) ||
                                      (mnPrevSyncCtr == mNumCyls - 2)) ) {
                            miCylToStore = mNumCyls - 1;
                        } else if( (mnCurrentSyncCtr == 1) &&
                                    (mnPrevSyncCtr == mNumCyls - 1) ) {
                                
                            miCylToStore = mNumCyls;
                        } else if( (mnCurrentSyncCtr == mnPrevSyncCtr + 1) ||
                                        (mnCurrentSyncCtr == mnPrevSyncCtr + 2) ) {
                            miCylToStore = mnCurrentSyncCtr - 1;
                        } else {
                            miCylToStore = -1;
                        }
                    } else {
                        if( mnCurrentSyncCtr == 0 ) {
                            if( mnPrevSyncCtr == mNumCyls - 1 ) {
                                miCylToStore = mNumCyls;
                            } else if( mnPrevSyncCtr < mNumCyls - 1 ) {
                                miCylToStore = -1;
                            }
                        } else {
                            // Without the pip flag, jumps of two or more are rejected as out of
                            // order.
                            if( Math.abs(mnCurrentSyncCtr - mnPrevSyncCtr) >= 2) {

                                miCylToStore = -1;
                            } else {
                                miCylToStore = mnCurrentSyncCtr;
                            }
                        }
                    }
                } else {
                    if( mnCurrentSyncCtr == 0 ) {
                        miCylToStore = mNumCyls;
                    } else {
                       miCylToStore = mnCurrentSyncCtr;
                    }
                }

                // A counter of 1 after 0 yields 0 above, which maps to the last cylinder.
                if (miCylToStore == 0) {
                   miCylToStore = mNumCyls;
                }

         // Don't store this cylinder if the previous one was the same.
             if (miCylToStore == miLastCylStored) {
                  miCylToStore = -1;
             }
            } 
        }
        if( miCylToStore > mMaxCylToStore )
            mMaxCylToStore = miCylToStore;

        // A drop to a lower cylinder number marks the start of a new cycle. The finished cycle
        // must be pushed before it is cleared, and both must happen before the new value is
        // written below, so that value opens the fresh cycle.
        if( (miCylToStore < miLastCylStored) && (miCylToStore != -1) ) {
             cycleStore( mCylCont );
            resetCycleValues(); //Only reset when a cycle has been stored
        }

        if( miCylToStore != -1 )
        {
            mCylCont[miCylToStore] = cylRevs;
            miLastCylStored = miCylToStore;
        }
        mnPrevSyncCtr = mnCurrentSyncCtr;
        mnPrevPipFlag = pipFlag;
    }

    /**
    * Resets the revolution values of the cycle being collected to 0.
    */
    public void resetCycleValues() {
        for (int cylNum = 0; cylNum < PBD_MAX_CYLS; cylNum++) {
            mCylCont[cylNum] = 0;
        }
    }

    /**
    * Shifts the stored cycles back by one, adds the given cycle and
    * calculates once four cycles are stored.
    * @param cycle the cycle values to be stored.
    */
    public void cycleStore(int[] cycle) {

        // Values are copied element by element, so clearing mCylCont afterwards leaves the history
        // arrays untouched.
        for (int loop = 0; loop <= mNumCyls; loop++) {
            mCylCont4[loop] = mCylCont3[loop];
            mCylCont3[loop] = mCylCont2[loop];
            mCylCont2[loop] = mCylCont1[loop];
            mCylCont1[loop] = cycle[loop];

        }

        mnCycleStore++;
        if (mnCycleStore > 3) {
            // Capping the count stops it growing without bound while keeping it above 3.
            mnCycleStore = 4;
            // The cycle evaluated is mCylCont2, the second newest, so that mCylCont1 can supply
            // the next cycle's first cylinder. Output therefore lags one cycle and only starts
            // once four cycles have been pushed.
            calcAndStoreCycle(mCylCont2, mCylCont1, mCylCont3,mCylCont4);
        }

    }


    /**
    * Calculates and stores the cylinder values and mean RPM
    * @param cycleRevs  cylinder revolution values (current cycle).
    * @param nextCycleRevs  cylinder revolution values (next cycle).
    * @param prevCycleRevs  cylinder revolution values (previous cycle).
    * @param prev1CycleRevs  cylinder revolution values (cycle before the previous one).
    */
     public void calcAndStoreCycle(int[] cycleRevs, int[] nextCycleRevs,
             int[] prevCycleRevs, int[] prev1CycleRevs ) {

        int[] deltaStore = new int[PBD_MAX_CYLS + 2];
        int cylNum;
        // This local shadows the field; the field is updated through setMeanRpm.
        int meanRpm = 0;
        reliableData = 1;
        int maxValue;
        int minValue;
        if( mNumCyls == 4 ) {
            maxValue = PBD_MAX_CYL_VAL_4;
            minValue = PBD_MIN_CYL_VAL_4;
        } else if( mNumCyls == 10 ) {
            maxValue = PBD_MAX_CYL_VAL_10;
            minValue = PBD_MIN_CYL_VAL_10;
        } else if( mNumCyls == 6 ) {
            maxValue = PBD_MAX_CYL_VAL_6;
            minValue = PBD_MIN_CYL_VAL_6;
        } else {
            maxValue = PBD_MAX_CYL_VAL_8;
            minValue = PBD_MIN_CYL_VAL_8;
        }

      // Must run before the sums below, because a successful substitution writes the replacement
      // into cycleRevs, which is mCylCont2, so it also stays in the stored history.
      Boolean bRet = useCycle(cycleRevs, nextCycleRevs, prevCycleRevs,
                                        prev1CycleRevs);
        if( bRet ) {
            for(cylNum = 1; cylNum <= mNumCyls;cylNum ++ )
                meanRpm += cycleRevs[cylNum];// Add all revs together for each cylinder
            // Integer division; mNumCyls must be greater than 0.
            meanRpm /= mNumCyls; // Average value for all cylinders
            for(cylNum = 1; cylNum <= mNumCyls;cylNum ++ )
            {
                if( cylNum == 1 ) {
                    // A zero in the previous cycle means no value was received, so the first delta
                    // is 0 rather than a full revolution value.
                    if( prevCycleRevs[mNumCyls] == 0 ) {
                        deltaStore[cylNum] = 0;
                    } else {
                        deltaStore[cylNum] = cycleRevs[cylNum] - prevCycleRevs[mNumCyls]; //first cylinder revolution minus last cylinder revolution in previous cycle
                    }
                } else { //Current cylinder - previous cylinder of the same cycle
                    deltaStore[cylNum] = cycleRevs[cylNum] - cycleRevs[cylNum - 1];
                }
            }

            // Special cases
            // Last cylinder delta is the last cylinder of one cycle, first cylinder of
            // the next cycle. ie has back and forward differences.
            if( (prevCycleRevs[mNumCyls - 1] == 0) || (prevCycleRevs[mNumCyls] == 0) ) {
                deltaStore[0] = 0;// If the previous cycle has zeros at its end then this value is 0
            } else {
                // Index 0 carries over the previous cycle's boundary value, so consecutive cycles
                // show the same value across the join.
                deltaStore[0] = mLastDelta[mNumCyls + 1];// otherwise take the previous last delta
            }

            if( nextCycleRevs[1] == 0 ) {// no next cycle value so use the previous delta.
                // After the loop above, cylNum equals mNumCyls + 1, so this repeats the previous
                // cycle's boundary value.
                deltaStore[mNumCyls + 1] = mLastDelta[cylNum];

            } else {
                if( deltaStore[mNumCyls] >= maxValue ) {// clamp overflow value
                    deltaStore[mNumCyls] = maxValue -1;
                }
                if( deltaStore[mNumCyls] <= minValue ) {// clamp underflow value
                    deltaStore[mNumCyls] = minValue + 1;
                }
                // The boundary value is the mean of the back difference and the forward difference
                // into the next cycle's first cylinder. For example, a back difference of 10 and a
                // forward difference of 6 give 8. The back difference is clamped first so that one
                // outlier cannot dominate the average.
                float value = deltaStore[mNumCyls]+(nextCycleRevs[1]-cycleRevs[mNumCyls]);
                deltaStore[mNumCyls + 1] = (int)(value/2);
            }

            // The limits are exclusive: for 8 cylinders a delta of 40 becomes 39 and -60 becomes
            // -59.
            for(cylNum = 0; cylNum < mNumCyls+2;cylNum ++ ) {
                if( deltaStore[cylNum] >= maxValue ) {
                    deltaStore[cylNum] = maxValue -1; // reduce at top
                }
                if( deltaStore[cylNum] <= minValue ) {
                    deltaStore[cylNum] = minValue + 1; // raise at bottom
                }
               mLastDelta[cylNum] = deltaStore[cylNum];
               devLog("\t DeltaStore["+cylNum+"] = " + deltaStore[cylNum]);
            }
            storeOneRevolution(deltaStore, meanRpm);
            // Called before prevFreeze is updated, so storeCylinderData still sees the state of
            // the preceding cycle.
            storeCylinderData(mLastDelta, meanRpm, false);
            prevFreeze = false;
            setMeanRpm(meanRpm);

        } else {  /* Can't use this cycle so data points frozen */
            int iNoneZeroCount = 0;
            meanRpm = 0;
            // The mean RPM of a frozen cycle averages only non-zero values, including indices 0
            // and mNumCyls + 1; it stays 0 when all are zero.
            for(cylNum = 0; cylNum <= mNumCyls + 1; cylNum++ ) {
                deltaStore[cylNum] = 0;
                if( cycleRevs[cylNum] != 0 ) {  /* for values that are none zero accumulate */
                    meanRpm += cycleRevs[cylNum];
                    iNoneZeroCount++;               /* count number added so can average to get meanrpm */
                }
            }

            if( iNoneZeroCount > 0 ) {
                meanRpm /= iNoneZeroCount;
            }
            devLog("Frozen RPM: " + meanRpm);

            // Frozen cycles repeat the last calculated deltas; only the mean RPM is new.
            storeOneRevolution(mLastDelta, meanRpm);       /* Store a buffer only entry - frozen data */
            storeCylinderData(mLastDelta, meanRpm, true);
            prevFreeze = true;
            setMeanRpm(meanRpm);

       }
    }

    /**
    * Stores the values in the circular buffer unless no time has passed since the last revolution.
    *@param cylValue
    *@param rpmValue
    */
    public void storeOneRevolution(int[] cylValue, int rpmValue) {

        int mnCurrentRPM = 0;
    long timeDiff;
        // The first revolution, and the first after resetHev, gets a time difference of 0. It is
        // written only at position 0; otherwise its slot is skipped.
        if (prvTimeStamp == 0) {
            timeDiff = 0l;
        } else {
            timeDiff = timeStamp - prvTimeStamp;
        }

        prvTimeStamp = timeStamp;


        if( ((mBufferPosn > 0) && (timeDiff != 0)) || (mBufferPosn == 0) ) {//don't store if no time has passed since the last revolution
            for( int cylinder = 0; cylinder < mNumCyls + 2; cylinder++ ) {
                mCylValBuffer[cylinder][mBufferPosn] = cylValue[cylinder];
                // The long difference is narrowed to int here.
                mCylTimeBuffer[cylinder][mBufferPosn] = (int) timeDiff;
                mnCurrentDelta[cylinder] = cylValue[cylinder];
            }
       
            mRpmBuffer[mBufferPosn] = rpmValue;

            mnCurrentRPM = rpmValue;

            mBufferPosn++;

                if( mBufferPosn >= BUFFERSIZE ) { // if loop take position back to start
                    mBufferPosn = 0;
                }
            devLog(" Buffer Position : " + mBufferPosn + " Current RPM is " + mnCurrentRPM);
        
          } else {
            // A skipped slot keeps whatever it held from an earlier pass round the buffer.
            mBufferPosn++;                //if does not store move current position forward to a spare cycle
                if( mBufferPosn >= BUFFERSIZE ) {
                    mBufferPosn = 0;
                }
        }
    }

    /**
    * Checks if a cycle can be used, false if data has been frozen.
    * @param cycleRevs
    * @param nextCycleRevs
    * @param prevCycleRevs
    * @param prev1cycleRevs
    * @return boolean
    */
    public Boolean useCycle(int[] cycleRevs, int[] nextCycleRevs,
            int[] prevCycleRevs, int[] prev1cycleRevs ) {
         Boolean cylMissing = false;
         Boolean subPerformed = false;

         for( int cylNum = 1; cylNum <= mNumCyls; cylNum++ ) { //Loop round all cylinders to see if they contain zeros.
            if( cycleRevs[cylNum] == 0 ) {  //if they do
                cylMissing = true;
                // Any zero marks the cycle as substituted even when substitution succeeds; the
                // flag is reset only at the start of the next calcAndStoreCycle.
                reliableData = 0;
                if( cylNum == 1 ) {
                    for (int cylNum1 = 1; cylNum1 <= mNumCyls; cylNum1++){
                     devLog(" 1 : Current : " + cycleRevs[cylNum1] + " Previous : " + prevCycleRevs[cylNum1] + " PrevTP : " + prev1cycleRevs[cylNum1]);
                         }
                 // If the neighbouring values in the current and previous cycles are not 0 then can do a substitution
                    if( (cycleRevs[cylNum + 1] != 0) &&
                            (prevCycleRevs[cylNum + 1] != 0) &&
                                    (prevCycleRevs[mNumCyls] != 0) &&//Check last index in previous cycle has values.
                                            (prev1cycleRevs[mNumCyls] != 0) &&//Check last index in the cycle before the previous one has values.
                                               (prevCycleRevs[1] != 0)) {//Check first index in previous cycle has values.
                        doSubstitution(cycleRevs, nextCycleRevs, prevCycleRevs,
                                prev1cycleRevs, cylNum);
                        subPerformed = true;  // Update the status variable
                        cylMissing = false;
                    } else {
                        // The first cylinder that cannot be substituted ends the check, and the
                        // cycle is frozen.
                        break;  //break out of the cylinder number loop
                    }
                } else if( cylNum == mNumCyls ) {
                    for (int cylNum1 = 1; cylNum1 <= mNumCyls; cylNum1++){
                     devLog(" 2 : Current : " + cycleRevs[cylNum1] + " Previous : " + prevCycleRevs[cylNum1] + " Next : " + nextCycleRevs[cylNum1]);
                    }
                   // Check first element in next cycle and neighbouring elements in current are non zero
                    // Also requires the last elements in previous cycle to not be a zero
                    if( (nextCycleRevs[1] != 0) &&
                        (cycleRevs[1] != 0) &&//Check first index in current cycle has values.
                        (cycleRevs[mNumCyls - 1] != 0) &&//Check second last index in current cycle has values.
                        (prevCycleRevs[mNumCyls - 1] != 0) &&//Check second last index in previous cycle has values.
                        (prevCycleRevs[mNumCyls] != 0) ) {//Check last index in previous cycle has values.
                        doSubstitution(cycleRevs, nextCycleRevs, prevCycleRevs,
                                prev1cycleRevs, cylNum);
                        subPerformed = true;  // Update the status variable
                        cylMissing = false;
                    } else {
                        break; // Break out of the cylinder number loop
                    }
                } else {
                    for (int cylNum1 = 1; cylNum1 <= mNumCyls; cylNum1++){
                     devLog(" 3 : Current : " + cycleRevs[cylNum1] + " Previous : " + prevCycleRevs[cylNum1]);
                    }
                    if( (cycleRevs[cylNum + 1] != 0) &&//Check values a side of our zero reading are not zero
                        (prevCycleRevs[cylNum + 1] != 0) &&//Check previous cycle values for Side of our zero reading
                        (cycleRevs[cylNum - 1] != 0) &&//Check values a side of our zero reading are not zero
                        (prevCycleRevs[cylNum - 1] != 0) &&//Check previous cycle values for Side of our zero reading
                        (prevCycleRevs[cylNum] != 0) ) {
                     doSubstitution(cycleRevs, nextCycleRevs, prevCycleRevs,
                                prev1cycleRevs, cylNum);
                        subPerformed = true;  // Update the status variable
                        cylMissing = false;
                        
                    } else {
                        break;
                    }
                }
            }
        }

        // While data is frozen, a cycle that needed substitution keeps it frozen; only a cycle
        // with no zeros ends the freeze.
        if( cylMissing == true ) {
            return false;// Return false if all attempts at substitution fail.
        } else if (prevFreeze == false || subPerformed == false) {
                 //If the previous cycle was not frozen or no substitution has been done
            return true;
        } else {
            return false;  
        }
    }

    /**
    * Corrects for a rogue data point.
    * @param cycleRevs
    * @param nextCycleRevs
    * @param prevCycleRevs
    * @param prev1CycleRevs
    * @param cylinder
    */
    public void doSubstitution(int[] cycleRevs, int[] nextCycleRevs,
        int[] prevCycleRevs, int[] prev1CycleRevs, int cylinder) {
          devLog("doSubstitution for cylinder : " + cylinder);
        int l_change;
        int h_change;
        // Cylinder 1 has no lower neighbour in this cycle, so the last cylinder's change between
        // the two earlier cycles stands in.
        if (cylinder == 1) { //First cylinder so using the last cylinder of the previous cycles instead.
            l_change = (prevCycleRevs[mNumCyls] - prev1CycleRevs[mNumCyls]);

            h_change = (cycleRevs[cylinder + 1] - prevCycleRevs[cylinder + 1]);

        } else if (cylinder == mNumCyls) {
            l_change = (cycleRevs[cylinder - 1] - prevCycleRevs[cylinder - 1]); //checks for cylinder increase
            // The last cylinder's upper neighbour is the first cylinder of the next cycle.
            h_change = (nextCycleRevs[1] - cycleRevs[1]);
        } else {
            // checks for cylinder increase
            l_change = (cycleRevs[cylinder - 1] - prevCycleRevs[cylinder - 1]);
            h_change = (cycleRevs[cylinder + 1] - prevCycleRevs[cylinder + 1]);
        }

        // The replacement is the cylinder's previous value plus the average change of its
        // neighbours. For example, a previous value of 1000 with neighbour changes of +6 and +10
        // gives 1008. Integer division truncates toward zero.
        l_change = (l_change + h_change) / 2;
        cycleRevs[cylinder] = prevCycleRevs[cylinder] + l_change;
    }
    
    /**
    * Stores data for cylinder number, cycle difference and RPM deviation in a List.
    * @param currentDelta
    * @param currentRpm
    * @param freeze
    */
    public void storeCylinderData(int[] currentDelta, int currentRpm, boolean freeze) {
        if (mBufferPosn >= 0) {
            PBCylinderData cylData = new PBCylinderData();
            CylinderData cyl;
            for (int i = 0; i < mNumCyls + 2; i++) {
                cyl = new CylinderData();
                // cylNumbers must be set with at least mNumCyls + 2 entries before the first
                // output, or get throws.
                cyl.setCylNumber(cylNumbers.get(i));
                cyl.setCyldiff(currentDelta[i]);
                cyl.setTimestamp(timeStamp);
                cylData.getCylinderData().add(cyl);
            }
            RPMData rd = new RPMData();
            rd.setRPM(currentRpm);
            cylData.setMeanCrankRPM(rd);
            cylData.getMeanCrankRPM().setTimestamp(timeStamp);
            cylData.setAcValueInd(acValue);
            cylData.setFreezeDataUpdate(freeze);
            cylData.setSubstitutedStatus(false);
            if(reliableData == 0) {
                devLog("Cycle has substituted data on buffer position" + mBufferPosn);
                cylData.setSubstitutedStatus(true);
               // prevFreeze still refers to the preceding cycle at this point.
               if (prevFreeze) { //If previous cycle values were frozen.
                  cylData.setFreezeDataUpdate(true);
               }         
            }
            // The deactivation flag is considered only when the list has more than one entry, and
            // is then true if the list contains 1.
            if (cylDeAct.size() > 1) {
             cylData.setCylinderDeactivation(cylDeAct.contains(1));
            } else {
                cylData.setCylinderDeactivation(false);
            }
            pbDataBuffer.add(cylData);
            
        }
    }
    
    public void setCylNumbers(List<Integer> cylNums){
        this.cylNumbers = cylNums;
    }
    
    public void setCylDeact(List<Integer> cylDe) {
        this.cylDeAct = cylDe;
    }
    public PBDataBuffer getPBDataBuffer() {
        return pbDataBuffer;
    }

    public int getMeanRpm() {
        return meanRpm;
    }

    public void setMeanRpm(int meanRpm) {
        this.meanRpm = meanRpm;
    }

    /**
     * Clears the cycle history and restarts the four-cycle wait and the sync tracking. The cycle
     * being collected in mCylCont, the buffer contents and pbDataBuffer are kept, and writing
     * resumes at bufferPosition.
     */
    public void resetHev(int bufferPosition) {
        for (int loop = 0; loop <= mNumCyls; loop++) {
            mCylCont4[loop] = 0;
            mCylCont3[loop] = 0;
            mCylCont2[loop] = 0;
            mCylCont1[loop] = 0;
            mLastDelta[loop] = 0;
        }
        mLastDelta[mNumCyls + 1] = 0;
        miLastCylStored = 0;
        mMaxCylToStore = 0;
        mnCycleStore = 0;
        mnPrevSyncCtr = 0;
        mnPrevPipFlag = 0;
        miCylToStore = -1;
        mBufferPosn = bufferPosition;
        prvTimeStamp =0l;
        reliableData = 1; // 1 if no data substitution has taken place
    }
    public void devLog (String log) {
        // The property is read on each call, so logging can be switched on while running.
        if(Boolean.parseBoolean(System.getProperty("dev.log", "false"))) {
            LOG.info(log);
        }
    }
}
