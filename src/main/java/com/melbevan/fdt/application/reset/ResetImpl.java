/*
 * Runs a reset tool from start to finish. It registers for tool-change notices, shows an
 * instruction screen and then a select screen, and builds the list of available resets from the
 * parameters of modules at node addresses 2016 to 2024. When resets are executed, it takes the
 * application baton and runs the chosen resets on a background thread through a
 * ResetFunctionController. It then writes the results to the author log and either shows a results
 * screen or stops the tool. setSelectedResetFunctions must run before executeResetFunctions, and
 * stopApp undoes the listener and receiver registrations and releases the screens, the controller
 * and the worker thread.
 */
package com.melbevan.fdt.application.reset;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.NegErrorCode;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.reset.progressbar.ResetProgressScreen;
import com.melbevan.fdt.application.reset.results.ResetResults;
import com.melbevan.fdt.application.reset.select.ResetSelect;
import com.melbevan.fdt.hmi.complextools.reset.ResetApplicationView;
import com.melbevan.fdt.hmi.complextools.reset.ResetItem;
import com.melbevan.fdt.hmi.complextools.reset.ResetShowInfoHookupCommandReceiver;
import com.melbevan.fdt.hmi.complextools.reset.ResetTestResult;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This is entry point for Reset Complex Tool
 * 
 * 
 */

public class ResetImpl extends CommsServicesReadPCM implements ToolChangeListener
{

   /**
    * Second hookup helper, kept apart from hookupHelper and created lazily by getHookupPopupHelper
    * under the "ResetInfoHookupPopup" identifier.
    */
   private HookupPopupHelper hookupPopupHelper;
    /**
    * Hookup screen for complex tool.
    */
   private HookupPopupHelper hookupHelper;
   
   /**
    * Used both as the identifier of hookupHelper and as the third argument of
    * showHookupOrPopupScreen, so these two uses must stay in step.
    */
   private static final String RESET_INSTRUCTIONS = "ResetInstruction";
   private static final String HOOKUP_MML_REF = "PowBalIntro";
   
   /**
    * Reset menu items. 
    */
   private ResetSelect resetSelect;

  
   /**
    * Created on the first results display and reused for later runs.
    */
   private ResetResults resetResults;
   
   /**
    * Created on the first progress display and reused; each display first receives the current
    * results map.
    */
   private ResetProgressScreen resetProgress;
   
   /**
    * Thread to execute resets and communicate with application view.
    */
   private Thread thread;

   /**
    * Controller to execute resets and communicate with application view.
    */
   private ResetFunctionController resetController;
   
   /**
    * Starts empty so that the worker thread's empty check returns cleanly if no selection was ever
    * set; the setter replaces this reference rather than filling it.
    */
   private List<ResetItem> selectedResetFunctions = new ArrayList<ResetItem>();
   
   /**
    * Shared between executeResetFunctions and checkDeviceConnection, which both reassign it; each
    * path that sets the lock-free status to false later sets it back to true.
    */
   private ToolApplicationBatonListener applicationBatonListener = null;
   
   /**
    * Null means no busy screen is showing; showBusyScreen creates one when it is null, and
    * closeBusyScreen nulls it again.
    */
   private BusyScreen busyScreen;

   
   private static final Logger LOG = LoggerFactory.getLogger(ResetImpl.class);
   
   /**
    * Written only by checkDeviceConnection; checkDeviceandCableConnection declares a local with
    * the same name, which hides this field there.
    */
   private boolean isDeviceConnected = false;
    
   /**
    * Created on the first getKsmService call and reused afterwards.
    */
   private KeyStateManager keyStateManager;
   
   /**
    * Set to true only when executing resets fails with a VehicleCommsException; nothing in this
    * class clears it again, so it affects every later results decision.
    */
   private boolean bStopApplication = false;
   
   /**
    * This class only stores the power-down times through the setters and reads them back through
    * the getters; it does not compute them.
    */
   private long modulePowerDownStartTime;
	private long modulePowerDownEndTime;

   /**
    * This is starting point for the reset Application
    */
   public void startResetApp()
   {
	   // Registered before any screen appears so that tool-change notices are handled while the
	   // screens are up; stopApp removes the listener again.
	   registerToolChangeListener();
	   
	   // display instruction screen
	   if(displayInstructionScreen()){
		   //display select screen
		   displayResetSelectScreen();    					
	   }
   }
   
   public long getModulePowerDownStartTime() {
		return modulePowerDownStartTime;
	}

	public void setModulePowerDownStartTime(long modulePowerDownStartTime) {
		this.modulePowerDownStartTime = modulePowerDownStartTime;
	}

	public long getModulePowerDownEndTime() {
		return modulePowerDownEndTime;
	}

