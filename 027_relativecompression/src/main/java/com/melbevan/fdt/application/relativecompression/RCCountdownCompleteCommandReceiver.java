package com.melbevan.fdt.application.relativecompression;

import com.melbevan.fdt.hmi.relativecompression.commands.CountdownCompleteCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RCCountdownCompleteCommandReceiver implements CountdownCompleteCommandReceiver {
    
    private static final Logger LOG = LoggerFactory.getLogger(RCCountdownCompleteCommandReceiver.class);
    private boolean bHMICalledBack=false;
    
    /**
     * Blocks the calling thread, polling every 500 ms, until countdownComplete() sets the flag. It
     * does not return if the HMI never calls back.
     */
    public void waitForHMI(){
        while(!bHMICalledBack){
           delayProcess();
        }
         
    }
    /**
     * An interrupt is logged and swallowed, so waitForHMI keeps polling.
     */
    private static void delayProcess() {
       try {           
            Thread.sleep(500);
        } catch (InterruptedException e) {
            LOG.error("Wait Interrupted", e);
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
