package com.melbevan.fdt.application.highvoltage.batthealth.template;

import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.KeyStateManagerPopupHookup;
import com.melbevan.fdt.application.highvoltage.batthealth.HighVoltageBattHealthprogrammingImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Class for High Voltage Battery Health hookup and popup screens. */
public class HookupPopupScreen {

	/** Result flags of the last hookup/popup screen. */
	private boolean hookupContinue = false;
	private boolean hookupExit = false;
	private boolean isTest = false;
	
	/** Battery management implement class for High voltage battery health. */
	private HighVoltageBattHealthprogrammingImpl impl;

	 /** Logger example for Logging. */
	private static final transient Logger LOG = LoggerFactory
			.getLogger(HookupPopupScreen.class);
	
    /** This is the name of a mml parameter which aids in the selection of the correct instructions based upon the application path. */
	private static final String BATTHEALTH_INSTRUCTIONS = "HVBatteryHealthInstructions";
	private static final String FDRS_POPUP = "SelfTestPopUp";

	/**
	 * Constructor for this class.
	 * @param impl is the battery management implement class for High voltage battery health moded.
	 */	
	public HookupPopupScreen(HighVoltageBattHealthprogrammingImpl impl) {
		this.impl = impl;
		
	}
	
	/**
	 * This fn will process the high voltage battery health equipment hookup.
	 * @param hookupMmlRef The Hookup n MML will be passed
	 * @return boolean.
	 */
	public boolean showGeneralHookupScreen(String hookupMmlRef){  
		
        // Starts as true, so a missing hookup parameter is logged and the flow goes on as if
        // continued.
        boolean success = true;

		//Get the hookup information needed
		List<String> screen = getScreenNameAndParameters(hookupMmlRef);

		// Holds a screen name only when it has two entries; a blank or "NULL" name leaves one.
		if (screen.size() > 1) {
			String applicationTag = BATTHEALTH_INSTRUCTIONS;
            success = showHookupOrPopupScreen(applicationTag, screen, false);
                			                            

        } else {
	    
	    	 LOG.error("Hookup parameter for : {} not found in MML.", hookupMmlRef);
	    	 
	     }
		
		return success;   
		
	}
	
	/**
	 * This method will run the specified popup screen.
	 *
	 * return true if the popup was continued or its parameters are missing
	 */

	public boolean showPopupHookupScreen(String hookupMmlRef) {
		
		boolean success = true;

		//Get the hookup information needed
		List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);

		// Size is two whenever a usable screen name was found, because the parameter string is
		// always appended, even empty. A blank name, or one containing "NULL", leaves only one
		// entry.
		if (screenNameAndParameter.size() > 1) {
			
			// For popups, this tag is passed where hookups pass the instructions tag.
			String hookupName = FDRS_POPUP;
			success = showHookupOrPopupScreen(hookupName, screenNameAndParameter, true);	        
			                
        } else{
			
	    	 //Missing or incomplete parameter value
	    	 LOG.error("Missing or incomplete parameter value for popup : {} in MML.", hookupMmlRef);
	    	 
	     }
		
		return success;
	}
	

    /**
     * Method to get the MML parameter for screen
     * The screen name will be in the first element of return List
     * @param hookupMmlRef, the name of MML param
     * @return List<String> screenNameAndParameter includes screen name, and the rest are all the screen parameters
     */
    public List<String> getScreenNameAndParameters(String hookupMmlRef){

    	String parameterValue = "";
        final List<String> screenNameAndParameter = new ArrayList<String>();
               
        parameterValue = hookupMmlRef;
        
        LOG.info("Popup name from MML: "+parameterValue);
                        
    	
        //Check for a value in the mml
        if (!parameterValue.isEmpty()){
                        
            //Separate the different subscreen names by '~'
            final List<String> screenList = Arrays.asList(parameterValue.split("\\s*~\\s*"));
            
            //The first element in popupNames is the screen name
            String screen = screenList.get(0);
            
            //Add only if the screen name is not empty and not using the NO HOOKUP screen
            if(!screen.isEmpty() && ! screen.contains("NULL")){
                screenNameAndParameter.add(screen);
            }
            
            //The rest of the elements are the screen parameters

            StringBuilder screenParams = new StringBuilder();

            // Example: "Scr ~ a ~ b" splits to ["Scr", "a", "b"] and gives the parameter string
            // "A~B~". Split drops trailing empty parts, and Locale.US keeps upper-casing
            // independent of the default locale.
            for(int y = 1; y < screenList.size(); y++){
                screenParams.append(screenList.get(y).toUpperCase(Locale.US)).append("~");           	
            }

            // Always added, so index 1 exists whenever the screen name was kept.
            screenNameAndParameter.add(screenParams.toString());

        }
        
        return screenNameAndParameter;
    }
		
	/**
	 * This is a generic method for displaying the Hookup screen or popup screen based
	 * @param applicationTag for different application path to open specific instructions, 
	 *                       including popup and hookup screen naming.
	 * @param screenNameAndParameter, List of screen name and parameter for the screen to open.
	 * @param isPopup. Whether we open a popup screen or not
	 * @return boolean. true for continue/OK and false for exit
	 */
	private boolean showHookupOrPopupScreen(String applicationTag, List<String> screenNameAndParameter, boolean isPopup) {
		
		Hookup hookup = null;
		
	    //Reset values
        hookupContinue = false;
        // Cleared before each screen so a previous screen's choice cannot leak into this result.
        hookupExit = false;

            // Only the popup uses element 1 as its parameters; the general hookup uses the screen
            // name alone.
            if(isPopup){

            	/* Open the screen */
        		hookup = new KeyStateManagerPopupHookup(
        				impl.getComplexToolApplication(), applicationTag,
        				screenNameAndParameter.get(0), new StringBuilder(
        					screenNameAndParameter.get(1)));
            	

		} else{
				
            	hookup = new GeneralHookup(
            			impl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0), true);

		}
        
        /*Assign a listener to record the user's choice*/
        hookup.addHookupListener(new HookupListener() {
                    
                /**
                 * User chose to continue.
                 */
                @Override
                public void onHookupContinue(HookupEvent e) {

                	hookupContinue = true;
                	
                }
        
                /**
                 * User cancelled the screen: the tool ends.
                 */
                @Override
                public void onHookupCancel(HookupEvent e) {
        
                	hookupContinue = false;
                	hookupExit = true;
                	impl.getComplexToolApplication().stopApplication();
                }
                
                @Override
                public void onHookupApplicationAbort(HookupEvent e) {

                	// Leaves hookupContinue as it was reset, so an abort returns false like a
                	// cancel.
                	hookupExit = true;
                	
                }
        });
        
        /* Time to show the screen */
        if(!isTest){

        	// Skipped when isTest is true; the wait below still runs.
        	hookup.showScreen();       	 
            
        }
        
        LOG.info("!!Doing Popup/Hookup screen!!!");
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
                "Starting Batt Health Hookup screen!!!");
        
        // Waits on the hookup before the recorded choice is read.
        hookup.waitForThread();
        
        // True only after continue. Cancel and abort both give false; use isHookupExit to tell
        // exit apart from no choice.
        return hookupContinue;
	}
	
	
	/**
	 * Reflects only the most recent screen, since each screen clears it first.
	 */
	public boolean isHookupExit() {
		return hookupExit;
	}
}