	public void setModulePowerDownEndTime(long modulePowerDownEndTime) {
		this.modulePowerDownEndTime = modulePowerDownEndTime;
	}
	
   
   /**
    * This method is used to display the instruction screen
    */
   private boolean displayInstructionScreen(){
	   // Gets back either an empty list or a screen name followed by one upper-cased parameter
	   // string.
	   List<String> screen = getScreenNameAndParameters(HOOKUP_MML_REF);
       if(!screen.isEmpty()){
       // The Continue button is hidden before the screen is shown, and the helper's boolean result
       // decides whether the select screen follows.
       getHookupHelper().setHideContinue (true);
       return getHookupHelper().showHookupOrPopupScreen(screen, false, RESET_INSTRUCTIONS);
       }else{
    	   // When no screen is configured, this counts as confirmed and the select screen is shown
    	   // next.
    	   return true;
       }     	
           
   }
  
   /**
    * This method is used to display the reset select screen
    */
   private void displayResetSelectScreen()
   {
	   
	// checkDeviceConnection first needs the baton and then a connected or fake device; if either
	// is missing, no select screen is shown.
	if(checkDeviceConnection()){
		// The select screen is built and shown only once; later calls reuse it and go straight to
		// waitForThread.
		if(resetSelect == null)
		{
	        resetSelect = new ResetSelect(this);
	        resetSelect.showScreen();
		}
	    
		resetSelect.waitForThread();
	}
      
   }

   /**
    * This method will return flag status once checking device and cable connection
    * 
    */
   
protected boolean checkDeviceandCableConnection() {
	   
	   
	      // Voltage below 8 counts as a failure, except for -1, which is excluded from the check.
	      // Example with the device connected: 7 gives false and runs the cable check, while 12 or
	      // -1 gives true.
	      int vol = getComplexToolApplication().getBatteryVoltage();
	      boolean isDeviceConnected = true;
	      // If the device check fails here, checkDeviceConnection is tried as a fallback, which
	      // may show a popup; if that also fails, the whole application is stopped.
	      if(Common.checkVciDeviceConnection()){
	    	  if(vol < 8 && vol != -1){
					
					LOG.info("Voltage is : " + vol);
					isDeviceConnected =  false;
					checkVehicleCableConnection();
			} else {
					isDeviceConnected = true;
				}			
	      } else if(checkDeviceConnection()){
	    	  isDeviceConnected = true;	    	  
	      }else{
	    	  isDeviceConnected = false;
	    	  getComplexToolApplication().stopAll();
	      }
	      return isDeviceConnected;
}
 
  private List<String> getScreenNameAndParameters(String hookupMmlRef) {

	  // The result holds at most two entries: a screen name, and the joined parameter string that
	  // is always appended.
	  ArrayList<String> screenNameAndParameter = new ArrayList<String>();
	  
	  // A fixed literal, so the empty check below always passes.
	  String parameterValue = "G2127493";
      
      if (!parameterValue.isEmpty()) {            
          // Splits on "~" and trims the spaces around it. Example: "Scr ~ a ~ b" becomes
          // ["Scr","a","b"], which gives the screen "Scr" and the parameter string "A~B~".
          String delimiter = "\\s*~\\s*";
          List<String> screenList = Arrays.asList(parameterValue.split(delimiter));
          String screen= screenList.get(0);   
          // A screen that is empty or contains "NULL" is left out, but the parameter string is
          // still added, so the list then has a single entry.
          if (!screen.isEmpty() && !screen.contains("NULL")) {
               screenNameAndParameter.add(screen);
          }
          StringBuilder screenParams=new StringBuilder();
          for(int index = 1;index < screenList.size() ; index ++){       
        	  // Each parameter is upper-cased with Locale.US and ends with "~", so a value with no
        	  // tilde produces an empty parameter string.
        	  screenParams.append(screenList.get(index).toUpperCase(Locale.US)+ "~");
          }
          screenNameAndParameter.add(screenParams.toString());
      }
      return screenNameAndParameter;
	}
  
  /**
   * Creates and returns Hookup Helper
   * 
   * @return The hookup helper
   */
  private HookupPopupHelper getHookupHelper()
  {
      // Created lazily and reused until stopApp drops it, after which the next call builds a new
      // helper.
      if (hookupHelper == null)
      {
          hookupHelper = new HookupPopupHelper(this, RESET_INSTRUCTIONS);
      }

      return hookupHelper;
  }

  public HookupPopupHelper getHookupPopupHelper() {
      // Created on first use and never cleared in this class.
      if (hookupPopupHelper == null) {
          hookupPopupHelper = new HookupPopupHelper(this, "ResetInfoHookupPopup");
      }
      return hookupPopupHelper;
  }

  
  /**
   * register Command receiver for displaying info screen.
   */
  public void registerHookupPopupCommandReceiver() {
      // A new receiver is created on each call and registered under the
      // ResetShowInfoHookupCommandReceiver class key; stopApp deregisters by that same key.
      ResetImplHookupPopupCommandReciever resetInfoCommandReceiver = new ResetImplHookupPopupCommandReciever(this); 
      CommandUtil.registerReceiver(ResetShowInfoHookupCommandReceiver.class, resetInfoCommandReceiver);
  }
  /**
   * deregister Command receiver for displaying info screen.
   */
  private void deregisterHookupPopupCommandReceiver() {
      CommandUtil.deregisterReceiver(ResetShowInfoHookupCommandReceiver.class);
  }

  
  
