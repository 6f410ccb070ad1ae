package com.melbevan.fdt.application.relativecompression;

import com.melbevan.fdt.hmi.relativecompression.commands.CountdownCompleteCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RCCountdownCompleteCommandReceiver implements CountdownCompleteCommandReceiver {
    
    private static final Logger LOG = LoggerFactory.getLogger(RCCountdownCompleteCommandReceiver.class);
    private volatile boolean bHMICalledBack=false;
    
    /**
     * Blocks the calling thread, polling every 500 ms, until countdownComplete() sets the flag. It
     * does not return if the HMI never calls back, unless the calling thread is interrupted.
     */
    public void waitForHMI(){
        while(!bHMICalledBack && !Thread.currentThread().isInterrupted()){
           delayProcess();
        }
         
    }
    /**
     * An interrupt is logged and the interrupt status is restored, so waitForHMI stops polling.
     */
    private static void delayProcess() {
       try {           
            Thread.sleep(500);
        } catch (InterruptedException e) {
            LOG.error("Wait Interrupted", e);
            Thread.currentThread().interrupt();
        }
    }
    
    @Override
    public void countdownComplete(){
       bHMICalledBack=true;
    }
   @Override
    public boolean isCountdownComplete(){         
        return bHMICalledBack;
    }
   
}
