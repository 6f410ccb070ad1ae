/*
 * Shows a hookup screen or popup named by a tilde-separated MML reference and reports whether the
 * user continued. The reference is first split into a screen name and an upper-cased parameter
 * string, and only a result holding both parts reaches a screen; otherwise true is returned. Each
 * show resets the shared continue and exit flags, attaches a listener that sets them from hookup
 * events, then waits on the hookup thread before reading them. isHookupExit exposes the exit flag
 * after that wait.
 */
package com.melbevan.fdt.application.batthealth.templates;

import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.KeyStateManagerPopupHookup;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HookupPopupScreen {
	
	private static final transient Logger LOG = LoggerFactory.getLogger(HookupPopupScreen.class);
	private static final String BATTHEALTH_INSTRUCTIONS = "battHealthInstructions";
	private static final String FDRS_POPUP = "SelfTestPopUp";
	/**
	 * Written by the hookup listener and read once waitForThread returns; both flags are reset at
	 * the start of every show.
	 */
	private boolean hookupContinue = false;
	private boolean hookupExit = false;
	/**
	 * When true the screen is not shown, but waitForThread is still called and the flags are read.
	 */
	private boolean isTest = false;
	private BattHealthImpl impl;
	
	
	public HookupPopupScreen(BattHealthImpl impl){
		this.impl = impl;
	}
	
	/**
	 * An empty reference, or one whose screen name is blank or NULL, logs an error and returns
	 * true, the same result as the user choosing continue.
	 */
	public boolean showGeneralHookupScreen(String hookupMmlRef){
		List<String> screen = getScreenNameAndParameters(hookupMmlRef);
		if(screen.size() > 1){
			String applicationTag = BATTHEALTH_INSTRUCTIONS;
			return showHookupOrPopupScreen(applicationTag, screen, false);
		} else{
			LOG.error("Hookup parameter for : {} not found in MML.", hookupMmlRef);
			return true;
		}
	}
	
	/**
	 * Same fallback as showGeneralHookupScreen, but opens a key-state-manager popup that also
	 * receives the upper-cased parameter string.
	 */
	public boolean showPopupHookupScreen(String hookupMmlRef){
		List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);
		if(screenNameAndParameter.size() > 1){
			return showHookupOrPopupScreen(FDRS_POPUP, screenNameAndParameter, true);
		} else{
			LOG.error("Missing or incomplete parameter value for popup : {} in MML.", hookupMmlRef);
			return true;
		}
	}
	
	/**
	 * Example: "Scr ~ a ~ b" gives ["Scr", "A~B~"], and "Scr" alone gives ["Scr", ""]. A blank
	 * first part or one containing NULL is dropped, leaving only the parameter string, so the
	 * size-one list sends callers to their fallback. An empty reference gives an empty list.
	 */
	public List<String> getScreenNameAndParameters(String hookupMmlRef){
		ArrayList<String> screenNameAndParameter = new ArrayList<>();
		String parameterValue = hookupMmlRef;
		LOG.info("Popup name from MML: " + parameterValue);
		if(!parameterValue.isEmpty()){
			// The regex swallows whitespace around each tilde; String.split also drops trailing
			// empty parts.
			List<String> screenList = Arrays.asList(parameterValue.split("\\s*~\\s*"));
			String screen = screenList.get(0);
			if(! screen.isEmpty() && !screen.contains("NULL")){
				screenNameAndParameter.add(screen);
			}
			StringBuilder screenParams = new StringBuilder();
			for(int i = 1; i < screenList.size(); i++){
				screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
			}
			screenNameAndParameter.add(screenParams.toString());
		}
		return screenNameAndParameter;
	}

	
	
	/**
	 * Returns true only if onHookupContinue fired and no cancel followed before the wait ended.
	 */
	private boolean showHookupOrPopupScreen(String applicationTag, List<String> screenNameAndParameter, boolean isPopup){
		// Reset so a result from an earlier screen cannot leak into this one.
		hookupContinue = false;
		hookupExit  = false;
		Hookup hookup = null;
		if(isPopup == true){
			hookup = new KeyStateManagerPopupHookup(impl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0), new StringBuilder(screenNameAndParameter.get(1)));
		}else{
			hookup = new GeneralHookup(impl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0), true);
		}
			
		hookup.addHookupListener(new HookupListener() {
			
			@Override
			public void onHookupContinue(HookupEvent event) {
				hookupContinue = true;
				
			}
			
			@Override
			public void onHookupCancel(HookupEvent event) {
				// Cancel clears continue, sets exit and ends the tool. Abort only sets exit.
				hookupContinue = false;
				hookupExit = true;
				impl.getComplexToolApplication().stopApplication();
			}
			
			@Override
			public void onHookupApplicationAbort(HookupEvent event) {
				hookupExit = true;
				
			}
		});
		
		if(isTest == false){
			hookup.showScreen();
		}
		LOG.info("!!Doing Popup/Hookup screen!!!");
		AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Starting Batt Health Hookup screen!!!");
		// The flags are read only after this wait, so they reflect every event the hookup
		// delivered.
		hookup.waitForThread();
		return hookupContinue;
	}

	public boolean isHookupExit() {
		return hookupExit;
	}
	
}