   /**
    * method to read MML data for all modules and DCUs 
    * 
    * @return resetParamList List of resets present in MML file
    * */
   public List<ResetItem> readAvailableResetsOptionsFromMML()
   {			  
       // Items are added in module order. For each module, the first-learn item comes first, then
       // the additional item, then the sub-function list.
       List<ResetItem> resetParamList = new ArrayList<ResetItem>();		    
       
       String parameterValue = null;
       
        // get all configured resets from MML.	            	
    	for (Module module : getRequiredModules()) {
    		
    		// The module at 2022 gets its resets only from parameters of the module at 2016, and
    		// only when that module exists and its reset_DCU_support equals "Yes" in any case.
    		// Otherwise 2022 contributes nothing.
    		if(module.getNodeAddress()==2022){
    			Module modulePCM=getPcmModule();	            			

    			if(modulePCM != null && modulePCM.getNodeAddress()==2016){
    				String resetMmlRef="reset_DCU_support";
    				parameterValue=CommonParamUtils.getModuleParameter(modulePCM, resetMmlRef);
    				LOG.info("parameter value recived: "+parameterValue);
    				if(parameterValue.equalsIgnoreCase("Yes")){
    					//DCU reset functions are handled separately
    					getResetDCUListFromMML(modulePCM, module, resetParamList);
    				} 
    			}
    		} else{
    			// Every other required address, 2016 included, uses the general parameter reading.
    			getResetListFromMML(module, resetParamList);
    		}	    			 
	    }      
      return resetParamList;
   }
   
   
    /**
     * This method fetch PCM module data.
     * @return pcmModule
     */
   private Module getPcmModule(){
	   
	   // Scans a freshly filtered module list and returns the first module at 2016, or null when
	   // there is none.
	   Module pcmModule=null;
	   
	   for(Module module:getRequiredModules()){
			if(module.getNodeAddress()==2016){
				pcmModule=module;
				break;
			}
		}
	 
	   return pcmModule;
	   
   }
   
   /**
    * @return Returns the LIST of Modules instances for the in focus vehicle model year
    */
   public ListWrapper<Module> getRequiredModules()
   {
       // Keeps modules whose node address lies from 2016 to 2024 inclusive, in their original
       // order; for example, 2015 and 2025 are dropped.
       ListVariable<Module> allModulesList = getModulesAndSystems().getAllModules();
       ListWrapper<Module> modules = allModulesList.getValue();
       ListWrapper<Module> requiredModules = new ListWrapper<Module>();
       
 	   for(Module module:modules){
 		   int address = module.getNodeAddress();
 		   if(address >= 2016 && address <= 2024)
 		   {
          		requiredModules.add(module);
 		    }
 	   }
 	   return requiredModules;
   }
   
  
   
   
   /**
    * method to read MML data for all modules. 
    * 
    * @param module instance is read for mml data
    * @param resetList Contains the list of Reset items 
    * 
    * */
   	private void  getResetListFromMML(Module module , List<ResetItem> resetList)
   	{
   		
   		// get reset first learn list
   		ResetItem firstLearnData = getResetFirstLearn(module);
   		
   		// get reset additionalList
   		ResetItem resetAdditionalList = getResetList(module);
   		
		// Null items mean the matching parameter was empty, and they are skipped.
		if(firstLearnData != null)
		{	    			
			resetList.add(firstLearnData);	
		}
		
		if(resetAdditionalList != null)
		{					
			resetList.add(resetAdditionalList);			
		}
		
		    // The precondition lists are split on commas with spaces trimmed; an empty parameter
		    // gives a list holding only "".
		    String temperaturePrecon = CommonParamUtils.getModuleParameter(module, "Reset_Precon_Temp70C");
		    LOG.info("PRECONS: "+temperaturePrecon);
		    List<String> tempPrecon = Arrays.asList(temperaturePrecon.split("\\s*,\\s*"));
		    
		    String fuelPreCon = CommonParamUtils.getModuleParameter(module, "Reset_Precon_Fuel");
		    LOG.info("FUEL-PRECONS: "+fuelPreCon);
		    List<String> lstFuelPrecon = Arrays.asList(fuelPreCon.split("\\s*,\\s*"));
		    
	        String parameterValue = CommonParamUtils.getModuleParameter(module, "Reset_SubFn_List");
	        if (!parameterValue.isEmpty())
	        {
	            // Each token is read as hex for the reset number, while the translation key uses
	            // the raw token. Example: "1A" gives the key reset.func.1A and the number 26.
	            List<String> resetParamList = Arrays.asList(parameterValue.split("\\s*,\\s*"));
	            for (int i = 0; i < resetParamList.size(); i++)
	            {
	                try
	                {
	                    String resetDesc = "reset.func." + resetParamList.get(i);
	                    String translatedName = Translator.getMessage(resetDesc);
	                    int resetNumber = Integer.parseInt(resetParamList.get(i), 16);
	                    ResetItem resetItem;
	                    // Membership is an exact string match against the raw token, so "1a" does
	                    // not match "1A". A token found in both lists gets the temperature
	                    // precondition.
	                    if(tempPrecon.contains(resetParamList.get(i)) || lstFuelPrecon.contains(resetParamList.get(i))) {
	                    	resetItem = new ResetItem(translatedName, resetNumber, module.getNodeAddress(), 
	                    			((tempPrecon.contains(resetParamList.get(i)))?Translator.getMessage("reset.precon.temp70c"):Translator.getMessage("reset.precon.fuel")));
	                    }else{
	                    	// Number 0x29 (41) gets the crank precondition only when it is in
	                    	// neither precondition list.
	                    	if(resetNumber == 0x29){
		                    	resetItem = new ResetItem(translatedName, resetNumber, module.getNodeAddress(), Translator.getMessage("reset.precon.crank"));
	                    	}else{
		                    	resetItem = new ResetItem(translatedName, resetNumber, module.getNodeAddress());	                    		
	                    	}
	                    }
	                    resetList.add(resetItem);
	                }
	                catch (NumberFormatException e)
	                {
	                    // A token that is not valid hex is logged with its index and skipped, and
	                    // the remaining tokens are still read.
	                    LOG.error("Invalid MML data for reset functions, i: "+i, e);
	                }
	                
	            }            
	            
	        }          
   
   }
   	
   	
   	/**
	 * This method is used to fetch MML data for reset first learn
	 * 
	 * @param module instance is read for mml data
	 * */
   
