/*
 * Module states numbered 1 to 5; lookup turns a raw int back into its state.
 */
package com.melbevan.fdt.services.vcmii.core;

public enum  ModuleState {
    OK              (1), 
    RECOVERY        (2), 
    FW_OUT_OF_DATE  (3), 
    DLL_OUT_OF_DATE (4),
    UNDETERMINED    (5);
    
    private final int value;
    
    ModuleState(int value){
        this.value = value;
    }
    
    public int getValue(){
        return value;
    }

    /**
     * Values 1 to 4 map to their states and anything else, including 5, 0 or negatives, gives
     * UNDETERMINED; lookup(3) returns FW_OUT_OF_DATE, lookup(9) returns UNDETERMINED.
     */
    public static ModuleState lookup(int value){
        ModuleState eRet = UNDETERMINED;
        switch(value){
            case 1:
                eRet = OK;
                break;
            case 2:
                eRet = RECOVERY;
                break;
            case 3: 
                eRet = FW_OUT_OF_DATE;
                break;
            case 4:
                eRet = DLL_OUT_OF_DATE;
                break;
            default:
                eRet = UNDETERMINED;
                break;
        }
        return eRet;
    }
}
