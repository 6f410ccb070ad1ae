/*
 * Hosts an embedded SWT browser page that serves as the user interface for running OTX procedures.
 * Screen open and close requests, variable changes and modal dialogs from the runtime are turned
 * into JavaScript calls on the page. Each open screen's arguments are kept in a per-screen context
 * keyed by screen id, so later variable reads, writes and listeners can find them. Modal dialogs
 * block the calling thread on a shared wait object until the page's answer arrives through
 * exitDoModalDialog, or until onEnd releases the wait. Application push notifications update the
 * queue state (queue, started count, current application) under the instance lock. That state
 * decides when to show busy screens, ask the user to retry, resume or abort, or close the view.
 */
package com.melbevan.fdt.hmi.otx;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.etis.runtime.apps.otx.core.SharedLibrary;
import com.melbevan.etis.runtime.apps.otx.utils.ApplicationStatusHelper;
import com.melbevan.etis.runtime.apps.otx.utils.exceptions.CommonDialogsException;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.FloatVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.IntegerVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.datatype.Structure;
import com.melbevan.etis.runtime.apps.otx.utils.types.ford.Measurement;
import com.melbevan.etis.runtime.apps.otx.utils.types.ford.MeasurementVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.vehicleid.DtcWrapper;
import com.melbevan.etis.runtime.services.ui.dialog.MessageType;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.diagnostics.model.OTXFunctionType;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationLauncher;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.otx.arguments.HmiScreenArguments;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.resource.data.ResourceMetadata;
import com.melbevan.otx.services.application.ApplicationServiceException;
import com.melbevan.otx.services.application.baton.ApplicationBatonState;
import com.melbevan.otx.services.application.command.AbortApplicationQueue;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.command.ResumeApplicationQueue;
import com.melbevan.otx.services.application.command.RetryLastFailedApplicationInQueue;
import com.melbevan.otx.services.application.manifest.ApplicationManifestServiceException;
import com.melbevan.otx.services.application.manifest.command.GetApplicationManifest;
import com.melbevan.otx.services.application.manifest.model.ApplicationManifest;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.notification.ApplicationBatonNotification;
import com.melbevan.otx.services.application.notification.ApplicationNotification;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.DeregisterPushNotificationListener;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.notifier.command.RegisterPushNotificationListener;
import com.melbevan.otx.services.ui.command.CloseScreen;
import com.melbevan.otx.services.ui.command.ConvertValueToUserUnits;
import com.melbevan.otx.services.ui.command.CreateScreenArguments;
import com.melbevan.otx.services.ui.model.DialogResponse;
import com.melbevan.otx.services.ui.model.ScreenArguments;
import com.melbevan.service.application.model.ApplicationState;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The OtxHmiApplication is launched by the FDT runtime to provide the user interface for
 * OTX applications.   This class receives callbacks from the FDT runtime, performs the
 * necessary operations, and calls JavaScript functions in the Web Page to display them.
 *
 */
public class OtxHmiWebApplication extends SwtApplication implements OtxHmiExecutor {
	
	/**
	 * Passed to Screen.proxyEvent by sendCancelScreenEvent. What the screen does with it is up to
	 * the screen's own event handling.
	 */
	private static final String REQUEST_CANCEL_EVENT = "REQUEST_CANCEL_EVENT";

	// Logger
	private static final Logger LOG = LoggerFactory.getLogger(OtxHmiWebApplication.class);

	// hostEnded is only true after onEnd() has been completed
	private boolean hostEnded = false;
	
	// Open screens and their contexts, keyed by screen id
	private final List<Screen> screens = new CopyOnWriteArrayList<Screen>();
	/**
	 * Filled by openScreen and emptied by closeScreen under the same id string that is sent to the
	 * page. The synchronized wrapper keeps each single get, put or remove atomic, but a sequence
	 * of calls is not atomic.
	 */
	private final Map<String, ScreenContext> screenContextMap = Collections.synchronizedMap(new HashMap<String, ScreenContext>());
	
	// Wait object and flag for modal dialog methods
	private final Object dialogWaitObject = new Object();
	/**
	 * Set true by doModalDialog before the page script runs, and cleared by exitDoModalDialog.
	 * Writes happen under dialogWaitObject's lock; the outer loop in waitForDialogExit reads it
	 * without the lock but checks it again under the lock before waiting.
	 */
	private boolean waitingForDialog = false;
	/**
	 * Reset to null at the start of each modal dialog and set by exitDoModalDialog. Callers expect
	 * a String for text dialogs and a Double for choice and confirm dialogs, and fall back to a
	 * default for anything else.
	 */
	private Object dialogResult = null;

	// listener id for application and baton notifications
	private UUID applicationListenerId;
	/**
	 * Each id stays null if its registration threw, and deregisterFromApplicationNotification then
	 * skips it.
	 */
	private UUID applicationBatonListenerId;

	/**
	 * Set by createView; onStart and every browser call reach the page through it, so createView
	 * must run before onStart.
	 */
	protected OtxHmiApplicationView otxHmiView;
	/**
	 * Kept so that onEnd can remove the same listener instance it added in onStart.
	 */
	private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
	/**
	 * Latest queue from a notification whose queue contained the bundle application. It is written
	 * and read under the instance lock and stays null until the first such notification arrives.
	 */
	private List<Application> applicationQueue;
	/**
	 * Application that most recently started in the queue. It is cleared when that application
	 * stops or continues on fail, and getTitle prefers it over the bundle application's title.
	 */
	private Application currentApplicationInQueue;
	/**
	 * Number of APPLICATION_STARTED notifications seen for our queue; this class only increments
	 * it. Comparing it with the queue size tells whether the procedure that just stopped is the
	 * last one.
	 */
	private int currentAppCount = 0;
	/**
	 * Created in onStart, so the getter returns null before then.
	 */
	private VcmmTorch vcmmTorch;
	/**
	 * Handle of the busy screen currently shown, or null when there is none. It is set and cleared
	 * inside runnables run on the UI thread.
	 */
	private BusyScreenData busyScreenData = null;

	/**
	 * Arguments of the most recently opened Measurement or GFDRS_Measurement screen. They are
	 * shared by every MeasurementVariableListener, which sends nothing while this is null.
	 */
	private HmiScreenArguments measurementScreenArguments = null;

	/**
	 * Returns null until onStart has run.
	 */
	public VcmmTorch getVcmmTorch() {
		return vcmmTorch;
	}

	// Application ID of this web application
	private static final String OTX_APPLICATION_ID = "FDT_OTX_WEB_APP";
	
    /**
     * Creates the view singleton inside the given parent and links it back to this application.
     * Later methods reach the browser through the stored view.
     */
    @Override
	public HmiApplicationView createView(Composite parent) {
		this.otxHmiView = OtxHmiApplicationView.createSingleton(parent);
		this.otxHmiView.setHmiApplication(this);

		return this.otxHmiView;
	}

	/**
	 * Makes this application exclusive, starts the bootstrap with an end listener when one exists,
	 * then registers for application notifications and shows the OTX screen. Returning true lets
	 * the start go ahead.
	 */
	@Override
	public boolean onStart() {

		LOG.debug("OTX HMI Application started");
        // The view's application is made exclusive first, so no other application can be selected
        // while the procedure UI is up.
        getHmiApplicationManager().makeAppExclusive(getHmiApplicationView().getHmiApplication());

        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        // Without a bootstrap, the notifications are still registered and the screen is still
        // shown, but this executor is not added to OtxHmiManager.
        if (fdtApplicationBootstrap != null) {
	        // If our host is terminating we will want to terminate too.
	        fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
	            // Runs when the bootstrap reports it has ended; closeApplicationView only posts
	            // the close to the UI thread, so this callback does not block.
	            @Override
				public void onFdtApplicationEnded(FdtApplicationBootstrapEvent event) {
	                // Close this application's view
	                closeApplicationView();
	            }
	
	            @Override
				public void onFdtApplicationStarted(FdtApplicationBootstrapEvent event) {
	                // Do nothing, our host is already running.
	            }
	        };
	        
	        // The listener is added before start() so that an end reported during start is not
	        // missed.
	        fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
	        
	        // Registered only when a bootstrap exists; onEnd removes it unconditionally.
	        OtxHmiManager.getInstance().addOtxHmiExecutor(this);
	
	        // Start the FDT application bootstrap
	        fdtApplicationBootstrap.start();
	        
        }
		// Listen for application and baton notifications
		registerForApplicationNotification();
		
		// Created after registration, so a notification that arrives early still sees a null
		// getVcmmTorch.
		vcmmTorch = new VcmmTorch();
		
		// Requires createView to have set otxHmiView.
		this.otxHmiView.showOtxScreen();