   private ResetItem getResetFirstLearn(Module module){
	   
	   ResetItem resetItem = null;
	   // The whole value is parsed as one hex number and is not split. A malformed value throws
	   // NumberFormatException, which is not caught here and leaves
	   // readAvailableResetsOptionsFromMML.
	   String parameterValue = CommonParamUtils.getModuleParameter(module, "Reset_FirstLearn_List");
       
       
       // An empty parameter returns null, and the caller then adds nothing.
       if (!parameterValue.isEmpty())
       {            
    	   String resetDesc = "reset.firstlearn.func." + parameterValue;
           String translatedName = Translator.getMessage(resetDesc);
           int resetNumber = Integer.parseInt(parameterValue, 16);
           resetItem = new ResetItem(translatedName, resetNumber, module.getNodeAddress());	
           
       }

	   return resetItem;
   }  
	
	/**
	 * This method is used to fetch MML data for additional reset
	 * @param module instance is read for mml data
	 * */

   private  ResetItem getResetList(Module module){
	   
	   ResetItem resetItem = null;
	   // Read and parsed the same way as the first-learn value, as a single hex number with no
	   // catch.
	   String parameterValueForAdditionalList = CommonParamUtils.getModuleParameter(module, "Reset_Additional_List");
       
       
       if (!parameterValueForAdditionalList.isEmpty())
       {            
           String resetDesc = "reset.func." + parameterValueForAdditionalList;
           String translatedName = Translator.getMessage(resetDesc);
           int resetNumber = Integer.parseInt(parameterValueForAdditionalList, 16);
           resetItem = new ResetItem(translatedName, resetNumber, module.getNodeAddress());	
       }
     
       return resetItem;   
	   
   }
      
    /**
	 * This method is used to fetch DCU modules MML data
	 * @param module instance is read for mml data
	 * */
     
