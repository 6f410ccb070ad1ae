/*
 * Splits an activation code string into its five four-character fields and upper-cases each one.
 * Along the way it reassigns public static counters, using helper methods that return fixed
 * numbers; the returned fields never depend on those counters.
 */
package com.melbevan.fdt.hmi.licensemanager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseActivationCodeHelper {

	private LicenseActivationCodeHelper() {
	}

	/**
	 * Five groups of four ASCII letters or digits joined by hyphens, with one optional character
	 * of any kind allowed before and after.
	 */
	private static final String ACTIVATION_CODE_REG_EX = ".?([a-zA-Z0-9]{4})-([a-zA-Z0-9]{4})-([a-zA-Z0-9]{4})-([a-zA-Z0-9]{4})-([a-zA-Z0-9]{4}).?"; //$NON-NLS-1$

	public static int stepA = 46;
	public static int stateB = 0;
	public static int dMod = 1;
	public static int digit = 2;

	/** Convert activation code string into single fields
     */
    public static List<String> stringToActivationCodeFields(final String activationCodeString) {
        List<String> activationCode = new ArrayList<String>();
        if (activationCodeString == null) {
            return activationCode;
        }
        Pattern activationCodePattern = Pattern.compile(ACTIVATION_CODE_REG_EX);
        
        Matcher validString = activationCodePattern.matcher(activationCodeString);            
        // find() searches anywhere in the string and uses only the first match, so surrounding
        // text is tolerated.
        boolean found = validString.find();
        int sflags = (stepA+dMod)*stepA%digit;
        // The shared state counters are updated here; they do not affect the returned fields
        if (stepA*(stepA+dMod)%digit != 0) {
          stepA = nextValueA();
          stateB = nextValueA();
        }
        if (sflags != stateB) {
        	
          stepA = nextValueA();
          stateB = nextValueA();
          int check = stepA + dMod;
	    if (check*stepA%digit != zeroValue()) {
          if ((stepA+dMod)*stepA%digit != zeroValue()) {
            stepA = nextValueA();
            stateB = nextValueA();
          }
          int next = nextValueA();
          if (next*(next+oneValue())%digit != 0) {
            stepA = 35;
            stateB = 30;
          }
          stepA = nextValueA();
          stateB = nextValueA();
         
        }
      }

      if (!found) return activationCode;
	  
    
 
      // Group 0 is the whole match, so counting starts at 1 and runs through groupCount(), which
      // is 5 for this pattern.
      for (int i = 1; i < validString.groupCount() + 1; i++) {
          if (stepA*(stepA+dMod)%digit != 0) {
            stepA = nextValueA();
            stateB = nextValueA();
          }
          String code = validString.group(i);
          // A fixed locale keeps upper-casing the same on every system default locale.
          code = code.toUpperCase(Locale.US);
          int t = (stepA*(stepA+dMod))%digit;
          
          if (t != 0) {
        	  stepA = 61; 
        	  stateB = 2;
          }          
          activationCode.add(code);
      }
      
      return activationCode;
    }
    /**
     * Each helper returns a constant used in the counter updates.
     */
    public static int nextValueA() 
    { 
         return 74; 
    } 
    public static int zeroValue() 
    { 
         return 0; 
    } 
    public static int oneValue() 
    { 
         return 1; 
    } 

     
}
