package com.melbevan.fdt.application.relativecompression.comms;

import com.melbevan.fdt.application.relativecompression.rctools.RCCalculator;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Groups per-cylinder readings from successive frames into engine cycles and passes each complete
 * cycle on. useCycle ignores slot 0 of the cycle array, and the calculator overwrites it with the
 * cycle average.
 */
public class ProcessRCFrames {
	
	private static final Logger LOG = LoggerFactory.getLogger(ProcessRCFrames.class);
	private RCCalculator rcCalculator;
	//declare all constant variables
	static final int RCD_MAX_CYLS = 12;
	static final int BUFFERSIZE = 5000;
	
	private int miLastCylStored = 0;
	private int mNumCyls;
	private int mnPrevSyncCtr = 0;
	private int mnPrevPipFlag = 0;
	private int miCylToStore = -1;
	private int mBufferPosn    = 0;
	
	final private int [] mCylCont = new int [RCD_MAX_CYLS];
	
	static final int ADD_IDX_2229 = 2229;
	
	private long timeStamp;
	private long prvTimeStamp = 0;			// Saved time stamp value -> Used with position buffer
	private long totalTime = 0;
	
	static final int FIVE_CYLNDR = 5;
	
	public void setRCCalculator(RCCalculator calculator){
		rcCalculator  = calculator;
	}
	
	
	/**
	 * numCyls must be below RCD_MAX_CYLS, because index numCyls itself is written into mCylCont. A
	 * cycle is flushed when the cylinder number falls below the last one stored, which is when
	 * counting wraps round to a new cycle.
	 */
	public void checkFrames (long timeStamp, int pipFlag, int synCtr, int cylRevs, int numCyls, int addIdx){
	    
		int syncCtr = synCtr;
	    mNumCyls = numCyls;
	    this.timeStamp = timeStamp;
	    
	    if (addIdx == ADD_IDX_2229)
	    {                               
	 
	        // Look for change in sync counter or pip flag
	        if (( mnPrevSyncCtr != syncCtr) || (mnPrevPipFlag != pipFlag)){
	 
	            if (mNumCyls == FIVE_CYLNDR)
	            {
	                if (pipFlag == 1){
	                    //Remember, sync counter + 1 = current counter -
	                    //sync versus pip crossing baseline
	                    miCylToStore = syncCtr + 2;
	                    // Wraps past the last cylinder: with 5 cylinders a sync counter of 4 gives
	                    // 6, which becomes 5 - 4 = 1.
	                    if (miCylToStore > mNumCyls) { miCylToStore = (mNumCyls - syncCtr); }
	                }
	                else {
	                    miCylToStore = -1;
	                }
	            }
	            else ////Non-5 cyl
	            {
	                // Remember, sync counter + 1 = current counter
	                // sync versus pip crossing baseline
	                syncCtr -=2;
	                // Shift back by two with wraparound, so with 4 cylinders counters 1, 2, 3, 4
	                // map to 3, 4, 1, 2.
	                if (syncCtr  == -2) { syncCtr = mNumCyls - 2; }
	                if (syncCtr  == -1) { syncCtr = mNumCyls - 1; }
	                if (syncCtr  ==  0) { syncCtr = mNumCyls; }
	                miCylToStore = syncCtr;
	                //Trap double current location
	                if (miCylToStore == miLastCylStored){ miCylToStore = -1;}
	            }
	 
	        } //if a sync ctr change has occurred.
	        else {
	            // No change: nothing to store
	            miCylToStore = -1;
	        }
	        /*
	         **If a new set has arrived (indicated by a number lower
	         **than the last cylinder stored), call a store.
	        */
	        if ((miCylToStore < miLastCylStored) && (miCylToStore != -1)){
	 
	            //Store progressive corrections in buffer
	            cycleStore (mCylCont);
	            //All complete, reset next cycle values to zero
	            resetCycleValues();
	        }
	 
	        //Update cylinder value buffer for later storing as long as this
	        // is a valid cylinder
	        if ((miCylToStore >= 0) && (miCylToStore <= mNumCyls)){
	            // Written only after any flush and reset above, so the first reading of a new
	            // cycle survives the reset.
	            mCylCont[miCylToStore] = cylRevs ;
	        }
	        // Store current cylinder as last cylinder processed if valid data
	        if (miCylToStore != -1){
	            // -1 never becomes the last stored value, so an ignored frame neither triggers nor
	            // blocks the next wrap check.
	            miLastCylStored = miCylToStore;
	        }
	
	        //Remember current sync counter and pip flag check next loop time
	        mnPrevSyncCtr = synCtr;
	        mnPrevPipFlag = pipFlag;
	    }
	    else
	    {                            
	        // Look for change in sync counter
	        if (mnPrevSyncCtr != syncCtr){
	 
	            if (pipFlag == 1) {
	 
	                // A counter of 0 stands for the last cylinder.
	                if (syncCtr == 0){
	                    miCylToStore = mNumCyls;
	                }
	                else{
	                    //Use current counter value
	                    miCylToStore = syncCtr;
	                }
	            }
	            else{
	                miCylToStore = -1;
	            }
	        } //if a sync ctr change has occurred.
	 
	        //If a new set has arrived (indicated by a number lower
	        //than the last cylinder stored), call a store.
	        if ((miCylToStore < miLastCylStored)&&(miCylToStore != -1)){
	 
	            //Store progressive averages in buffer
	            cycleStore(mCylCont);
	            //All complete, reset next cycle values to zero
	            resetCycleValues();
	        }
	 
	        //Update cylinder value buffer for later storing as long as
	        //this is a valid cylinder
	        if (miCylToStore != -1){
	            if ((miCylToStore >= 0) && (miCylToStore <= mNumCyls)){
	                mCylCont[miCylToStore] = cylRevs;
	            }
	            //Store current cylinder as last cylinder processed
	            miLastCylStored = miCylToStore;
	        }
	 
	        //Remember current sync counter and pip flag to check next
	        //loop time
	        mnPrevSyncCtr = syncCtr;
	        mnPrevPipFlag = pipFlag;
	    }
	}