   private void getResetDCUListFromMML(Module pcmModule,Module module, List<ResetItem> resetList)
   	{
   		
   		 String resetMmlRef="Reset_SubFn_List_DCU";
   		
	        // The list comes from the module at 2016, but each item carries the node address of
	        // the module passed as the second argument. No precondition labels are attached on
	        // this path.
	        String parameterValue = CommonParamUtils.getModuleParameter(pcmModule, resetMmlRef);
	        if (!parameterValue.isEmpty())
	        {
	            List<String> resetParamList = Arrays.asList(parameterValue.split("\\s*,\\s*"));
	            LOG.info("***************DCU modules parameter********************************");
	            for (int i = 0; i < resetParamList.size(); i++)
	            {
	                try
	                {
	                	
	                    String resetDesc = "reset.func." + resetParamList.get(i);
	                    String translatedName = Translator.getMessage(resetDesc);
	                    int resetNumber = Integer.parseInt(resetParamList.get(i), 16);
	                    ResetItem resetItem = new ResetItem(translatedName, resetNumber, module.getNodeAddress());
	                    resetList.add(resetItem);
	                }
	                catch (NumberFormatException e)
	                {
	                    // An invalid token is logged and skipped without its index.
	                    LOG.error("Invalid MML data for reset functions", e);
	                }
	                
	            }            
	            
	        }          
   
   }

   
   /**
    * first check for baton acquistion then start thread to execute selected reset tests
    */
   public void executeResetFunctions()
   {  
	   
	   // If the baton is not acquired, the lock-free status is set and the method returns without
	   // starting the worker.
	   applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
       if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
   		 applicationBatonListener.setLockFreeStatus(true);
   		 return;
       }
       applicationBatonListener.setLockFreeStatus(false); 
       // A new controller is made for each execution, so isStillInDiagSession below reflects only
       // this run.
       resetController = new ResetFunctionController(this);
	   thread = new Thread(new Runnable()
       {
           @Override
           public void run()
           {
           	// Runs on the worker thread, not on the caller's thread.
           	AuthorLogUtil.createAuthorLogInfo(getApplication(), "Start executing selected reset functions : "+selectedResetFunctions.size());
            // An empty selection returns before any busy screen is shown.
            if(selectedResetFunctions.isEmpty())
            {
            	LOG.warn("selectedResetFunctions list object came back as empty");
            	applicationBatonListener.setLockFreeStatus(true);
            	return;
            }
            // Passed into executeReset so that the exception handler can switch off the results
            // screen for the code that follows.
            AtomicBoolean bDisplayResultScreen = new AtomicBoolean(true);
  
                    
           	// Blocks until every selected reset has run or a comms exception ends the run; the map
           	// is empty if the failure comes before any results.
           	HashMap<ResetItem, ResetTestResult> resetFunResults = executeReset(bDisplayResultScreen);
            
            LOG.info("ExitApp :"+ ResetApplicationView.getSingleton().isExitApp());
            // Show results once the diagnostic session has ended and the user has not exited; otherwise stop the tool
            if (!resetController.isStillInDiagSession()
					&& !ResetApplicationView.getSingleton().isExitApp()) {
           		// Results are shown if the flag is still true or no stop was requested. After a
           		// comms failure, both have been flipped, so the results screen is skipped.
           		if(bDisplayResultScreen.get() || !bStopApplication){
           			//close progress popup screen
           			ResetApplicationView.getSingleton().closePopUp();
           			applicationBatonListener.setLockFreeStatus(true);
           			// The connection is checked again before the results are shown, and that check
           			// may show its own popups.
           			if(checkDeviceandCableConnection())
           				displayResultScreen(resetFunResults);
           		}
            }
            else
            {  
            	// Runs when the diagnostic session is still open or the user chose to exit.
            	exitTool();
            }

		}

		private HashMap<ResetItem, ResetTestResult> executeReset(
				AtomicBoolean bDisplayResultScreen) {
			HashMap<ResetItem, ResetTestResult> resetFunResults = new HashMap<ResetItem, ResetTestResult>();
			try
            {
           	  LOG.info("Showing busy screen");
           	  AuthorLogUtil.createAuthorLogInfo(getApplication(), "Showing busy screen");
           	  // The counter starts as "0/" plus the selection size, for example "0/3", and is
           	  // appended to the translated message.
           	  showBusyScreen("reset.title", "application.please.wait","0/"+ selectedResetFunctions.size());
           	  	// A fake connection produces generated results instead of talking to the vehicle.
           	  	if(Common.checkFakeConnection())
               	{
           	  		resetFunResults=resetController.generateFakeData(selectedResetFunctions);
               	}
               	else
               	{
               		resetFunResults = resetController.executeResets(selectedResetFunctions);	
               	}
           	  // The results are logged only if the connection still holds; logging also adds NRC
           	  // text to the items' error messages.
           	  if(checkDeviceandCableConnection()){
           		logResetResults(resetFunResults);
					
           	  }
			} catch (VehicleCommsException e) {
					// Clearing this flag and setting bStopApplication stops the result screen
					// from showing after a communication failure.
					bDisplayResultScreen.set(false);
					// closeBusyScreen runs again in the finally block; that second call does
					// nothing because the field is already null.
					bStopApplication = true;
					closeBusyScreen();
					handleVehicleCommsException(e);

			} finally {
				LOG.info("Closing busy screen");
				AuthorLogUtil.createAuthorLogInfo(getApplication(),
						"Closing busy screen");
				// Runs on both success and failure, so the lock-free status is always restored
				// once the run ends.
				applicationBatonListener.setLockFreeStatus(true);
				closeBusyScreen();
			}
			return resetFunResults;
		}

		private void handleVehicleCommsException(VehicleCommsException e) {
			// A cause whose message contains the device-connection text, or a J2534Exception
			// cause, is treated as a disconnect and sent to checkDeviceConnection for its popup.
			if(e.getCause().getMessage().contains("Unable to obtain device connection") 
    			     || e.getCause() instanceof J2534Exception) {
    				  LOG.error("Device Disconnect Exception raised :: ", e);
    	     			// Display Device not Connected Popup
    				  checkDeviceConnection();
    			  }
    			 else
    			 {
					// Any other failure shows a generic error popup and then goes back to the
					// instruction screen.
					LOG.error("Security Request Failed ", e);
					String[] messages = { Translator.getMessage("fdrs.general.error") };
					SimplePopupRunnable.showPopup(Translator.getMessage("app.error"),
							messages, "fdt.ok", true);
					displayInstructionScreen();
    			 }
		}
       });