		return true;
	}

	/**
	 * Unregisters the executor, stops the bootstrap, clears the custom launcher, releases any
	 * thread waiting on a dialog, marks the host as ended and deregisters notifications. Returning
	 * true lets the end go ahead.
	 */
	@Override
	public boolean onEnd() {
		
		OtxHmiManager.getInstance().removeOtxHmiExecutor(this);

		// Stopping the bootstrap can fire onFdtApplicationEnded, which posts
		// closeApplicationView's runnable. That runnable checks hostEnded when it runs, so if it
		// runs after hostEnded is set below, it does not close again.
		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
		if (fdtApplicationBootstrap != null) {
	        // If we are ending, make sure the host ends too (if it is running)
	        fdtApplicationBootstrap.stop();
	        // The listener is removed after stop so that the end callback from stop can still
	        // reach it.
	        fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
		}        
        
        // Remove any custom OTX launcher
        FdtApplicationLauncher.setCustomOtxLauncher(null);

        // If the host app is waiting for our response, release it now
     	synchronized (this.dialogWaitObject) {

     		// A dialog caller blocked in waitForDialogExit would otherwise never return.
     		// exitDoModalDialog(null) clears the flag, so doModalDialog returns null and the
     		// callers fall back to their defaults: null text, choice -1 and confirm 2.
     		if (this.waitingForDialog) {
    			exitDoModalDialog(null);
     			this.dialogWaitObject.notifyAll();
     		}
     	}
		
        // Set only after any pending dialog has been released, so a close runnable still queued on
        // the UI thread skips closeApplication.
        hostEnded = true;
        
		deregisterFromApplicationNotification();

		// The singleton is removed last, after the notifications that use the view have been
		// deregistered.
		OtxHmiApplicationView.removeSingleton();

		LOG.debug("OTX HMI Application Ended");

		return true;
	}
    
    /**
     * Allows the close when a validation client runs, when neither the bundle application nor any
     * application from the stored queue is still running, or when the running list cannot be
     * fetched. Otherwise it refuses.
     */
    @Override
	public boolean queryClose() {
    	boolean applicationCanClose = false;
    	
    	// Check if this application can close
		if (getHmiApplicationManager().isValidationClientRunning()) {
    		// Validation client alone indicates the procedure has ended. 
			// Note that the host or FDT bootstrap may still be running at this point
    		applicationCanClose = true;
    	} else {
			try {
		    	// Check if the bundle application is still running (can be ended early)
				@SuppressWarnings("unchecked")
				List<Application> runningApplications = CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());
	    		// Containment relies on Application equality. The bundle application still running
	    		// is the first reason to refuse.
	    		if (runningApplications.contains(getBundleApplication())) {
					LOG.debug("Cannot close, OTX application is still running!");
	    			applicationCanClose = false;
	    		} else {
	    			applicationCanClose = true;
	    			
	        		// The lock matches handleOtxApplicationNotification, which replaces
	        		// applicationQueue under it. While a notification dialog waits for the user
	        		// inside that block, this call waits too.
	        		synchronized(this) {
		        		// Check if any QUEUED application is running
				    	for (Application runningApplication : runningApplications) {
				        	// A null queue means no queue notification has arrived yet, so only
				        	// the bundle check above can refuse.
				        	if (applicationQueue != null && applicationQueue.contains(runningApplication)) {
								LOG.debug("Cannot close, Queued OTX application is still running!");
					        	applicationCanClose = false;
				        		break;
				        	}
				    	}
	        		}
	    		}
			} catch (CommandInvokerException e) {
				// The failure is logged, and the close is allowed because the running list cannot
				// be known.
				LOG.error("Failed to get list of running applications!", e);
				// Failed to query applications running so ALLOW client close
				applicationCanClose = true;
			}
    	}
    	
     	// For example, with a running list of [X] and a stored queue of [Y, X], the result is
     	// false, because X belongs to the queue.
     	return applicationCanClose;
    }
	 
	/**
	 * Chooses the title in this order: the application currently running in the queue, then the
	 * bundle application, then the default from super when the chosen title is null or empty.
	 */
	@Override
	public String getTitle() {
		
		// Display title of currently running application, or OTX host application
		String translatedTitle = null; 
		
		// Read under the same lock that the notification handler uses to set and clear
		// currentApplicationInQueue.
		synchronized(this) {
			if (currentApplicationInQueue != null) {
				// Get the app in the current FDT queue (container of the current OTX app)
					translatedTitle = currentApplicationInQueue.getTitle();
			} else {
				// Get the title of the OTX application calling us
				Application bundleApplication = getBundleApplication();
				if (bundleApplication != null) {
					translatedTitle = bundleApplication.getTitle();
				}
			}
		}

		// An empty title is treated the same as a missing one, so the tab never shows a blank
		// title.
		if (translatedTitle == null || translatedTitle.isEmpty()) {
			translatedTitle = super.getTitle();
		}
		
		return translatedTitle;
	}

	/**
	 * Returns the same fixed text no matter which procedure is running.
	 */
	public String getOtxProcedureTitle() {
		// Fixed placeholder title
		return "OTX Procedure Title";
	}
	   
	// Return the language selected by the user
    public String getLangCode() {
    	
		// The language code's toString form is used as the code returned to callers.
		LanguageCode langCode = Translator.getLanguageCode();
		return langCode.toString();
	}
	
    // Return the country selected by the user as a two character code
    public String getCntryCode() {
    	
		// The country is reduced to its two-character form.
		CountryCode cntryCode = Translator.getCountryCode();
		return cntryCode.getTwoCharacterCode();
	}
    
	
	// Close the OTX view and application.
	private void closeApplicationView() {
        // Posts the close to the UI thread and returns at once, so any thread can call it,
        // including one that holds the instance lock. Nothing is posted when the default display
        // is null or disposed.
        LOG.debug("Calling closeApplicationView");
        Display display = Display.getDefault();
        if (display != null && ! display.isDisposed()) {
	        display.asyncExec(new Runnable(){
				public void run() {
					HmiApplicationView view = getHmiApplicationView();
					// Checked when the runnable runs, not when it is posted: a view disposed
					// meanwhile, or an onEnd already completed, makes it do nothing.
					if(view != null && ! view.isDisposed() && !(hostEnded)){
			        		LOG.debug("Calling closeApplication");
			        		// Asks the manager to close this application; onEnd is then expected
			        		// to run through the normal end path.
			        		getHmiApplicationManager().closeApplication(OtxHmiWebApplication.this);
			        		// Remove the exit message shown by the toolbox
			     			ToolboxManagerSingleton.getInstance().removeExitMessage("G1823198");
					}
				}
	        	});
        }
	}
	
	/**
	 * Creates the screen arguments, records the screen and a context of its argument values under
	 * the screen id, then calls the page's open handler on the UI thread and waits for it. Without
	 * a browser, or with null arguments, nothing is recorded or sent.
	 */
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	@Override
	public void openScreen(Screen screen, Argument ... args) {
		// Take action when there is a UI open screen request
		final String screenName = screen.getName();
		// This string is the key that updateVariable, getVariable, addValueChangeListener and
		// closeScreen use later.
		final String screenId = screen.getId().toString();
		LOG.debug("FDT Runtime has called openScreen on: ", screenName, "/", screenId);	
		
		// Create a final version of the browser handle so it is accessible from inner class
        final Browser browser = otxHmiView.getBrowser();
        if (browser != null) {
			// Arguments are built before the null check below. A null result stops the open, but
			// the measurement field may already have been replaced with null.
			final ScreenArguments screenArguments = CommandHelper.getCommandInvoker().invoke(new CreateScreenArguments(screenName, args, false));
			
			// Assign Measurement screen arguments to the class variables in case we need to update them
			if (screenName.equals("Measurement") ||
		    	screenName.equals("GFDRS_Measurement")) {
				// The cast assumes the command returns HmiScreenArguments for these two screen
				// names.
				measurementScreenArguments = (HmiScreenArguments)screenArguments;
			}

			if (screenArguments != null) {
				
		        // For a screen "Input" with id "abc", this gives
		        // __fdtOtxOpenScreenHandler("Input", "abc", {…json…}), with the arguments JSON
		        // passed as an object literal.
		        final String jsCode = String.format("__fdtOtxOpenScreenHandler(\"%s\", \"%s\", %s)", 
		            screenName, screenId, screenArguments.toJson());

                // The screen is tracked only once its arguments exist, so sendCloseScreen can find
                // only screens that were actually sent to the page.
                screens.add(screen);
				
				// Argument values are keyed by category. If two arguments share a category, the
				// later one wins.
				Map<String, GuardedValue<?>> variablesMap = new HashMap<String, GuardedValue<?>>();
				
				for (Argument argument : args) {
					variablesMap.put(argument.getCategory(), argument.getValue());
				}
				
				// Special kludge to clear out the SELECTED_COMPONENT variable
				if (screenName.equals("ComponentIndictment")) {
					// Initialize the indicted component with an empty string
					StringVariable indictComponentIdVariable = new StringVariable("");
					// Requires an argument with category SELECTED_COMPONENT. Its value is reset to
					// a fresh empty StringVariable, so the selection read at close time comes from
					// this visit.
					variablesMap.get("SELECTED_COMPONENT").setValue(indictComponentIdVariable);
				}

                // The context is stored before the script runs, so a callback the page makes while
                // opening already finds it.
                ScreenContext screenContext = new ScreenContext(screen, variablesMap);
                screenContextMap.put(screenId, screenContext);

                Display display = Display.getDefault(); 
                if (display != null) {
			        // syncExec blocks this runtime thread until the script has been run on the UI
			        // thread, so screens open on the page in call order.
			        display.syncExec(new Runnable(){
						public void run() {
				            // Perform the call to JavaScript on the Browser.
							OtxHmiWebApplication.this.browserExecute(browser, jsCode);
					        }
			         });				       
		        }                
			}
		}
	}
	
	/**
	 * Only listed screen names, or names starting with "Kraken", are closed. For those, the
	 * selection is recorded for an indictment screen, the screen and its context are dropped, and
	 * the close handler is queued on the UI thread. Any other name leaves everything in place.
	 */
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	@Override
	public void closeScreen(Screen screen) {
		
		// Take action when there is a UI close screen request
		final String screenId = screen.getId().toString();
		final String screenName = screen.getName();
		LOG.debug("FDT Runtime has called closeScreen on: ", screenName, "/", screenId);
		
		// Create a final version of the browser handle so it is accessible from inner class
        final Browser browser = otxHmiView.getBrowser();
        
        if (browser != null) {

			// Build JavaScript to send
			// Note:  Only a known list of screens is supported.
			String jsCode = null;
			// A screen not in this list keeps its entry in screens and screenContextMap, and the
			// page is not told to close it.
			if (screenName.equals("Introduction") ||
			    screenName.equals("SimpleHelp") ||
			    screenName.equals("SimpleProgress") ||
			    screenName.equals("GraphicsAndText") ||
			    screenName.equals("SYNCInstallPackage") ||
			    screenName.equals("Multimedia") ||
			    screenName.equals("ComponentIndictment") ||
			    screenName.equals("IgnitionState") ||
			    screenName.equals("SelectUSBDrive") ||
			    screenName.equals("SimpleTSB") ||
			    screenName.equals("Input") ||
			    screenName.equals("Text") ||
			    screenName.equals("NoFaultFound") ||
			    screenName.equals("ConnectorMakeBreak") ||
			    screenName.equals("MakeBreakConnector") ||
			    screenName.equals("Measurement") ||
			    screenName.equals("GFDRS_Measurement") ||
			    screenName.equals("ReadDTCs") ||
		        screenName.equals("ReadDTCs_V2") ||
		        screenName.equals("RunSelfTest") ||
		        screenName.equals("ClearDTCs") ||
		        screenName.equals("ReadPID") ||
		        screenName.equals("GFDRS_ReadPID") ||
		        screenName.equals("WritePID") ||
		        screenName.equals("GenericMultiPID") ||
		        screenName.equals("StaticResults") ||
		        screenName.equals("ReadPIDState") ||
				screenName.equals("GFDRS_ReadPIDState") ||
			    screenName.equals("GFDRS_GenericMultiPID") ||
			    screenName.equals("GFDRS_OutputState") ||
			    screenName.equals("GFDRS_Text") ||
			    screenName.equals("GFDRS_ComponentIndictment") ||
			    screenName.equals("GFDRS_Introduction") ||
			    StringUtils.startsWith(screenName, "Kraken")) {
			    			    
				jsCode = String.format("__fdtOtxCloseScreenHandler(\"%s\", \"%s\")", 
		                screenName, screenId);

				// Record the component selected on the indictment screen
				if (screenName.equals("ComponentIndictment")) {
					// This must happen before the context is removed below, because the selection
					// is read from that context.
					handleScreenResponseMessage(screenId);
				}
				
			}

			if (jsCode != null) {
			    // The screen is removed before the script is queued, so lookups stop finding it
			    // even while the page still shows it.
			    screens.remove(screen);
                screenContextMap.remove(screenId);

                final String closeJsCode = jsCode;
                Display display = Display.getDefault();
                if (display != null) {
                	// A disposed display gets no script, but the screen has already been forgotten
                	// above.
                	if ( !display.isDisposed() ) {
                		// Queued asynchronously, so the caller does not block, also on the UI thread:
                		// a close asked for by the page comes from one of its browser functions, and
                		// the browser (WebKit2) runs no script until that function has returned.
	                		display.asyncExec(new Runnable(){
	    						public void run() {
	    				            // Perform the call to JavaScript on the Browser.
	    							OtxHmiWebApplication.this.browserExecute(browser, closeJsCode);
	    					    }
	    			         });                	    
                	}
                }
			}
		}
	}
	
	/**
	 * Reads SELECTED_COMPONENT and APPLICATION_ID from the screen's context and stores them as the
	 * indicted component and the indicting application. It must run while the context still
	 * exists, and both variables must be present, since getVariable returns null for a missing
	 * one.
	 */
	public void handleScreenResponseMessage(String screenId) {
		if ( LOG.isDebugEnabled() ) {
			LOG.debug ( "***ComponentIndictment screen*** Selected component: ");
		}
		
		// The state is set to INDICTED before the component and application ids are stored.
		ApplicationStatusHelper.setApplicationState(ApplicationState.INDICTED);
		ApplicationStatusHelper.setIndictedComponentId((String)getVariable(screenId, "SELECTED_COMPONENT").getValue());
		String indictingApplicationId = (String)getVariable(screenId, "APPLICATION_ID").getValue();
		ApplicationStatusHelper.setIndictingAppId(indictingApplicationId);
	}
	
	/**
	 * Only logs the request; the page is not called.
	 */
	@Override
	public void highlightScreen(Screen screen) {
		// Take action when there is a UI highlight screen request
		String screenName = screen.getName();
		LOG.debug("FDT Runtime has called highlightScreen on: ", screenName);	
	}
	
	/**
	 * Expects an id that openScreen registered and closeScreen has not yet removed, because the
	 * context is used without a null check. The screen receives REQUEST_CANCEL_EVENT to handle
	 * itself.
	 */
	public void sendCancelScreenEvent(String targetScreenName, String targetScreenId) {
		
		LOG.debug("send cancel screen event - setting proxy event: ", targetScreenName, "/", targetScreenId);

		ScreenContext screenContext = screenContextMap.get(targetScreenId);
        Screen screen = screenContext.getScreen();
		
        screen.proxyEvent(REQUEST_CANCEL_EVENT);
	}
	
	/**
	 * Searches the tracked screens for a matching id string and closes only the first match. An
	 * unknown id does nothing.
	 */
	public void sendCloseScreen(String targetScreenId) {
				
		for ( Screen screen : screens) {
			if ( screen.getId().toString().equals(targetScreenId) ) {
				sendCloseScreen(screen);
				break;
			}
		}
	}
	
	/**
	 * Asks the runtime to close the screen and logs any failure. The screen is dropped from the
	 * list whether or not the command succeeded; its context is removed only in closeScreen.
	 */
	public void sendCloseScreen(Screen targetScreen){
		try {
			CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
		} catch (Exception e) {
			LOG.error("Could not invoke CloseScreen command.", e);
		}
		screens.remove(targetScreen);
	}
	
	/**
	 * Sends title, message, instruction and initial value to the page's input dialog and blocks
	 * until it answers. A String answer is returned; any other answer, or a serialization failure,
	 * gives null.
	 */
	@Override
	public String displayInputDialog(String title, String message
			, String instruction, String initialValue) {
		String result = null;
		try {
			// Each call builds a fresh mapper and generator; the pretty-printed JSON, line breaks
			// included, is placed directly in the script as an object literal.
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory jf = new JsonFactory();
			StringWriter sw=new StringWriter();
			JsonGenerator jg =  jf.createGenerator(sw);
			jg.useDefaultPrettyPrinter();

			ObjectNode rootObjectNode = mapper.createObjectNode();
			rootObjectNode.put("title", title);
			rootObjectNode.put("message", message);
			rootObjectNode.put("instruction", instruction);
			rootObjectNode.put("initialValue", initialValue);
			mapper.writeValue(jg, rootObjectNode);
			String jsonString = sw.toString();

			// This blocks until exitDoModalDialog or onEnd ends the wait.
			Object resultObject = doModalDialog("displayInputDialog", jsonString);
			if (resultObject instanceof String) {
				result = (String) resultObject;	
			} 
		} catch (IOException e) {
			LOG.error("displayInputDialog failed", e);
		}
		
		LOG.debug("Input Dialog returned result: ", result);
		return result;
	}

	/**
	 * Sends the options in order, so their indexes are the answer values, then blocks for the
	 * page's choice. A numeric answer is truncated to int; anything else, or a serialization
	 * failure, gives -1.
	 */
	@Override
	public int displayChoiceDialog(String title, String message, MessageType messageType, Long defaultChoice, String ... options) {
		int result = -1;
		try {
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory jf = new JsonFactory();
			StringWriter sw = new StringWriter();
			JsonGenerator jg =  jf.createGenerator(sw);
			jg.useDefaultPrettyPrinter();

			ObjectNode rootObjectNode = mapper.createObjectNode();
			rootObjectNode.put("title", title);
			rootObjectNode.put("message", message);
			rootObjectNode.put("messageType", messageType.toString());
			// A null default choice becomes a JSON null under "default".
			rootObjectNode.put("default", defaultChoice);
			
			// The option order defines the returned index. With options retry, resume and abort,
			// index 1 means resume.
			ArrayNode optionsArrayNode = rootObjectNode.putArray("options");
			for (String option : options) {
				optionsArrayNode.add(option);
			}
			
			mapper.writeValue(jg, rootObjectNode);
			
			String jsonString = sw.toString();

			Object resultObject = doModalDialog("displayChoiceDialog", jsonString);
			// Numbers from the page arrive as Double, so only a Double is accepted.
			if (resultObject instanceof Double) {
				double resultDbl = (Double) resultObject;
				// The cast truncates toward zero, so 1.0 gives 1 and 2.7 gives 2.
				result = (int) resultDbl;	
			} 
		} catch (IOException e) {
			LOG.error("displayChoiceDialog failed", e);
		}
		
		LOG.debug("Choice Dialog returned result: ", result);
		return result;
	}

	/**
	 * Shows a confirm dialog of the given type and blocks for a numeric answer, which is truncated
	 * to int. The result stays 2 when no number comes back, for example when onEnd releases the
	 * wait.
	 */
	@Override
	public int displayConfirmDialog(String title, String message, MessageType messageType) {
		int result = 2;
		try {
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory jf = new JsonFactory();
			StringWriter sw = new StringWriter();
			JsonGenerator jg =  jf.createGenerator(sw);
			jg.useDefaultPrettyPrinter();

			ObjectNode rootObjectNode = mapper.createObjectNode();
			rootObjectNode.put("title", title);
			rootObjectNode.put("message", message);
			rootObjectNode.put("messageType", messageType.toString());
			mapper.writeValue(jg, rootObjectNode);
			
			String jsonString = sw.toString();

			Object resultObject = doModalDialog("displayConfirmDialog", jsonString);
			if (resultObject instanceof Double) {
				double resultDbl = (Double) resultObject;
				result = (int) resultDbl;	
			} 
		} catch (IOException e) {
			LOG.error("displayConfirmDialog failed", e);
		}
		
		LOG.debug("Confirm Dialog returned result: ", result);
		return result;	
	}

	/**
	 * Shows nothing and returns at once.
	 */
	@Override
	public void displayDocumentDialog(String title, String message, String uri) {
	}
	
	@Override
	public void displayMessageDialog(String title, String message, MessageType messageType) {
		// Reuses the confirm dialog and discards its answer; the call still blocks until the page
		// answers or onEnd releases it.
		displayConfirmDialog(title, message, messageType);
	}

	@Override
	public String displayFileBrowserDialog(String title, String message) {
		// Always returns null; no dialog is shown.
		return null;
	}

	// Responses to asynchronous dialogs are not handled.
	public void handleDialogAsyncResponse(DialogResponse dialogResponse) {
	}

	// Calls the named dialog function in the browser and blocks until the dialog result is returned.
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	public Object doModalDialog(String dialogFunctionName, String jsonArguments) {
		
		// The old result is cleared first, so a call without a browser returns null rather than
		// the previous answer.
		dialogResult = null;
		final Browser browser = otxHmiView.getBrowser();
		
		if (browser != null) {
			// For example, "displayConfirmDialog" with {"title":…} gives
			// __fdtOtxDialogHandler.displayConfirmDialog({"title":…}).
			final String jsCode = String.format("__fdtOtxDialogHandler.%s(%s)", dialogFunctionName, jsonArguments);
			
			// The flag is raised before the script runs, so an answer that comes back during
			// syncExec is not lost.
			synchronized (this.dialogWaitObject) {
				waitingForDialog = true;
			}
			
			Display display = Display.getDefault();
			if ( display != null ) {
				// syncExec returns once the script has run on the UI thread. The flag is set before,
				// so an answer that arrives through exitDoModalDialog in between ends the wait below.
				display.syncExec(new Runnable(){
					public void run() {
			            // Perform the call to JavaScript on the Browser.
						OtxHmiWebApplication.this.browserExecute(browser, jsCode);
						}
					});	    
			}
			
			// The calling thread waits here until exitDoModalDialog or onEnd clears the flag.
			waitForDialogExit();
		}

    	return dialogResult;
	}

	/**
	 * Blocks until waitingForDialog is false. The flag is checked again under the lock before each
	 * wait, so a notify that comes before the wait, or a spurious wakeup, cannot leave the thread
	 * stuck or let it leave early. Interrupts are swallowed and the loop continues.
	 */
	public void waitForDialogExit() {
		LOG.debug("waitForDialogExit : IN");
		
		while (waitingForDialog) {
	    	try {
		     	synchronized (this.dialogWaitObject) {
		         	if( waitingForDialog ) {
		         		this.dialogWaitObject.wait();
		         	}
		     	}
	    	} catch (InterruptedException e) {
	    		// Do nothing, just wake up if interrupted.
	    	}
		}
    	LOG.debug("waitForDialogExit : OUT");
	}
    
    /**
     * Stores the page's answer, then clears the flag and wakes waiters under the lock. Because the
     * result is written before the lock is released, the woken thread sees it once it gets the
     * lock again.
     */
    public void exitDoModalDialog(Object result) {
    	
    	dialogResult = result;
    	LOG.debug("dialogResult is: ", dialogResult);
    	
     	synchronized (this.dialogWaitObject) {
     		waitingForDialog = false;
     		this.dialogWaitObject.notifyAll();
     	}
    }	

    /**
     * Sets a screen variable from the page. The unchecked cast means variableValue must match the
     * variable's real type, and setting it fires any listener added through
     * addValueChangeListener, which may send the value back to the page. A missing screen or
     * variable is only logged.
     */
    @Override
	public void updateVariable(final String screenId, String variableName, final Object variableValue) {
		LOG.debug("Updating Variable: {}/{}/{}", screenId, variableName, variableValue);
		ScreenContext screenContext = screenContextMap.get(screenId);
        if (screenContext != null) {
            @SuppressWarnings("unchecked")
            final GuardedValue<Object> variable = (GuardedValue<Object>) screenContext.getVariable(variableName);
            if (variable != null) {
            	variable.setValue(variableValue);
                LOG.debug("Variable \"{}\" updated.", variableName);
            } else {
            	LOG.error("Screen variable \"{}\" not found!", variableName);
            }
        } else {
        	LOG.error("Screen \"{}\" not found!", screenId);
        }
	}
    
    /**
     * Returns the named variable of a screen, or null when the screen or the variable is missing;
     * both cases are logged.
     */
    public GuardedValue<?> getVariable(String screenId, String variableName) {
		GuardedValue<?> variable = null;
        ScreenContext screenContext = screenContextMap.get(screenId);
        if (screenContext != null) {
        	variable = screenContext.getVariable(variableName);
            if (variable == null) {
            	LOG.error("Screen variable \"{}\" not found!", variableName);
            }
        } else {
        	LOG.error("Screen \"{}\" not found!", screenId);
        }
        
        return variable;
	}
    
	/**
	 * Attaches one listener that sends the variable's changes to the page, chosen by the
	 * variable's runtime type and, for some types, by its name. The first matching branch wins. A
	 * missing screen or variable adds nothing, and an unknown type is only logged.
	 */
	public void addValueChangeListener(String screenName, final String screenId, final String variableName) {
		LOG.debug("Adding listener for {}/{}/{}", screenName, screenId, variableName);
		
		ScreenContext screenContext = screenContextMap.get(screenId);
        if (screenContext != null) {
        	GuardedValue<?>  variable = screenContext.getVariable(variableName);
            if (variable != null) {
            	if (variable instanceof StringVariable) {
            		variable.addValueChangeListener(new StringVariableListener(screenName, screenId, variableName));
            	} else if (variable instanceof IntegerVariable) {
            		variable.addValueChangeListener(new IntegerVariableListener(screenName, screenId, variableName));
            	} else if (variable instanceof BooleanVariable) {
            		
            		// For example, a BooleanVariable named "accept_pressed" in any letter case
            		// gets the pause and resume listener instead of the plain boolean one.
            		if (variableName.equalsIgnoreCase("ACCEPT_PRESSED")) {
            			variable.addValueChangeListener(new AcceptMeasurementVariableListener(screenName, screenId, variableName));
            		} else {
            			variable.addValueChangeListener(new BooleanVariableListener(screenName, screenId, variableName));
            		}
            		
            	} else if (variable instanceof ListVariable<?>) {
            		// DTC_LIST on ReadDTCs_V2 holds structures; DTC_LIST on any other screen holds
            		// DTC wrappers.
            		if ("DTC_LIST".equalsIgnoreCase(variableName) && screenName.equalsIgnoreCase("ReadDTCs_V2")) {
            			// ReadDTCs_V2 screen (list of structures)
            			variable.addValueChangeListener(new ListDtcStructureVariableListener(screenName, screenId, variableName));
            		} else if ("DTC_LIST".equalsIgnoreCase(variableName)) {
            			// Other DTC screens (list of DTC wrappers)
            			variable.addValueChangeListener(new ListDtcVariableListener(screenName, screenId, variableName));
            		} else {
            			// Any other list is treated as a list of floats
            			variable.addValueChangeListener(new ListFloatVariableListener(screenName, screenId, variableName));
            		}
            	} else if (variable instanceof MeasurementVariable) {
        			variable.addValueChangeListener(new MeasurementVariableListener(screenName, screenId, variableName));
            	} else if (variable instanceof FloatVariable) {
            		variable.addValueChangeListener(new FloatVariableListener(screenName, screenId, variableName));
            	} else {
            		LOG.error("Unsupported variable type \"{}\"", variable.getClass().getName());
            	}
            }
        }
        
		
	}

	/**
	 * Sends each non-null new String value to the page's update handler; a null value is not sent.
	 */
	private class StringVariableListener implements GuardedValueChangeListener<String> {
		
		private final String screenName;
		private final String screenId;
		private final String variableName;

		public StringVariableListener(String screenName, String screenId,
				String variableName) {
			this.screenName = screenName;
			this.screenId = screenId;
			this.variableName = variableName;
		}

		public void valueChanged(GuardedValueChangeEvent<String> event) {
			String value = event.getNewValue().getValue();
			if (value != null) {
				UpdateVariableEventData<String> updateVariableEventData = new UpdateVariableEventData<String>(variableName, value);
				callUpdateVariableHandler(screenName, screenId, updateVariableEventData, null);
			}
		}
	}

	/**
	 * Sends each non-null new Long value to the page; a null value is not sent.
	 */
	private class IntegerVariableListener implements GuardedValueChangeListener<Long> {
		
		private final String screenName;
		private final String screenId;
		private final String variableName;
		public IntegerVariableListener(String screenName, String screenId,
				String variableName) {
			this.screenName = screenName;
			this.screenId = screenId;
			this.variableName = variableName;
		}
		public void valueChanged(GuardedValueChangeEvent<Long> event) {
			Long value = event.getNewValue().getValue();
			if (value != null) {
				UpdateVariableEventData<Long> updateVariableEventData = new UpdateVariableEventData<Long>(variableName, value);
				callUpdateVariableHandler(screenName, screenId, updateVariableEventData, null);
			}
		}
	}

	/**
	 * Sends each non-null new Boolean value to the page; a null value is not sent.
	 */
	private class BooleanVariableListener implements GuardedValueChangeListener<Boolean> {
		
		private final String screenName;
		private final String screenId;
		private final String variableName;
		public BooleanVariableListener(String screenName, String screenId,
				String variableName) {
			this.screenName = screenName;
			this.screenId = screenId;
			this.variableName = variableName;
		}
		public void valueChanged(GuardedValueChangeEvent<Boolean> event) {
			Boolean value = event.getNewValue().getValue();
			if (value != null) {
				UpdateVariableEventData<Boolean> updateVariableEventData = new UpdateVariableEventData<Boolean>(variableName, value);
				callUpdateVariableHandler(screenName, screenId, updateVariableEventData, null);
			}
		}
	}

	/**
	 * Sends the whole list wrapper to the page on each non-null change.
	 */
	private class ListFloatVariableListener implements GuardedValueChangeListener<ListWrapper<Float>> {
		
		private final String screenName;
		private final String screenId;
		private final String variableName;
		public ListFloatVariableListener(String screenName, String screenId,
				String variableName) {
			this.screenName = screenName;
			this.screenId = screenId;
			this.variableName = variableName;
		}

		public void valueChanged(GuardedValueChangeEvent<ListWrapper<Float>> event) {
			ListWrapper<Float> value = event.getNewValue().getValue();
			if (value != null) {
				UpdateVariableEventData<ListWrapper<Float>> updateVariableEventData = new UpdateVariableEventData<ListWrapper<Float>>(variableName, value);
				callUpdateVariableHandler(screenName, screenId, updateVariableEventData, null);
			}
		}
	}
	
	/**
	 * Unwraps each DtcWrapper and sends the plain DTC list, so a wrapper with no items sends an
	 * empty list. A null value sends nothing.
	 */
	private class ListDtcVariableListener implements GuardedValueChangeListener<ListWrapper<DtcWrapper>> {
		
		private final String screenName;
		private final String screenId;
		private final String variableName;
		public ListDtcVariableListener(String screenName, String screenId,
				String variableName) {
			this.screenName = screenName;
			this.screenId = screenId;
			this.variableName = variableName;
		}

		public void valueChanged(GuardedValueChangeEvent<ListWrapper<DtcWrapper>> event) {
			// Send the unwrapped DTCs to the browser
			List<DTC> dtcList = new ArrayList<DTC>();
			ListWrapper<DtcWrapper> value = event.getNewValue().getValue();
			if (value != null) {
				for (DtcWrapper dtcWrapper : value) {
					dtcList.add(dtcWrapper.getDtc());
				}
				UpdateVariableEventData<ListWrapper<DtcWrapper>> updateVariableEventData = new UpdateVariableEventData<ListWrapper<DtcWrapper>>(variableName, dtcList);
				callUpdateVariableHandler(screenName, screenId, updateVariableEventData, null);
			}
		}
	}
	
	/**
	 * Copies the structures into a plain list before sending; an empty wrapper sends an empty
	 * list.
	 */
	private class ListDtcStructureVariableListener implements GuardedValueChangeListener<ListWrapper<Structure>> {
		
		private final String screenName;
		private final String screenId;
		private final String variableName;
		public ListDtcStructureVariableListener(String screenName, String screenId, String variableName) {
			this.screenName = screenName;
			this.screenId = screenId;
			this.variableName = variableName;
		}

		public void valueChanged(GuardedValueChangeEvent<ListWrapper<Structure>> event) {
			// Copy the DTC structures into a plain list for the browser
			List<Structure> dtcList = new ArrayList<Structure>();
			ListWrapper<Structure> value = event.getNewValue().getValue();
			if (value != null) {
				for (Structure dtcStructure : value) {
					dtcList.add(dtcStructure);
				}
				UpdateVariableEventData<ListWrapper<Structure>> updateVariableEventData = new UpdateVariableEventData<ListWrapper<Structure>>(variableName, dtcList);
				callUpdateVariableHandler(screenName, screenId, updateVariableEventData, null);
			}
		}
	}
	
	/**
	 * Converts each non-null measurement to user units and sends it together with the shared
	 * measurement screen arguments. Changes are dropped while no Measurement screen arguments have
	 * been stored.
	 */
	private class MeasurementVariableListener implements GuardedValueChangeListener<Measurement> {
		
		private final String screenName;
		private final String screenId;
		private final String variableName;
		public MeasurementVariableListener(String screenName, String screenId,
				String variableName) {
			this.screenName = screenName;
			this.screenId = screenId;
			this.variableName = variableName;
		}
		
		public void valueChanged(GuardedValueChangeEvent<Measurement> event) {
			Measurement value = event.getNewValue().getValue();
			if (value != null) {
				
        		// Convert measurement value from otx units to display units
				Measurement convertedValue = (Measurement)CommandHelper.getCommandInvoker().invoke(new ConvertValueToUserUnits(value));
				
				UpdateVariableEventData<Measurement> updateVariableEventData = new UpdateVariableEventData<Measurement>(variableName, convertedValue);
				
				// If arguments have been received, send the screen arguments for this update.
				// This will allow the back end to send down other values that need updating, 
				// such as UOM
				if (measurementScreenArguments != null) {
					callUpdateVariableHandler(screenName, screenId, updateVariableEventData, measurementScreenArguments);
				}
			}
		}
	}

	/**
	 * Pauses or resumes the measurement from the new value, or toggles the pause when the value is
	 * null, and then always sends the resulting state to the page.
	 */
	@SuppressWarnings("rawtypes")
	private class AcceptMeasurementVariableListener implements GuardedValueChangeListener {

		private final String screenName;
		private final String screenId;
		private final String variableName;
		
		public AcceptMeasurementVariableListener(String screenName, String screenId, String variableName) {
			this.screenName = screenName;
			this.screenId = screenId;
			this.variableName = variableName;
		}
		
		public void valueChanged(GuardedValueChangeEvent event) {
			
			// The value goes through String.valueOf, so Boolean true gives "true" and pauses,
			// while any other value, such as a Long 1 giving "1", counts as false and resumes.
			Boolean bValue = Boolean.valueOf(String.valueOf(event.getNewValue().getValue()));
			if (event.getNewValue().getValue() != null) {
				if (bValue) {
					// Stop the measurement immediately
					SharedLibrary.pauseMeasurement();
				} else {
					// Restart immediately so the scan task will be set up properly
					SharedLibrary.resumeMeasurement();
				}
			} else {
				// toggle status of paused condition
				if (SharedLibrary.isMeasurementPaused()) {
					// A null value toggles the pause state: when the measurement is paused it
					// resumes and false is sent; otherwise it pauses and true is sent.
					bValue = Boolean.FALSE;
					SharedLibrary.resumeMeasurement();
				} else {
					bValue = Boolean.TRUE;
					SharedLibrary.pauseMeasurement();
				}
			}
			
			// Sent in every case, so the page always learns the paused state that results.
			UpdateVariableEventData<Boolean> updateVariableEventData = new UpdateVariableEventData<Boolean>(variableName, bValue);
			callUpdateVariableHandler(screenName, screenId, updateVariableEventData, null);
		}
	}
	
	/**
	 * Sends each non-null new Float value to the page; a null value is not sent.
	 */
	private class FloatVariableListener implements GuardedValueChangeListener<Float> {
		
		private final String screenName;
		private final String screenId;
		private final String variableName;
		public FloatVariableListener(String screenName, String screenId, String variableName) {
			this.screenName = screenName;
			this.screenId = screenId;
			this.variableName = variableName;
		}
		public void valueChanged(GuardedValueChangeEvent<Float> event) {
			Float value = event.getNewValue().getValue();
			if (value != null) {
				UpdateVariableEventData<Float> updateVariableEventData = new UpdateVariableEventData<Float>(variableName, value);
				callUpdateVariableHandler(screenName, screenId, updateVariableEventData, null);
			}
		}
	}

	/**
	 * Builds the page's update call, with the arguments converted to user units added when
	 * measurement arguments are given, and queues it on the UI thread without waiting. Nothing is
	 * sent without a browser.
	 */
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	public void callUpdateVariableHandler(String screenName, String screenId, UpdateVariableEventData<?> variableEventData, HmiScreenArguments measurementScreenArguments) {
		
		String jsCode = "";
		
		// Create a final version of the browser handle so it is accessible from inner class
        final Browser browser = otxHmiView.getBrowser();
        if (browser != null) {
        	// updateDisplayParametersToUserUnits changes the shared arguments object in place
        	// before it is serialized, so every later measurement update sends the converted
        	// parameters too.
        	if (measurementScreenArguments != null) {
        		// Called from the measurement variable listener: send the display parameters
        		// converted to the current user units along with the value.
        		measurementScreenArguments.updateDisplayParametersToUserUnits();
        		
				// For example, this gives __fdtOtxUpdateVariableHandler("Measurement", "abc",
				// {value}, {args}); without arguments, the fourth parameter is left out.
				jsCode = String.format("__fdtOtxUpdateVariableHandler(\"%s\", \"%s\", %s, %s)", 
						screenName, screenId, variableEventData.toJson(), measurementScreenArguments.toJson());
			} else {
				jsCode = String.format("__fdtOtxUpdateVariableHandler(\"%s\", \"%s\", %s)", 
						screenName, screenId, variableEventData.toJson());
			}
        	final String javascriptCode = jsCode;

        	// Queued asynchronously, so the thread that changed the variable does not wait for the
        	// browser.
        	DisplayUtils.asyncExec(new Runnable() {
				public void run() {
					// Perform the call to JavaScript on the Browser.
					OtxHmiWebApplication.this.browserExecute(browser, javascriptCode);
				}
			});
        }
	}
	
	/**
	 * OTX applications go to the queue and procedure handler; all others only switch application
	 * selection on or off.
	 */
	public void notifyApplication(final ApplicationNotification notification) {
		if ( notification.getApplication().isOtx() ) {
	        handleOtxApplicationNotification(notification);
		} else {
	        handleComplexToolApplicationNotification(notification);			
		}

	}
	
	/**
	 * A LOCKED baton on an OTX application makes this host exclusive by its application id; any
	 * other baton state removes the exclusivity. Null notifications, null applications and non-OTX
	 * applications are ignored.
	 */
	public void notifyApplicationBaton(final ApplicationBatonNotification notification) {
		HmiApplicationManager hmiApplicationManager = getHmiApplicationManager();
		if (notification != null && notification.getApplication() != null && notification.getApplication().isOtx()) {
			if (notification.getApplicationBatonState().equals(ApplicationBatonState.LOCKED)){
				hmiApplicationManager.makeAppExclusive(hmiApplicationManager.findApplication(OTX_APPLICATION_ID));
			} else {
				hmiApplicationManager.removeAppExclusive();
			}
		}
	}
	
	/**
	 * Every caller runs this inside a runnable on the UI thread, which SWT needs for browser
	 * calls. A disposed browser is skipped, and a false result from execute is only logged.
	 */
	private void browserExecute(Browser browser, String javascriptCode) {
		LOG.trace("Executing: \"" + javascriptCode + "\"");
		if(!browser.isDisposed()){
			if (browser.execute(javascriptCode) == false) {
				LOG.error("*** CALL FAILED ***");
			}
		}
	}

	/**
	 * Reacts only when a bundle application exists. First it handles busy screens and closes the
	 * view when the last application stops or a start is aborted. When the queue contains the
	 * bundle application, it then updates the queue state under the instance lock and may ask the
	 * user what to do next. Finally it sends the notification to the page with the intermediary
	 * screen flag.
	 */
	private void handleOtxApplicationNotification(final ApplicationNotification notification) {
		
		// perform the desired action
		Application bundleApplication = getBundleApplication();
		if (bundleApplication != null) {
			// Only a queue that contains the bundle application concerns this host; the busy
			// screen and start-abort handling below run regardless.
			boolean appQueueContainsBundleApp = notification.getApplicationQueue().contains(bundleApplication);
			ApplicationNotification.EventType notificationEventType = notification.getEventType();
			
			if (ApplicationNotification.EventType.APPLICATION_STOPPED.equals(notificationEventType)) {
				if ((appQueueContainsBundleApp)) {
					// Close any open busy screen
					if (busyScreenData != null) {
						// The busy screen is closed on the UI thread and its handle is cleared
						// once syncExec has returned.
						DisplayUtils.syncExec(new Runnable() {
							@Override
							public void run() {
								BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
							}
						});
						busyScreenData = null;
					}
					
					// For a queue [A, B, C], A stopping gives index 0 < 2, so there is a next
					// application; C stopping gives 2 < 2, which is false, so a successful end
					// closes the view.
					if (!hasNextApplication(notification.getApplication(), notification.getApplicationQueue())
							&& notification.getApplicationState().isSuccessfulEndState()) {
						closeApplicationView();
					}
					
					// The error dialog blocks this notification thread until the user dismisses it
					// on the page.
					if (!hasNextApplication(notification.getApplication(), notification.getApplicationQueue())
							&& notification.getApplicationState().isUnsuccessfulEndState()) {
						String title = Translator.getMessage("fdt.error");
						String appName = bundleApplication.getTitle();
						String message = appName + " " + Translator.getMessage("otx.app.error.state");
						displayMessageDialog(title, message, MessageType.ERROR);
					}
				}
			}
			
			// Only an ABORTED state closes the view after a start is aborted; other states fall
			// through.
			if (ApplicationNotification.EventType.APPLICATION_START_ABORTED.equals(notificationEventType)) {
				if (ApplicationState.ABORTED.equals(notification.getApplicationState())) {
					closeApplicationView();
				}
			}
			
			if (ApplicationNotification.EventType.POST_OTX_PROCESSING.equals(notificationEventType)) {
				DisplayUtils.syncExec(new Runnable() {
					@Override
					public void run() {
						// The handle returned by showBusyScreen is kept so that a later stop or
						// finish notification can close this same busy screen.
						busyScreenData = BusyScreenManager.getInstance().showBusyScreen(notification.getApplication().getTitle(),
								Translator.getMessage("processing.pleasewait"));
					}
				});
			}

			if (ApplicationNotification.EventType.POST_OTX_PROCESSING_FINISH.equals(notificationEventType)) {
				DisplayUtils.syncExec(new Runnable() {
					@Override
					public void run() {
						// Closes the stored handle and clears it on the UI thread.
						BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
						busyScreenData = null;
					}
				});
			}
			
			if (appQueueContainsBundleApp) {
				// This is a QUEUED procedure for our OTX application, so we must respond to this
				boolean isIntermediaryScreenRequired = false;

				// While a dialog in this block waits for the user, getTitle and queryClose block
				// on the same lock.
				synchronized(this) {
					// Store the application queue, we need this for coordinated flash procedure
					// support when it fails.
					applicationQueue = notification.getApplicationQueue();
			        // For three non-orchestrator applications, the queue is chained. On the second
			        // STOPPED the count is 2 against a size of 3, so it is not the last one and
			        // the intermediary screen is needed; on the third STOPPED the count is 3, so
			        // it is not needed.
			        boolean isCoordinatedFlash = isCoordinatedFlash(applicationQueue);
			        boolean isChainedOtxProcedures = !isCoordinatedFlash && applicationQueue.size() > 1;
			        // Computed before APPLICATION_STARTED increments the count below, so a started
			        // notification sees the count from before its own start.
			        boolean isLastProcedure = currentAppCount >= applicationQueue.size();

					if (ApplicationNotification.EventType.APPLICATION_STARTED.equals(notificationEventType)) {
						// Inc the current count 
						currentAppCount++;
						// Update current application being run for return of the title
						currentApplicationInQueue = notification.getApplication();
					} else if (ApplicationNotification.EventType.APPLICATION_STOPPED.equals(notificationEventType)) {

						// Deref the application in the queue
						currentApplicationInQueue = null;

						if ( isChainedOtxProcedures ) {
							if ( notification.getApplicationState().isSuccessfulEndState()) {
								isIntermediaryScreenRequired = !isLastProcedure;
							} else {
								// Answer 0 retries and 1 aborts; any other answer, such as -1 when
								// onEnd ends the wait, does nothing.
								int result = askUserForNextAction("fdt.error", "otx.app.error.state");
								invokeUserRequest(result);
							}
						} else if ( isCoordinatedFlash ) {
				        	// The orchestrator ends a coordinated flash, so its stop closes the
				        	// view whatever the end state.
				        	if ( isOrchestratorApplication(notification.getApplication()) ) {
				    			closeApplicationView();
				        	} else {
				        		if ( notification.getApplicationState().isSuccessfulEndState()) {
				        			isIntermediaryScreenRequired = !isLastProcedure;
				        		}
				        	}
			        	} else {
			    			// A single procedure was queued so the end of the procedure ends us
			        		if (notification.getApplicationState().equals(ApplicationState.ABORTED)) {
			        			// If the procedure is aborted by the user, automatically close the 
			        			// application.
			        			closeApplicationView();
			        		} else if (notification.getApplicationState().isUnsuccessfulEndState()) {
			       				// With a single queued procedure, abortApplication sends no abort
			       				// command and only closes the view.
			       				abortApplication();
			        		}
			        	}
						
					} else if ( isCoordinatedFlash && ApplicationNotification.EventType.COORDINATED_APPLICATION_STOPPED_FAIL.equals(notificationEventType) ) {
						// An application inside a coordinated flash procedure has failed. Ask the user
						// whether to retry it, resume the queue or abort.
						int result = displayChoiceDialog(Translator.getMessage("coordinated.flash.fail.title"),
								Translator.getMessage("coordinated.flash.fail.question"), MessageType.WARNING, null,
								Translator.getMessage("licensemanager.button.retry"), // retry
								Translator.getMessage("fdt.resume"), // resume
								Translator.getMessage("fdt.abort")); // abort

						// Check result 0 - retry, 1 - resume, 2 - abort
						if ( result == 2 ) {
							// Kill the entire queue
							abortApplication();
						} else {
							// 0 retries the failed application and 1 resumes the queue; -1, when
							// no numeric answer came back, does nothing.
							invokeUserRequestRetryOrResume(result);
						}
						
					} else if ( isCoordinatedFlash && ApplicationNotification.EventType.COORDINATED_APPLICATION_CONTINUE_ON_FAIL.equals(notificationEventType) ) {
								        
				        // The current application being executed has been stopped with fail. Deref the current application running
						// pointer and carry on processing the next application in the queue.
						currentApplicationInQueue = null;
						// The failed application does not stop the queue, so the intermediary
						// screen is shown unless this was the last procedure.
						isIntermediaryScreenRequired = !isLastProcedure;
						
					} else if ( ApplicationNotification.EventType.APPLICATION_FAIL_TO_START.equals(notificationEventType) ) {
						if ( ApplicationState.DOWNLOAD_APPLICATION_FAILURE.equals( notification.getApplicationState()) ) {
							// When there is a failed download status, the procedure failed
							int result = askUserForNextAction("fdt.download.fail", "otx.app.download.fail.message");
							// Answer 0 retries and 1 aborts; other answers leave the queue as it
							// is.
							invokeUserRequest(result);
						}
						
						if ( ApplicationState.ERROR.equals( notification.getApplicationState()) ) {
							// With more than one procedure queued, the user may retry or abort; a
							// single procedure that fails to start closes the view.
							if ( applicationQueue.size() > 1 ) {
								// Allow user to retry or abort if another procedure has been queued behind
								int result = askUserForNextAction("otx.app.start.fail", "otx.app.launch.fail");
								invokeUserRequest(result);
							} else {
			        			// A single procedure failed to start, so close the application.
			        			closeApplicationView();
			        		}
						}
					}
				} // end synchronized block
				
				// Send notification message to browser
				sendApplicationNotificationToBrowser(notification, isIntermediaryScreenRequired);
			}
		}
	}

	/**
	 * While a non-OTX application runs, its entry, found by proc uid, cannot be selected;
	 * selection is enabled again when it stops.
	 */
	private void handleComplexToolApplicationNotification(ApplicationNotification notification) {
		ApplicationNotification.EventType notificationEventType = notification.getEventType();
		if (ApplicationNotification.EventType.APPLICATION_STARTED.equals(notificationEventType)) {
			getHmiApplicationManager().disableApplicationSelection(getHmiApplicationManager().
					findApplication(notification.getApplication().getProcUid()));
		} else if (ApplicationNotification.EventType.APPLICATION_STOPPED.equals(notificationEventType)) {
			getHmiApplicationManager().enableApplicationSelection(getHmiApplicationManager().
					findApplication(notification.getApplication().getProcUid()));
		}
    }
	/**
	 * Asks the next action to the user and gives two options Retry / Abort 
	 *
	 * @param title  translation key of the dialog title
	 * @param msg translation key of the dialog message
	 * @return returns the index of the button clicked
	 *
	 */
	private int askUserForNextAction(String title, String msg) {
		// The option order fixes the indexes: 0 is retry and 1 is abort. A dialog with no numeric
		// answer gives -1.
		return displayChoiceDialog(Translator.getMessage(title), Translator.getMessage(msg), MessageType.WARNING, null,
				Translator.getMessage("licensemanager.button.retry"), // retry
				Translator.getMessage("fdt.abort")); // abort
	}
	
	/**
	 * Invokes the user request to retry the other procedure or to abort it
	 *
	 * @param request = enumerated int value where 0 = retry / 1 = abort
	 * @return void
	 *
	 */
	private void invokeUserRequest(int request) {
		// Only 0 and 1 act; any other value, such as -1, does nothing.
		if ( request == 0 ) {
			retryApplication();
		}		
		if ( request == 1 ) {
			abortApplication();
		}
	}

	/**
	 * Invokes the user request to retry the failed procedure or to resume the queue
	 *
	 * @param request = enumerated int value where 0 = retry / 1 = resume
	 * @return void
	 *
	 */
	private void invokeUserRequestRetryOrResume(int request) {
		// Only 0 and 1 act; any other value, such as -1, does nothing.
		if ( request == 0 ) {
			retryApplication();
		}		
		if ( request == 1 ) {
			resumeApplicationQueue();
		}
	}
	
	/**
	 * Launches the retry application function
	 *
	 * @return void
	 *
	 */
	private void retryApplication() {
		// A service failure is logged at debug level only, and the queue is left as it is.
		try {
			CommandHelper.getCommandInvoker().invoke(new RetryLastFailedApplicationInQueue());
		} catch (ApplicationServiceException exception) {
			LOG.debug(exception.getMessage());
		}
	}
	/**
	 * Abort the application from the queue
	 *
	 * @return void
	 *
	 */
	private void abortApplication() {
		try {
			// Requires applicationQueue to be set. The whole queue is aborted only when it holds
			// more than one application; the view closes in both cases.
			if (applicationQueue.size() > 1){
				CommandHelper.getCommandInvoker().invoke(new AbortApplicationQueue());
			}
			// Not reached if the abort command throws, so the view then stays open.
			closeApplicationView();
		} catch (ApplicationServiceException exception) {
			LOG.debug(exception.getMessage());
		}
	}
	/**
	 * Launches the resume application function
	 *
	 * @return void
	 *
	 */
	private void resumeApplicationQueue() {
		try {
			// A service failure is logged at debug level only.
			CommandHelper.getCommandInvoker().invoke(new ResumeApplicationQueue());
		} catch (ApplicationServiceException exception) {
			LOG.debug(exception.getMessage());
		}
	}
	
	/**
	 * Runs on the UI thread and blocks the notification thread until the page has been called. The
	 * version comes from the manifest resource whose uid matches the proc uid ignoring case, or is
	 * empty when none matches. Title, proc uid and version are escaped for JavaScript, and the
	 * flag is passed as the quoted text "true" or "false".
	 */
	private void sendApplicationNotificationToBrowser(final ApplicationNotification notification, final boolean isIntermediaryScreenRequired) {
        DisplayUtils.syncExec(new Runnable() {
			public void run() {
				Browser browser = OtxHmiWebApplication.this.otxHmiView.getBrowser();
				if (browser != null && ! browser.isDisposed()) {
					String eventType = String.valueOf(notification.getEventType());
					Application app = notification.getApplication();
					if (app != null) {
						String gNumber = app.getProcUid();				
						String title = app.getTitle();
						String version = "";
						CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
						if(commandInvoker != null) {
							try {
								// A manifest failure is logged and the notification is still sent
								// with an empty version.
								ApplicationManifest manifest = commandInvoker.invoke(new GetApplicationManifest(app, true));
								Set<ResourceMetadata> x = manifest.getApplicationResources();
								for (ResourceMetadata r : x) {
									ResourceKey rk = r.getResourceKey();
									String uid = rk.getUid();
									// The first matching resource wins; later matches are ignored.
									if ( gNumber.equalsIgnoreCase(uid) ) {
										version = r.getVersion();
										break;
									}
								}
							} catch (ApplicationManifestServiceException e) {
								LOG.error("Failed to get application version.", e);
							}
						}
						// Escape the values so they cannot break out of the JavaScript string literals
						String jsCode = String.format("__fdtOtxApplicationNotificationHandler(\"%s\", \"%s\", \"%s\", \"%s\", \"%b\")", 
								eventType, StringEscapeUtils.escapeJavaScript(gNumber), StringEscapeUtils.escapeJavaScript(title),
								StringEscapeUtils.escapeJavaScript(version), isIntermediaryScreenRequired);
						// For example, this gives
						// __fdtOtxApplicationNotificationHandler("APPLICATION_STARTED", "uid",
						// "title", "", "true").
						browserExecute(browser, jsCode);
					}
				}
			}
       });
	}
	
	/**
	 * In a coordinated flash, every application except the orchestrator has a next one. Otherwise
	 * the position decides; an application missing from the queue gives index -1, so with a
	 * one-item queue -1 < 0 reports that a next application exists.
	 */
	private boolean hasNextApplication(Application application, List<Application> applicationQueue) {
        if (isCoordinatedFlash(applicationQueue)) {
        	// If this is a coordinated flash procedure the last application in the queue is always 
        	// the orchestrator routine.  There are no 'next' routines.
        	return !isOrchestratorApplication(application);
        }
        
        // Return true if the supplied application is not the last item in the queue.
		return applicationQueue.indexOf(application) < applicationQueue.size() - 1;
	}
	
	/**
	 * An empty queue has no orchestrator, so it is not a coordinated flash.
	 */
	private boolean isCoordinatedFlash(List<Application> applicationQueue) {
		// Coordinated flash if any item in the queue is an orchestrator application
        for (Application application : applicationQueue) {
    		if (isOrchestratorApplication(application)) {
    	        return true;
    		}
        }
        return false;
	}
	
	/**
	 * A missing function type counts as not an orchestrator.
	 */
	private boolean isOrchestratorApplication(Application application) {
		OTXFunctionType functionType = application.getFunctionType();
		return functionType == null ? false : functionType == OTXFunctionType.ORCHESTRATOR;
	}
	
	/**
	 * 
	 * Register this wrapper for application and baton notifications
	 */
	protected void registerForApplicationNotification() {
		
		// Registers one listener for application notifications and one for baton notifications,
		// and keeps both ids for deregistration. If the first registration throws, the second is
		// not tried and both ids stay null.
		try {
			applicationListenerId = CommandHelper.getCommandInvoker().invoke(new RegisterPushNotificationListener(
					PushNotificationType.APPLICATION, new PushNotificationListener<ApplicationNotification>() {
						@Override
						public void notify(ApplicationNotification notification) {
							
							// Notifications are handled on whatever thread the notifier uses; the
							// handlers switch to the UI thread themselves where needed.
							notifyApplication(notification);
						}
					}));

			applicationBatonListenerId = CommandHelper.getCommandInvoker().invoke(new RegisterPushNotificationListener(
					PushNotificationType.APPLICATION_BATON, new PushNotificationListener<ApplicationBatonNotification>() {
						@Override
						public void notify(ApplicationBatonNotification notification) {
							notifyApplicationBaton(notification);
						}
					}));

		} catch (CommandInvokerException | NotifierException e) {
			LOG.error("Failed to register for application notification", e);
		}
	}
	
	/**
	 * 
	 * Deregister this wrapper from application and baton notifications
	 */
	private void deregisterFromApplicationNotification() {
		
		// Each id is deregistered only when registration succeeded; if the first deregistration
		// throws, the second is skipped.
		try {
			if (applicationListenerId != null) {
				CommandHelper.getCommandInvoker().invoke(new DeregisterPushNotificationListener(applicationListenerId));
			}
			if (applicationBatonListenerId != null) {
				CommandHelper.getCommandInvoker().invoke(new DeregisterPushNotificationListener(applicationBatonListenerId));
			}
		} catch (CommandInvokerException | NotifierException e) {
			LOG.error("Failed to deregister from application notification", e);
		}
	}

	/**
	 * Does nothing; the list is left unchanged.
	 */
	@Override
	public void listWrapperAddAll(String screenName, String screenID, String variableType,
			String variableName, String jsonCollection) {
	}
	
	/**
	 * Fixed id of this application, separate from the id that notifyApplicationBaton uses with
	 * findApplication.
	 */
	@Override
	public String getId(){
		return "hmi-web-application";
	}

	/**
	 * Opens a native directory dialog on the UI thread and waits for it. The chosen path is
	 * returned, or an empty string when the dialog is cancelled.
	 */
	@Override
	public String displaySelectDirectoryDialog(String title, String message, String initialPath) throws CommonDialogsException {
		
	  	final HmiApplicationView view = getHmiApplicationView();
        // The builder carries the result out of the UI-thread runnable, since a local String could
        // not be assigned from inside it.
        final StringBuilder sb = new StringBuilder();
        
		DisplayUtils.syncExec(new Runnable() {
			public void run() {
				// When the dialog is cancelled it returns null, and nothing is appended.
				final DirectoryDialog dialog = new DirectoryDialog(view.getShell(), SWT.SAVE);
		        final String directory = dialog.open();
		        if (directory != null) {
		        	sb.append(directory);
		        }
			}
		});
		
		return sb.toString();
	}


	/**
	 * Same flow as displayInputDialog, but calls the page's warranty dealer code dialog; a
	 * non-String answer or a serialization failure gives null.
	 */
	@Override
	public String displayWarrantyDealerCodeDialog(String title
			, String message, String instruction, String initialValue) {
		String result = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory jf = new JsonFactory();
			StringWriter sw = new StringWriter();
			JsonGenerator jg =  jf.createGenerator(sw);
			jg.useDefaultPrettyPrinter();

			ObjectNode rootObjectNode = mapper.createObjectNode();
			rootObjectNode.put("title", title);
			rootObjectNode.put("message", message);
			rootObjectNode.put("instruction", instruction);
			rootObjectNode.put("initialValue", initialValue);
			mapper.writeValue(jg, rootObjectNode);
			String jsonString = sw.toString();

			Object resultObject = doModalDialog("displayWarrantyDealerCodeDialog", jsonString);
			if (resultObject instanceof String) {
				result = (String) resultObject;	
			} 
		} catch (IOException e) {
			LOG.error("displayWarrantyDealerCodeDialog failed", e);
		}
		
		LOG.debug("Warranty Dealer Code Dialog returned result: ", result);
		return result;

	}

	/**
	 * Opens a native open-file dialog on the UI thread and blocks until it closes. Every selected
	 * name is joined with the dialog's filter path, and cancelling returns an empty list.
	 */
	@Override
	public List<String> displayOpenFileDialog(String title, String message, 
			final String initialPath, final String extensions, 
			final boolean allowMultiSelect, final boolean checkFileExists) throws CommonDialogsException {

    	final List<String> openFileList = new ArrayList<String>();
        
    	DisplayUtils.syncExec(new Runnable() {
			public void run() {
				int style;
		    	// Multiple selection is allowed only when the caller asks for it.
		    	if (allowMultiSelect) {
		    		style = SWT.OPEN | SWT.MULTI;
		    	} else {
		    		style = SWT.OPEN;
		    	}
		    	
				final HmiApplicationView view = getHmiApplicationView();
				
				// Open File dialog
		        final FileDialog dialog = new FileDialog(view.getShell(), style);
		        
		        // The single extensions string serves as both the filter's display name and its
		        // pattern.
		        dialog.setFilterNames(new String[]{extensions});
		        dialog.setFilterExtensions(new String[]{extensions});
		        dialog.setFilterPath(initialPath);
		        String filePath = dialog.open();
		        if (filePath != null) {
		        	String[] fileNames = dialog.getFileNames();
		        	for (String fileName: fileNames) {
		        		// For example, filter path "/data" with a selection of a.txt and b.txt
		        		// gives "/data/a.txt" and "/data/b.txt".
		        		openFileList.add(new File(dialog.getFilterPath(), fileName).getPath());
		        	}
		        }
			}
		});
        
        return openFileList;
	}

	/**
	 * Opens a native save-file dialog on the UI thread and returns the chosen full path, or an
	 * empty string when the dialog is cancelled.
	 */
	@Override
	public String displaySaveFileDialog(String title, String message, 
			final String initialPath, final String extensions, final boolean checkFileExists) throws CommonDialogsException {

		final StringBuilder sb = new StringBuilder();
		
		DisplayUtils.syncExec(new Runnable() {
			public void run() {
				int style = SWT.SAVE;
		    	
				final HmiApplicationView view = getHmiApplicationView();
		    	
				// Save File dialog
		        final FileDialog dialog = new FileDialog(view.getShell(), SWT.SAVE);
		        
		        // The single extensions string serves as both the filter's display name and its
		        // pattern.
		        dialog.setFilterNames(new String[]{extensions});
		        dialog.setFilterExtensions(new String[]{extensions});
		        dialog.setFilterPath(initialPath);
		        String filePath = dialog.open();
		        // When the dialog is cancelled, nothing is appended.
		        if (filePath != null) {
		        	sb.append(filePath);
		        }
			}
		});
        
        // return the saved filename in the string builder
        return sb.toString();
	}
	
}
