/*
 * Sends power-balance I/O control requests to one module: short-term adjustments and return-to-ECU
 * releases on a DID, level-3 security access, and a routine start. The module controller is
 * fetched lazily from the PowerBalanceImpl and cached. Only one DidController is cached, for the
 * most recent DID, so switching DIDs creates a new one. The boolean methods log FdtCommsException
 * and return false, while sendRoutine lets it propagate.
 */
package com.melbevan.fdt.application.powerbalance.common;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.powerbalance.PowerBalanceImpl;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SecurityLevel;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PBIOControl {

private static final Logger LOG = LoggerFactory
        .getLogger(PBIOControl.class);
/**
 * Holds the controller for the DID in didControllerId and is replaced whenever another DID is
 * requested.
 */
private DidController didController = null;
private int didControllerId;
private ModuleController moduleController = null;
private PowerBalanceImpl powerBalanceImpl = null;

static final ByteCollection PB_FINAL_MASK = new ByteCollection(0);
static final ByteCollection PB_FINAL_VALUE = new ByteCollection((byte) 0xFF,1);
static final int INJ_RUN_CTRL =  0x30B;


/**
 * Fetches the module controller at construction; if that fails the field stays null and later
 * calls retry.
 */
public PBIOControl (PowerBalanceImpl pbImpl) {
    powerBalanceImpl = pbImpl;
    moduleController = getModuleController();
}


public boolean shortTermAdjustment (int didNumber,int value){

   boolean returnVal = false;
   byte[] byteArray = ByteBuffer.allocate(4).putInt(value).array();
   // lowest-order byte of the big-endian value
   int bytePosition = 3;
   // For value 300 (0x0000012C) the byte sent is 0x2C, and for -1 it is 0xFF, because all bits
   // above the low byte are dropped.
   ByteCollection finalValue = new ByteCollection (byteArray[bytePosition],1);
  try
  {
      DidController controller = getDidController(didNumber);
      if (controller == null) {
          return returnVal;
      }
      controller.shortTermAdjustment(finalValue, PB_FINAL_MASK);
      // Returns false when no controller can be created or the request throws FdtCommsException.
      returnVal = true;
      return  returnVal;
  }
  catch (FdtCommsException e)
  {
      LOG.error(e.getMessage() + e+ ": FAILED shortTermAdjustment - ModifyPID ");
      return returnVal;
  }

}


/**
 * Uses the same mask as the adjustment to release the DID.
 */
public boolean returnControlToECU(int didID) {
    boolean returnVal = false;
    try {
        DidController controller = getDidController(didID);
        if (controller == null) {
            return returnVal;
        }
        controller.returnControlToECU(PB_FINAL_MASK);
        returnVal = true;
        return  returnVal;
    }
    catch (FdtCommsException e) {
        LOG.error(": FAILED returnControlToECU - Exit Command ",e);
        return returnVal;
    }
}
public boolean sendSecurityAccess () {

try{

    ModuleController controller = getModuleController();
    if (controller == null) {
        return false;
    }
    controller.requestSecurityAccess(SecurityLevel.LEVEL_3);

    return true;
}

catch(FdtCommsException e)
{

    LOG.error(":Security Request failed for module",e);
    return false;
}
}

/**
 * Creates a controller when none is cached for didID; otherwise returns the cached one.
 * Returns null if creation fails.
 */
public DidController getDidController(int didID){

    // The null check matters because didControllerId defaults to 0, so a first request for DID 0
    // would otherwise match and return null.
    if(didController ==null || didControllerId != didID){
       ModuleController controller = getModuleController();
       if(controller == null){
           return null;
       }
       try{
            didController=controller.createDidController(didID);
            // The id is set only after creation succeeds, so on failure the old controller and id
            // stay cached.
            didControllerId = didID;
        }catch(FdtCommsException e){
            LOG.error(e + ":Failed to create DidController for DID:"+didID);
            return null;
        }
    }
   return didController;

}


public ModuleController getModuleController(){


    // A failed fetch leaves the field null, so callers must handle a null result.
    if(moduleController ==null){
        try{
            moduleController = powerBalanceImpl.getModuleController( powerBalanceImpl.getModuleAddress());
        }catch(FdtCommsException e){
            LOG.error("Gailed to get module controller",e);
        }
    }

   return moduleController;
}

public void sendRoutine() throws FdtCommsException{


 // Security access is requested before the routine starts, and an FdtCommsException from
 // startRoutine reaches the caller.
 sendSecurityAccess();
 getModuleController().startRoutine(0x405F);


}



}