	   // The name makes this worker easy to recognise in thread dumps and logs.
	   thread.setName("Reset function");
       thread.start();   
   }   
   

   /**
    * Closes the busy screen first, then stops all. If stopAll throws, the error is logged and the
    * application is exited instead; closeDeviceConnection runs in both cases.
    */
   public void exitTool(){
	    closeBusyScreen();
		try{
	    	getComplexToolApplication().stopAll();
		}
		catch (Exception ex) {
	           LOG.error("exception", ex);
	           getComplexToolApplication().exitApplication();
		}
	    //call closeDeviceConnection() to exit the tool.
	    getComplexToolApplication().closeDeviceConnection();
	}
   /**
    * Shows result screen after completing reset function 
    *
    * @param resetFunResults results after executing the reset function
    */
   
   private void displayResultScreen(HashMap<ResetItem, ResetTestResult> resetFunResults)
   {
	   // Built once and reused, so later runs update the same results screen.
	   if (resetResults == null)
       {
           resetResults = new ResetResults(this);
       }
	   resetResults.showScreen(resetFunResults);       
   }
   
   public void displayProgressScreen(HashMap<ResetItem, ResetTestResult> resetFunResults)
   {
	   if (resetProgress == null)
       {
    	   resetProgress = new ResetProgressScreen(this);
       }
	   // The results are set before showScreen so that the screen shows the current map.
	   resetProgress.setResetFunResults(resetFunResults);
	   resetProgress.showScreen();       
   }
   
   
   /*Collecting the reset function data and loggin in authourlog*/
	private void logResetResults(HashMap<ResetItem, ResetTestResult> resetFunResults) throws VehicleCommsException {

		// The header and column titles are written first; each entry then adds one row.
		StringBuilder results = new StringBuilder("\n\n RESET FUNCTION RESULTS:- \n**************************************");
		results.append(String.format(
				"%n %-80s \t KOEO \t\t KOER %n ----------------------------------------------------------------------------------------------------",
				"Reset Function Name"));

		StringBuilder failedResetId = new StringBuilder();
		boolean hasFailureResets = false;
		// HashMap iteration order is not defined, so the order of rows and of failed ids is not
		// defined either.
		for (Map.Entry<ResetItem, ResetTestResult> result : resetFunResults.entrySet()) {
			
			// The name is padded to 80 characters. The KOEO column is computed before the KOER
			// column, which fixes the order of the error-message text.
			results.append(String.format("%n %-80s \t %s \t %s ", result.getKey().getName(),
					resultValuesKOEO(result), resultValuesKOER(result)));
			// A reset counts as failed only if a mode was run and did not pass; "N/A" modes never
			// count.
			boolean isFailedKOEO = (result.getValue().isKOEO() && !result.getValue().isPassKOEO());
			boolean isFailedKOER = (result.getValue().isKOER() && !result.getValue().isPassKOER());
			if (isFailedKOEO || isFailedKOER) {
				if (hasFailureResets) {
					failedResetId.append("; ");
				}
				// Written in decimal and in hex. Example: 41 gives "41 / 0x29", and two failures
				// give "{41 / 0x29; 26 / 0x1A}".
				failedResetId.append(String.format("%d / 0x%02X", result.getKey().getResetNumber(),
						result.getKey().getResetNumber()));
				hasFailureResets = true;
			}
		}

		results.append("\n\n");
		AuthorLogUtil.createAuthorLogInfo(getApplication(), results.toString());
		if (hasFailureResets) {
			String failureLog = "Resets that failed: {" + failedResetId + "}";
			AuthorLogUtil.createAuthorLogInfo(getApplication(), failureLog);
		}
	}

   private String resultValuesKOEO(Map.Entry<ResetItem, ResetTestResult> result)
			throws VehicleCommsException {

		String response = null;
		if (result.getValue().isKOEO()) {
			if (!result.getValue().isPassKOEO()) {
				// Besides the cell text, this appends to the item's error message. A null message
				// becomes "KOEO:m,", and a later KOER failure makes it "KOEO:m,KOER:m2".
				response = "NRC" + Integer.toString(result.getValue().getResetfailureresponseKOEO());
				String errorMessage = NegErrorCode.getNRCMessage(result.getValue().getResetfailureresponseKOEO());
				result.getKey()
						.setErrorMessage(result.getKey().getErrorMessage() != null ? result.getKey().getErrorMessage()
								+ "KOEO:" + errorMessage : "KOEO:" + errorMessage + ",");
			} else {
				response = "Passed";
			}
		} else {
			// "N/A" means this mode was not part of the result, and the error message is left
			// alone.
			response = "N/A";
		}
		return response;
	}
   
   private String resultValuesKOER(Map.Entry<ResetItem, ResetTestResult> result)
			throws VehicleCommsException {

		String response = null;
		if (result.getValue().isKOER()) {
			if (!result.getValue().isPassKOER()) {
				// Same rule as KOEO. If the message is still null here, it becomes "KOER:m," with
				// a trailing comma.
				response = "NRC" + Integer.toString(result.getValue().getResetfailureresponseKOER());
				String errorMessage = NegErrorCode.getNRCMessage(result.getValue().getResetfailureresponseKOER());
				result.getKey()
						.setErrorMessage(result.getKey().getErrorMessage() != null ? result.getKey().getErrorMessage()
								+ "KOER:" + errorMessage : "KOER:" + errorMessage + ",");
			} else {
				response = "Passed";
			}
		} else {
			response = "N/A";
		}

		return response;
	}
   
   
   
   /**
    * Set the selected reset functions to the local member variable
    *
    * @param selectedResetFunctions Set of reset functions to be used.
    */
   public void setSelectedResetFunctions(List<ResetItem> selectedResetFunctions)
   {
       // Keeps the caller's list itself, so later changes the caller makes to it are seen by the
       // worker.
       this.selectedResetFunctions = selectedResetFunctions;
   }
   
   

 /**
  * Listener and receiver are removed first. With a fake connection, the method returns right
  * after, skipping comms cleanup, the select-screen stop and the thread interrupt.
  */
 public void stopApp()
   {
        // Deregister change TOOL listener
       deregisterToolChangeListener();

    
       // Deregister Receiver for hookup popup
       deregisterHookupPopupCommandReceiver();
       
      if(Common.checkFakeConnection()){
          return;
      }
       // Clean up communications
       if (resetController != null)
       {
    	   // A controller exists only after an execution or a release notice has created one.
    	   resetController.cleanUpComms();
       }
       
       /**
        * Dispose off any hookup helper.
        */
       if (hookupHelper != null){
           // Dropping the helper makes the next getHookupHelper call create a new one.
           hookupHelper=null;
       }
       if (resetSelect != null)
       {
    	   // The select screen is stopped and dropped, so a later select display builds a fresh
    	   // one.
    	   resetSelect.stopApp();
    	   resetSelect=null;
       }       
       stoprunningThread();
	   
   }
 
