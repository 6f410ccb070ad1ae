package com.melbevan.fdt.hmi.tools.common.hookup;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.tools.common.ApplicationUtil;
import com.melbevan.fdt.hmi.tools.common.hookup.arguments.GeneralHookupArguments;
import com.melbevan.fdt.hmi.tools.common.hookup.arguments.HookupScreenArguments;
import com.melbevan.fdt.hmi.tools.common.hookup.arguments.KeyStateManagerPopupHookupArguments;
import com.melbevan.otx.services.ui.command.CloseScreen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class implements Hookup HMI Manager to extend the functionality of OTX Screen
 * management to provide the means for including Hookup HMI Screens in an application.
 * </p>
 * <p>
 * As a singleton, this HookupHmiManager class provides the methods
 * for registering instances implementing the HookupHmiExecutor interface (typically
 * the Application View associated to a Plug-in Application) as well as routing requests
 * to open and close Hookup Screens.
 * </p>
 */
public class HookupHmiManager {
	
	private static final transient Logger LOG = LoggerFactory.getLogger(HookupHmiManager.class);
	
	/**
	 * Created lazily in the synchronized getInstance().
	 */
	private static HookupHmiManager instance = null;
	
	private List<HookupHmiExecutor> hookupHmiExecutors;
	/**
	 * Keyed by screen name + "-" + screen id. Entries are added on open and removed in
	 * closeScreen.
	 */
	private Map<String, HookupScreenContext> screenContextMap;
	private Map<String, HookupHmiExecutor> appTagHookupHmiExecutorsMap;

	private HookupHmiManager() {

		hookupHmiExecutors = new Vector<HookupHmiExecutor>();
		screenContextMap = new HashMap<>();
		appTagHookupHmiExecutorsMap = new HashMap<>();
	}

	public static synchronized HookupHmiManager getInstance() {

		if (instance == null) {
			instance = new HookupHmiManager();
		}
		return instance;
	}
	
	
	public synchronized void addHookupHmiExecutor(HookupHmiExecutor hookupHmiExecutor) {
			
		// Set the application ID at the time of executor add
	    setApplicationId(hookupHmiExecutor);
		hookupHmiExecutors.add(hookupHmiExecutor);
		// The key is built after setApplicationId, so it carries the current GNumber. A second
		// executor with the same key replaces the first in the map, but both stay in the list.
		appTagHookupHmiExecutorsMap.put(getApplicationTag(hookupHmiExecutor), hookupHmiExecutor);
	}
	
	public synchronized void removeHookupHmiExecutor(HookupHmiExecutor hookupHmiExecutor) {
		
		hookupHmiExecutors.remove(hookupHmiExecutor);
		// The key is recomputed from the executor's current ID. It must match the ID used at
		// registration for the map entry to be removed.
		appTagHookupHmiExecutorsMap.remove(getApplicationTag(hookupHmiExecutor));
	}
	
	public synchronized HookupHmiExecutor getHookupHmiExecutor(String applicationTag) {
		
		// First attempt to retrieve with the __APPLICATION_TAG__ passed
		HookupHmiExecutor hookupHmiExecutor = appTagHookupHmiExecutorsMap.get(applicationTag);
		if (hookupHmiExecutor != null) {
			return hookupHmiExecutor;
		}
		
		// Second attempt with the tag prefixed by the GNumber from the baton
		String applicationId = ApplicationUtil.getGNumFromBaton();
		// Example: GNumber "A" and tag "T" give "A-T". This is the same format
		// getApplicationTag(executor) produces at registration.
		String uniqueApplicationTag = applicationId + "-" + applicationTag;

		return appTagHookupHmiExecutorsMap.get(uniqueApplicationTag);
	}
	
	
	
	public void openScreen(Screen screen, Argument... args) {
		
		String screenName = screen.getName();
		HookupScreenArguments hookupScreenArguments = null;
		// Dispatch is by name prefix. Only the General and KeyStateManagerPopup screens get
		// arguments; every other screen is logged and nothing is opened.
		if (screenName.startsWith("GeneralHookupScreen@")) {
			hookupScreenArguments = new GeneralHookupArguments(args);
		} else if(screenName.startsWith("KeyStateManagerPopupHookupScreen@")) {
			hookupScreenArguments = new KeyStateManagerPopupHookupArguments(args);
		} else if(screenName.startsWith("UserResponseHookupScreen@")) {
			LOG.error("*** NOT IMPLEMENTED *** UserResponseHookupScreen \"{}\"", screenName);
		} else if(screenName.startsWith("PreConditionHookupScreen@")) {
			LOG.error("*** NOT IMPLEMENTED *** PreConditionHookupScreen \"{}\"", screenName);
		} else if(screenName.startsWith("InformationHookupScreen@")) {
			LOG.error("*** NOT IMPLEMENTED *** InformationHookupScreen \"{}\"", screenName);
		} else if(screenName.startsWith("TabbedInformationHookupScreen@")) {
			LOG.error("*** NOT IMPLEMENTED *** TabbedInformationHookupScreen \"{}\"", screenName);
		} else {
			LOG.error("Unsupported hookup screen \"{}\"", screenName);
		}
		
		
		if (hookupScreenArguments != null) {
			// Find appropriate Hookup HMI Executor by applicationId retrieved from the Argument
			String applicationTag = hookupScreenArguments.getApplicationTag(); 

			if (applicationTag != null) {				
				hookupHmiExecutorCheck(screen, screenName, hookupScreenArguments, applicationTag, args);
				
			} else {
				String msg = "Missing __APPLICATION_TAG__ argument in hookup screen \"" + screenName + "\"";
				LOG.error(msg);
			}
		}
		
	}

