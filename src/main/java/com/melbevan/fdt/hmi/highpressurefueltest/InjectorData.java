/*
 * Plain holder pairing an injector number with its time difference; both ints are read and written
 * through getters and setters and stay zero until set.
 */
package com.melbevan.fdt.hmi.highpressurefueltest;

public class InjectorData {
    // The injector number
    private int injNumber;
    
    // The time differential of this injector
    private int injectorDiff;    
    
    public int getInjectorNumber()
    {
        return injNumber;
    }
    
    public void setInjectorNumber(int injector)
    {
        injNumber = injector;
    }
  
    public int getInjectorTimeDiff()
    {
        return injectorDiff;
    }  
    
    public void setInjectorTimeDiff(int timeDiff)
    {
        injectorDiff = timeDiff;
    }
}