	public void resetCycleValues(){
	    for (int ind = 0; ind < RCD_MAX_CYLS; ind++){
	        mCylCont[ind] = 0;
	    }
	}
	
	public void cycleStore(int [] cycleRevs){
		int meanRpm = 0;
	
		Boolean bRet = useCycle(cycleRevs);

		if(!bRet){ return;}//when cycle is not used

		ArrayList<Double> cylRpmValues = new ArrayList<Double>();

		// Copies slots 0..mNumCyls, so the list has mNumCyls + 1 entries, the size RCCalculator
		// works with.
		for(int cylNum = 0; cylNum <= mNumCyls; cylNum++){
			cylRpmValues.add((double) cycleRevs[cylNum]);
		}
	
		if(rcCalculator != null) {rcCalculator.storeCycle(cylRpmValues);}

		// Read after storeCycle, which writes the trimmed average into slot 0 of this same list.
		// With no calculator set, this is just cycleRevs[0].
		meanRpm = cylRpmValues.get(0).intValue();

		setBufferPosition(meanRpm);

	}
	public void setBufferPosition(int rpmValue){
		long timeDiff = 0;
		int mnCurrentRPM = 0;
		// A saved stamp of 0 means there was no earlier call, so a real time stamp of 0 also
		// counts as the first.
		if (prvTimeStamp == 0) { 
			timeDiff = 0; //initially time difference will be zero
			}
		else { 
			timeDiff = (this.timeStamp-prvTimeStamp);	//now timestamp will be calculated for time between every frame
			}
		
		prvTimeStamp = this.timeStamp;
		totalTime += timeDiff;//total time will be calculated after every iteration
		
	    // Repeated calls with the same time stamp do not advance. The position runs 1..4999 and
	    // then wraps to 0, after which the next call advances even with an unchanged stamp.
	    if (mBufferPosn == 0||timeDiff != 0 ) { //First time, or a new time stamp: advance the buffer position
	    	mnCurrentRPM = rpmValue;
	        
	        mBufferPosn ++;
	        if(mBufferPosn >= BUFFERSIZE){
	        	mBufferPosn = 0;
	        }
	        
	        if(Boolean.parseBoolean(System.getProperty("dev.log", "false"))){
	        	LOG.info("Current RPM is " + mnCurrentRPM);
	        }
	    }
	    
	}

    /********************************************************************
    1. this function is used to checkCycles data for cyl revolutions = 0.
    2. if any of the cycle has 0 for cylrev it is discarded 
    *********************************************************************/
	public boolean useCycle (int [] cycleRevs){
	    // Starts at 1 because slot 0 is the average slot and may still be zero.
	    for (int inc = 1; inc <= mNumCyls; inc++){
	        if (cycleRevs[inc] == 0){ return false; }
	    }
	
	    return true;
	}
	
	public void checkFramesNewDids (long timeStamp,  int synCtr, int cylRevs, int numOfCylndr){
	
	    mNumCyls = numOfCylndr;	    
	    this.timeStamp = timeStamp;
	        
	            // The counter is not compared with the previous one here. A repeat is caught below
	            // by comparing with the last cylinder stored.
	            if (synCtr == 0) {
	                miCylToStore = mNumCyls;
	            }
	            else{
	                miCylToStore = synCtr;
	            }


	        // Ignore a repeat of the last cylinder stored. If a new set has
	        // arrived (indicated by a number lower than the last cylinder
	        // stored), call a store.
	        if ((miCylToStore == miLastCylStored)){ miCylToStore = -1;}
	        if ((miCylToStore < miLastCylStored) && (miCylToStore != -1)){
	
	            // Store the completed cycle
	            cycleStore(mCylCont);
	
	            // All complete, reset next cycle values to zero
	            resetCycleValues();
	        }
	
	        //Update cylinder value buffer for later storing as long as this is a valid cylinder
	        if ((miCylToStore >= 0) && (miCylToStore <= mNumCyls) ){
	            mCylCont[miCylToStore] = cylRevs;
	        }
	
	        //  Store current cylinder as last cylinder processed if valid data
	        if (miCylToStore != -1){
	            miLastCylStored = miCylToStore;
	        }

	    // Remember current sync counter
	    mnPrevSyncCtr = synCtr;
	}

}