	/**
	 * Registers the screen context and opens the screen on the executor registered for the tag.
	 */
	private void hookupHmiExecutorCheck(Screen screen, String screenName,
			HookupScreenArguments hookupScreenArguments, String applicationTag, Argument... args) {
		
		HookupHmiExecutor hookupHmiExecutor = getHookupHmiExecutor(applicationTag);

		if (hookupHmiExecutor != null) {
			String msg = "Found HookupHmiExecutor with tag \"" + applicationTag
					+ "\" for hookup screen \"" + screenName + "\"";
			LOG.debug(msg);

			Map<String, GuardedValue<?>> variablesMap = new HashMap<String, GuardedValue<?>>();

			// Keyed by category, so a later argument with the same category overwrites an earlier
			// one. notifyHookupAction later looks up "USER_ACTION" here.
			for (Argument argument : args) {
				LOG.debug(argument.getCategory() + ": " + argument.getValue().getValue());
				variablesMap.put(argument.getCategory(), argument.getValue());
			}

			// Setting the variable map for events
			HookupScreenContext screenContext = new HookupScreenContext(screen,
					variablesMap, hookupHmiExecutor);
			// Must match the key built in closeScreen. Opening the same name and id twice replaces
			// the earlier context.
			String uniqueScreenName = screen.getName() + "-" + screen.getId().toString();

			screenContextMap.put(uniqueScreenName, screenContext);
			displayScreenMapStatus();

			hookupHmiExecutor.openHookupScreen(screen, hookupScreenArguments);
		} else {
			String msg = "No HookupHmiExecutor registered with tag \""
					+ applicationTag + "\" for hookup screen \"" + screenName
					+ "\" ";
			LOG.error(msg);
		}
	}
	

	public void closeScreen(Screen screen) {

		String uniqueScreenName = screen.getName() + "-" + screen.getId().toString();
		HookupScreenContext screenContext = screenContextMap.get(uniqueScreenName);
		if (screenContext != null) {
			HookupHmiExecutor hookupHmiExecutor = screenContext.getHookupHmiExecutor();
			// The entry is removed only after the executor's close returns. If that call throws,
			// the entry stays in the map.
			hookupHmiExecutor.closeHookupScreen(screen);
			screenContextMap.remove(uniqueScreenName);
			displayScreenMapStatus();
			
		} else {
			LOG.error("Could not find hookup screen \"{}\" in map of opened screens!", uniqueScreenName);
		}
	}
	

	public void notifyHookupAction(String screenName, String actionId) {
		
		// Expects the unique "name-id" key; a plain screen name will not match.
		HookupScreenContext screenContext = screenContextMap.get(screenName);
		if (screenContext != null) {
			final Screen screen = screenContext.getScreen();
			String variableName = "USER_ACTION";
			LOG.debug("Updating Variable: {}/{}/{}", screenName, variableName, actionId);
			GuardedValue<?> variable = screenContext.getVariable(variableName);
			
			if (variable != null) {
				variable.setValue(actionId);
				LOG.debug("Variable \"{}\" updated.", variableName);
				
			} else {
				LOG.error("Screen variable \"{}\" not found!", variableName);
			}
			
			// Send close screen action message
			 DisplayUtils.asyncExec(new Runnable() {
	                @Override
	                public void run() {
	                    // Runs later on the display thread. This method does not remove the
	                    // context from the map.
	                    sendCloseScreen(screen);
	                }
	            });
		} else {
			LOG.error("Could not find hookup screen \"{}\" in map of opened screens!", screenName);
		}

	}
	
	/**
	 * Sending Close screen as an action message
	 * @param targetScreen
	 */
	public void sendCloseScreen(Screen targetScreen) {
		// Failures are logged and not rethrown, so the async runnable never propagates them.
		try {
			LOG.debug("Sending CloseScreen on screen \"{}\"", targetScreen.getName());
			CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
		} catch (Exception e) {
			LOG.error("Could not invoke CloseScreen command.", e);
		}
	}
	
	
	public void displayScreenMapStatus() {
		
		// The message reflects only whether the map is empty, not which operation ran last.
		if(screenContextMap.isEmpty()) {
			 LOG.debug("Screen removed from map");
		} else {
			LOG.debug("Screen added to the map");
		}
		
	}
	
	/**
	 * Builds the registration tag of an executor from its application ID and tag.
	 * 
	 * @param hookupHmiExecutor
	 * @return
	 */
	public String getApplicationTag(HookupHmiExecutor hookupHmiExecutor) {
		
		// Example: ID "A" and tag "T" give "A-T". Must stay in step with the fallback key built in
		// getHookupHmiExecutor.
		return hookupHmiExecutor.getApplicationId() + "-" + hookupHmiExecutor.getApplicationTag();
	}
	
	// Assigns the global application Id to the executor.
	
	public void setApplicationId(HookupHmiExecutor hookupHmiExecutor) {
		
		String applicationId = ApplicationUtil.getGNumFromBaton(); 
		hookupHmiExecutor.setApplicationId(applicationId);
	}
}