private void stoprunningThread() {
	 /**
	  * Dispose off any running reset
	  */
	 if (thread != null && thread.isAlive())
	     {        
	    	// The interrupt only requests a stop; the reference is then dropped whether or not the
	    	// run ends.
	    	thread.interrupt();
	    	thread = null;
	     }
	
}

   
   
   /**
    * The first call creates and shows the screen, and later calls update it. Only the first
    * counter value is used, appended after two spaces, as in "message  2/3".
    */
   public void showBusyScreen(String titleMnemonicId, String messageMnemonicId, String... counter)
   {
       if (busyScreen == null)
       {
           busyScreen = new BusyScreen(getComplexToolApplication());
           if(counter!=null && counter.length > 0 && counter[0]!=null && !"".equalsIgnoreCase(counter[0]))
           {
        	   busyScreen.showBusyScreen(Translator.getMessage(titleMnemonicId),Translator.getMessage(messageMnemonicId)+"  "+counter[0]);
           }
           else
           {
        	   busyScreen.showBusyScreen(Translator.getMessage(titleMnemonicId), Translator.getMessage(messageMnemonicId));
           }
       }
       else
       {
    	   if(counter!=null && counter.length > 0 && counter[0]!=null && !"".equalsIgnoreCase(counter[0]))
           {
           busyScreen.updateBusyScreen(Translator.getMessage(titleMnemonicId),Translator.getMessage(messageMnemonicId)+"  "+counter[0]);
           }
           else
           {
           busyScreen.updateBusyScreen(Translator.getMessage(titleMnemonicId), Translator.getMessage(messageMnemonicId));
           }
       }
   }
   
   /**
    * Closes busy screen
    */
   public void closeBusyScreen()
   {
       if (busyScreen != null)
       {
           busyScreen.closeBusyScreen();
           // Nulled so that the next showBusyScreen creates a new screen instead of updating a
           // closed one.
           busyScreen = null;
       }      
   }
   
   /**
    * The baton is acquired on every call. If that fails, the method returns false without changing
    * isDeviceConnected.
    */
   private boolean checkDeviceConnection(){
		applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
	    if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
			applicationBatonListener.setLockFreeStatus(true);
			return false;
	    }
	    applicationBatonListener.setLockFreeStatus(false);
	     // A fake connection counts as connected, so no popup is shown.
	     if(!Common.checkVciDeviceConnection() && !Common.checkFakeConnection())
	     {  
	    	 isDeviceConnected=false;
	    	 // syncExec runs the popup code on the display thread and waits for that code to
	    	 // finish.
	    	 DisplayUtils.syncExec(new Runnable()
	            {
	                @Override
	                public void run()
	                {
	                	String vciDevice = System.getProperty("selected.device.start");
	           			// Retry is offered only when the selected.device.start system property is
	           			// set.
	           			final boolean enableRetryButton = vciDevice !=null;
	           			final DeviceNotConnectedPopUp popup = new DeviceNotConnectedPopUp(enableRetryButton);
	           			popup.setListener(new DeviceNotConnectedPopUp.UserActionListener() {
	           	           	@Override
	           	           public void onResult(DeviceNotConnectedPopUp.Result result) {
	           			   	if(enableRetryButton && result == DeviceNotConnectedPopUp.Result.RETRY) {
	           			   		 popup.dispose();
	           			   		 checkDeviceConnection();
	           			   	}else if(result == DeviceNotConnectedPopUp.Result.CANCEL){
	           			   		popup.dispose();      	
	           			   	}
	           			   	else if(result == DeviceNotConnectedPopUp.Result.OPEN_DEVICE_EXPLORER) {
	           			   		// Opening the device explorer also closes any busy screen before
	           			   		// the popup goes away.
	           			   		closeBusyScreen();
	           			   		popup.dispose();
	           			   	}
	           	               }
	           	           });
	           			  popup.doModal();
	                }
	            });
	       }
	     else{
	    	  isDeviceConnected=true;
		  }
	     // The lock-free status is restored on both the connected and the popup paths before
	     // returning.
	     applicationBatonListener.setLockFreeStatus(true);
	     // This returns the field. The popup path clears it, and a successful retry sets it again.
	     return isDeviceConnected;
	   }
/**
 * Created on first request and shared by later callers.
 */
public KeyStateManager getKsmService() {
    if(keyStateManager == null){
    	keyStateManager = new KeyStateManager(this);
    }
    return keyStateManager;
}
/**
 * register application's listener for Tool change
 */
private void registerToolChangeListener()
{
    try
    {
        // A null invoker means no registration happens and no error is logged; invoker errors are
        // logged and not rethrown.
        CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
        
        if (cmdInvoker != null)
        {
            cmdInvoker.invoke(new RegisterToolChangeListener(this));
        }
    }
    catch (CommandInvokerException e)
    {
        LOG.error("Failed to call RegisterToolChangeListener!", e);
    }
}

/**
 * deregister application's listener for Tool change
 */
private void deregisterToolChangeListener()
{
    try
    {
        // Mirrors the registration: a null invoker skips removal, and failures are only logged.
        CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
        
        if (cmdInvoker != null)
        {
            cmdInvoker.invoke(new DeregisterToolChangeListener(this));
        }
    }
    catch (CommandInvokerException e)
    {
        LOG.error("Failed to call DeregisterToolChangeListener!", e);
    }
}

/**
 * Tool Change Notification handler
 */
@Override
public void toolChangeNotification(String strTool) {

 // Only a tool id equal to this fixed value, in any case, triggers the baton logic; any other id
 // just logs.
 if(strTool.compareToIgnoreCase("G2124959") == 0)
 {
	 
	 	CommandInvoker cmdInvoker =CommandHelper.getCommandInvoker();
	 	// The current owner is looked up first, and nothing more is done when its procUid already
	 	// equals the same value.
	 	BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
	 
     // Nothing to do when the baton is already held by this tool
     if (batonOwner != null && batonOwner.getApplication() != null && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2124959"))
     {
         return;
     }  
     // A local listener hides the field here. If the baton cannot be acquired, the method returns
     // before the debug log; if it is acquired, the method falls through to the log.
     ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());	
     if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener))
     {
           // Unable to acquire baton
           applicationBatonListener.setLockFreeStatus(true);	
           return;
     }                
 }
 	LOG.debug("Tool change notification received.");
}

@Override
public void toolReleaseResourceNotification(String strTool) {
	// Cleanup happens only for the same fixed tool id, matched in any case.
	if (strTool.compareToIgnoreCase("G2124959") ==0)
    {
        LOG.info("Calling global clean up for :" + strTool);
        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
        // Without a fake connection, the baton must be acquired first; a failure returns before
        // the lock-free reset and before removeAppExclusive.
        if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION)))
        {    	 
            // Skip the clean up when the baton cannot be acquired
            if (!applicationBatonListener.acquireApplicationBaton())
            {
                return;
            }
            if (resetController == null)
            {
            	// A controller is created if none exists, so that comms cleanup can run even when
            	// no reset was ever executed.
            	resetController = new ResetFunctionController(this);
            }        
            resetController.cleanUpComms();
        }
        applicationBatonListener.setLockFreeStatus(true);
        LOG.info("Successfully cleaned resources for the tool "+strTool);

        // The exclusive application mark is removed after cleanup, on both the fake and the real
        // connection paths.
        HmiApplication hmiApp = ResetApplicationView.getSingleton().getHmiApplication();
        hmiApp.getHmiApplicationManager().removeAppExclusive();
    }
}
}
