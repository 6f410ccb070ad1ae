/*
 * Drives a table-based live data screen for the data logger. It turns the selected signals into
 * display signals and puts those with an entry in the shared results map first. It pushes the list
 * into one or two tables on the UI thread. Recording callbacks from a RecordingOrchestrator update
 * the playback tab's countdown and progress bar and set or clear app exclusivity. Comms failures
 * abort any recording in progress, run a key-status check and can pause acquisition. Unit-change
 * notifications are handled according to the baton owner, and disposal stops the threads and
 * removes the registrations made in the constructor.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.LiveDisplayDataloggerPopupCommandReceiver;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidget;
import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerHmiApplication;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.PlaybackTabItem;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerCheckKSMCommand;
import com.melbevan.fdt.hmi.datalogger.commands.TriggerRemoveCommand;
import com.melbevan.fdt.hmi.datalogger.livedisplay.recordingorchestrator.RecordingGui;
import com.melbevan.fdt.hmi.datalogger.livedisplay.recordingorchestrator.RecordingOrchestrator;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.host.popups.ToolTipPopup;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiSignalComparator;
import com.melbevan.fdt.hmi.tools.common.HmiSignalComparator.ComparatorField;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.DataLoggerResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.DlcSettingsConfig;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Many listener callbacks from the update worker and settings interfaces are empty here, because
 * this screen shows values through tables refreshed by updateSignalViews and
 * updateTableAfterRefresh rather than through plots.
 */
public class LiveDisplayScreenRD extends CommonLiveDisplayScreen
      implements HmiUpdateWorkerListener, SettingsUpdateListener, UnitChangeListener, RecordingGui, OscStatusListener {

   private static final Logger    LOG                           = LoggerFactory.getLogger(LiveDisplayScreenRD.class);
   private boolean                bUserCancelledCommsPopup      = false;
   /**
    * Listeners are told when triggers are cleared and when a recording stops, each time with a
    * fresh HmiToolsEvent whose source is this screen.
    */
   private Vector<LiveDisplayScreenListener> listeners          = new Vector<LiveDisplayScreenListener>();
   private HmiUpdateWorker        hmiUpdateWorker;

   private LiveDisplayCommandBarRD commandBarRD;
   /**
    * Static, so the flag is shared by every instance and is set through the static setter rather
    * than per screen.
    */
   private static boolean         dataAcquisitionRunning        = false;
   protected LiveDisplayWidget    settingsWidget;
   private CaptureSettings        captureSettings               = new CaptureSettings();
   /**
    * The last playback duration the settings dialog reported; updateCaptureSettings compares
    * against this value rather than against captureSettings.
    */
   private int                    previousDuration;
   /**
    * Chooses between clearing only the selected plot signal's trigger (true) and clearing every
    * signal's trigger (false) in clearTriggers.
    */
   private boolean                clearSingleTrigger            = false;
   final static String            ALL                           = "ALL";
   final static String            SINGLE                        = "SINGLE";

   private ThemeEngine            themeEngine                   = null;
   private int                    numberOfSignalsinCommandedMode= 0;
   private final LiveDisplayScreenUtil liveDisplayScreenUtil;
   /**
    * One-shot guard shared by the negative-response, no-response and rapid-data-stop handlers: the
    * first event that passes it clears it, and nothing in this class sets it back to true, so
    * later such events are ignored here.
    */
   protected boolean              isRetryRapidDataStop          = true;
   private boolean                rapidDataStop                 = false;
   private static final long      DEFAULT_TIME                  = -1;
   /**
    * Both progress caches start at -1, which no real countdown produces, so the first progress
    * update always pushes values to the playback tab.
    */
   private long                   previousTimeSeconds           = DEFAULT_TIME;
   private long                   previousPrgBarSeconds         = DEFAULT_TIME;
   private final PlaybackTabItem playBackTabItem;
   private final DlPlaybackScreenImpl playbackScreen; 
   /**
    * Holds the per-signal configuration built at the last save, and getSignalConfig returns it as
    * it is.
    */
   private Map<Signal, SignalLiveDisplayConfiguration> signalConfig = new HashMap<Signal, SignalLiveDisplayConfiguration>(); 
   private final ObjectFactory idsToolsFactory;
   private final IDSTools idsTools;
   private DatatypeFactory dataTypeFactory = null;
   
	private RecordingOrchestrator recordingOrchestrator;
	private boolean isPlaybackTabActive = false;
	private ListWrapper<MultiSignal> signalsListWrapper = null;
	private MapWrapper<SignalId, SignalLiveDisplayConfiguration> configMapWrapper = null;
	private boolean isDiagSession = false;
	private boolean isCFRMode = false;
	private boolean unitChangeEnabled = false;
	private boolean isLDRestart = false;
	/**
	 * Static map keyed by signal acronym and replaced through updateHmiSignals. It must be set
	 * before a screen is built, because generateLiveDisplayScreenRD looks up every acronym in it.
	 */
	private static Map<String, RDDidData> hmiSignalsResultsMap;
	/**
	 * The signals whose acronym has an entry in the results map, so they can be listed ahead of
	 * the others.
	 */
	private List<HmiSignal> supportedPidList = new ArrayList<HmiSignal>();
	/**
	 * The signals with no entry in the results map, kept so that refreshes can list them after the
	 * supported ones.
	 */
	private List<HmiSignal> unsupportedPidList = new ArrayList<HmiSignal>();
	private List<HmiSignal> allSignals = new ArrayList<HmiSignal>();
	
	@SuppressFBWarnings({"BC_UNCONFIRMED_CAST_OF_RETURN_VALUE", "SIC_INNER_SHOULD_BE_STATIC_ANON"})
	public LiveDisplayScreenRD(HmiApplication hmiApplication, Composite parent,   
			final ListWrapper<MultiSignal> signalsListWrapper, final MapWrapper<SignalId, SignalLiveDisplayConfiguration> configMapWrapper, ListWrapper<Converter<?>> convertersListWrapper, boolean isCFRMode) {
      super(parent, hmiApplication );
      
      String str = "DataloggerRD :Started Live display after session creation";
      if(hmiApplication instanceof DataLoggerHmiApplication){

          DataLoggerHmiApplication dlHmiApplication = (DataLoggerHmiApplication)hmiApplication;
          AuthorLogUtil.createAuthorLogInfo(dlHmiApplication.getBundleApplication(),str );
      }
      
      this.isCFRMode = isCFRMode;
      DataLoggerRdApplicationView appView = DataLoggerRdApplicationView.getSingleton(isCFRMode);
      playBackTabItem = appView.getPlayBackTabItem();
      playbackScreen = appView.getPlayBackScreen();
      
      // The orchestrator is created and started before the widgets, and it calls back into this
      // screen through the RecordingGui methods.
      recordingOrchestrator = new RecordingOrchestrator(this, hmiApplication);
      recordingOrchestrator.startRecordingOrchestrator();
   
      this.signalsListWrapper = signalsListWrapper;
      this.configMapWrapper = configMapWrapper;
      
      this.idsToolsFactory = new ObjectFactory();
      this.idsTools = new IDSTools();
      
      // If the factory cannot be created the error is only logged and dataTypeFactory stays null,
      // while construction carries on.
      try {
    	  dataTypeFactory = DatatypeFactory.newInstance();
      } catch (DatatypeConfigurationException e) {
    	  LOG.error("!!DatatypeFactory could not be created!!", e);
      }
      
      // Registers the popup receiver whose checkUserOption delegates to LiveDisplayHelper; the
      // dispose path unregisters command receivers through LiveDisplayHelper.
      registerCommandReceivers();
      
      themeEngine = ThemeEngine.getInstance();
               
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 1;
      gridLayout.marginHeight = 0;
      gridLayout.marginWidth = 0;
      gridLayout.marginTop = DisplayScaling.scaleToDpiY(4);
      gridLayout.marginLeft = DisplayScaling.scaleToDpiX(8);
      gridLayout.marginRight = DisplayScaling.scaleToDpiX(8);
      gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
      gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);
      setLayout(gridLayout);
      
      // Disposal of this composite triggers stop, receiver removal and deregistration of the
      // unit-change listener, which pairs with the registrations made during construction.
      addDisposeListener(new DisposeListener() {

         @Override
         public void widgetDisposed(DisposeEvent e) {
            liveDisplayScreenWidgetDisposed();
         }

      });
      
      // The util must exist before generateLiveDisplayScreenRD runs, because the command bar is
      // built with it and its selection handler calls it.
      liveDisplayScreenUtil = new LiveDisplayScreenUtil(this);      
	  registerUnitChangeListener();
	  generateLiveDisplayScreenRD(convertersListWrapper); 
      
	}
	
	/**
	 * Builds the command bar and the plots, then creates the signal list, sends a feedback event
	 * listing the selected acronyms and reorders the signals. It orders supported signals first,
	 * then unsupported ones, then the static signals, and finally shows the table view.
	 */
	public void generateLiveDisplayScreenRD(ListWrapper<Converter<?>> convertersListWrapper){
		commandBarRD = new LiveDisplayCommandBarRD(this, SWT.NULL, liveDisplayScreenUtil);

	      GridData gd = new GridData();
	      gd.grabExcessHorizontalSpace = true;
	      gd.grabExcessVerticalSpace = false;
	      gd.horizontalAlignment = SWT.FILL;
	      gd.horizontalSpan = 2;      
	      commandBarRD.setLayoutData(gd);
	      // Every command bar selection is handed to the util with a null first argument and this
	      // screen as the target.
	      commandBarRD.addSelectionListener(new SelectionAdapter() {

	         @Override
	         public void widgetSelected(SelectionEvent e) {
	            liveDisplayScreenUtil.commandBarSelectionHandler(null, LiveDisplayScreenRD.this, e);
	         }
	      });
	      
	      createPlots(this, false); // Datalogger: Create LiveDisplay screen
	      
	      // Fills a rectangle 2 pixels larger on each side than the command bar, so the theme's
	      // border colour shows as a 2-pixel frame around it.
	      addListener(SWT.Paint, new Listener() {
	          @Override
	          public void handleEvent(Event e) {
	             e.gc.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BORDER));
	             Rectangle rect = commandBarRD.getBounds();
	             Rectangle rect1 = new Rectangle(rect.x-2, rect.y-2, rect.width+4, rect.height+4);
	             e.gc.setLineStyle(SWT.LINE_SOLID);
	             e.gc.setLineWidth(4);              
	             e.gc.fillRectangle(rect1);
	          }
	       });
	        
	      // The same creation call is used in recreateHmiSignalsAndWidgets. Here the result is
	      // sorted by acronym straight away, so the unsupported group later keeps acronym order as
	      // well.
	      hmiSignals = LiveDisplayHelper.createHmiSignals(signalsListWrapper,convertersListWrapper, false, isCFRMode, configMapWrapper);
	      Collections.sort(hmiSignals, new HmiSignalComparator(ComparatorField.ACRONYM)); 
	      // The first pane of the sash gets one fifth of the space and the second gets four
	      // fifths.
	      sashForm.setWeights(new int[] {1,4});
	      
	      // The feedback event is only built when at least one signal was selected. Its category
	      // text holds the acronyms sorted alphabetically, for example [ECT, RPM, VSS].
	      if(!hmiSignals.isEmpty()){
	    	  DataLoggerResultType dataLoggerResultType = idsToolsFactory.createDataLoggerResultType();
	    	  GregorianCalendar calendar = new GregorianCalendar();
	    	  List<String> signalAcronym = new ArrayList<String>();
	    	  dataLoggerResultType.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));
	    	  for (HmiSignal hmiSignal : hmiSignals) {
	    		  signalAcronym.add(hmiSignal.getAcronym());
	    	  }
	    	  Collections.sort(signalAcronym);
	    	  dataLoggerResultType.getDataLoggerCategory().add("LiveDisplayEntry Selected Parameters: "+signalAcronym.toString());
	    	  try {
	    		  // The IDSTools instance is reused across calls, so its contents are cleared
	    		  // first to make the event carry only this entry.
	    		  idsTools.getContents().clear();
	    		  idsTools.getContents().add(idsToolsFactory.createDataLogger(dataLoggerResultType));
	    		  // The same application id string is compared with the baton owner's proc uid in
	    		  // unitChangeNotification.
	    		  com.melbevan.otx.services.session.feedback.model_.fdrs.Event event = new EventBuilder().setContent(idsTools).setApplicationId("G1823197").createEvent();
	    		  // Stored asynchronously; only a SessionException raised here is logged, and the
	    		  // screen build continues either way.
	    		  CommandUtil.invokeCommandAsync(new  StoreEvent(event));
	    	  } catch (SessionException e) {
	    		  LOG.error("SessionException when trying to store an event",e);
	    	  }
	      }
	      
	      // Splits the signals on whether their acronym is a key of the static results map. For
	      // example, with signals A, B and C and map keys {A, C}, supported is [A, C] and
	      // unsupported is [B].
	      for(HmiSignal hmiSignal: hmiSignals){
	    		  if(hmiSignalsResultsMap.containsKey(hmiSignal.getAcronym())){
	    			  supportedPidList.add(hmiSignal);
	    		  } else {
	    			  unsupportedPidList.add(hmiSignal);
	    		  }
	      }
	      
	      // The rebuilt list is the sorted supported signals, then the unsupported signals in
	      // their existing order, then the static signals from LiveDisplayHelper. With the example
	      // above that gives A, C, B and then the static signals.
	      allSignals.addAll(supportedPidList);
	      Collections.sort(allSignals, new HmiSignalComparator(ComparatorField.ACRONYM));
	      allSignals.addAll(unsupportedPidList);
	      hmiSignals.clear();
	      hmiSignals.addAll(allSignals);
	      hmiSignals.addAll(LiveDisplayHelper.getStaticSignals(isCFRMode));
	      
	      // Marks the tracked widget-creation operation, registered under the view's class name,
	      // as succeeded once the signal list is ready.
	      OperationManager.retrieveTrackedOperation(DataLoggerApplicationView.class.getName(), "Widget creation")
	              .succeed();
	      
	      showTableView();
	}
	
	public LiveDisplayCommandBarRD getCommandBarRD() {
		return commandBarRD;
	}
	  
	/**
	 * Replaces the shared results map for all screens. Lists that have already been split keep
	 * their split until a screen is built again.
	 */
	public static void updateHmiSignals(Map<String, RDDidData> hmiSignalResultsMap) {
		LiveDisplayScreenRD.hmiSignalsResultsMap = hmiSignalResultsMap;
	}
	
	/**
	 * Rebuilds hmiSignals from the stored split. When the command bar is not in selection state,
	 * only the supported group is sorted and unsupported signals follow it. In selection state the
	 * combined list is sorted, so the two groups mix by acronym. Static signals always go last.
	 */
	public void updateTableAfterRefresh() {
		hmiSignals.clear();
	    hmiSignals.addAll(this.supportedPidList);
	    if (!commandBarRD.isSelectionState()) {
	       Collections.sort(hmiSignals, new HmiSignalComparator(ComparatorField.ACRONYM));
	    }
	    hmiSignals.addAll(this.unsupportedPidList);
	    if (commandBarRD.isSelectionState()) {
        Collections.sort(hmiSignals, new HmiSignalComparator(ComparatorField.ACRONYM));
	    }
    	hmiSignals.addAll(LiveDisplayHelper.getStaticSignals(isCFRMode));
	    LOG.info("Update Table After Refresh");
		updateRDTable();
	}

	
	
	/**
	 * Distributes the signals over the tables and refreshes them.
	 */
	private void updateRDTable() {
        // Runs on the UI thread and does nothing once the table screen is gone.
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
            	if (rdTableViewScreen != null && !rdTableViewScreen.isDisposed()) {
               		// With 25 or fewer signals, the first table gets them all. From 26 to 50, the
               		// first table gets 25 and the second gets the rest, so a list of 40 is split
               		// 25 and 15.
               		if (hmiSignals.size() <= 25) {
                  		rdTableViewScreen.getTableList().get(0)
                        .setData(hmiSignals);
               		} else if (hmiSignals.size() >= 25 && hmiSignals.size() <= 50) {
   		            rdTableViewScreen.getTableList().get(0)
   		                  .setData(hmiSignals.subList(0, 25));		            
              		rdTableViewScreen.getTableList().get(1)
   		                  .setData(hmiSignals.subList(25, hmiSignals.size()));
                } else {
                   // Above 50, the list is split at ceil(n/2), so 51 signals give 26 and 25. The
                   // sublists are views backed by hmiSignals.
                   rdTableViewScreen.getTableList().get(0)
                         .setData(hmiSignals.subList(0, (int)Math.ceil(hmiSignals.size() / 2.0f)));
                   rdTableViewScreen.getTableList().get(1)
                         .setData(hmiSignals.subList((int)Math.ceil(hmiSignals.size() / 2.0f), hmiSignals.size()));
                }
               		for (Table table : rdTableViewScreen.getTableList()) {
               			rdTableViewScreen.displayDataInTable(table);
                    } 
                } 
            } 
        });
    }

   public void addLiveDisplayListener(LiveDisplayScreenListener listener) {
      listeners.add(listener);
   }

   public void removeLiveDisplayListener(LiveDisplayScreenListener listener) {
      listeners.remove(listener);
   }

   public List<LiveDisplayScreenListener> getLiveDisplayListeners() {
      return listeners;
   }
   
   /**
    * Each listener gets its own call with a new event; the Vector is iterated without extra
    * locking.
    */
   private void notifyClearTriggersData() {
      HmiToolsEvent e = new HmiToolsEvent(this);
      for (LiveDisplayScreenListener listener : listeners) {
         listener.clearTriggersData(e);
      }
   }
   
   private void notifyRecordingStopped(Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles,
			RecordingMetaVehicleFile lastRecordingMetaVehicleFile) {
		HmiToolsEvent e = new HmiToolsEvent(this);
		for (LiveDisplayScreenListener listener : listeners) {
			listener.recordingStopped(e, allAvailableRecordingMetaVehicleFiles, lastRecordingMetaVehicleFile);
		}
	}
   
   /**
    * Creates and subscribes a worker only on the first start. stopThreads nulls it, so the next
    * start builds a fresh worker.
    */
   public void start() {
	   if (hmiUpdateWorker == null) {
		   hmiUpdateWorker = new HmiUpdateWorker();
		   hmiUpdateWorker.addHmiUpdateWorkerListener(this);
	   }
	   hmiUpdateWorker.start();
   }

   /**
    * Logs, tells the application to stop, and then stops the local worker. It assumes the
    * application is a DataLoggerHmiApplication and casts without a check.
    */
   public void stop() {
	   HmiApplication hmiApplication = getHmiApplication();
	   DataLoggerHmiApplication dlHmiApplication = (DataLoggerHmiApplication)hmiApplication;
	      
       String str = "Datalogger: Stopped Live display";
	   AuthorLogUtil.createAuthorLogInfo(dlHmiApplication.getBundleApplication(),str);	        
	   liveDisplayScreenUtil.sendStopCommandToApplication();
	   stopThreads();
   }

   public void stopThreads() {
      LOG.info("**************** Stopping hmiupdate and data buffer threads************");
      if (hmiUpdateWorker != null) {
         hmiUpdateWorker.stop();
      }
      hmiUpdateWorker = null;
      HmiApplication hmiApplication = getHmiApplication();
      DataLoggerHmiApplication dlHmiApplication = (DataLoggerHmiApplication)hmiApplication;
      // The configuration is saved only when the data logger application reports that it is
      // ending, not on every stop.
      if(dlHmiApplication.isDLEnding())
      {
          saveLiveDisplayConfiguration();
      }
   }

   @Override
   public void updateDigitalView(boolean forceUpdate) {
   }

   @Override
   public void updatePlotView() {
   }


   @Override
   public void processCommsSample(VehicleCommsSample vehicleCommsSample)  {
  }
   
	/**
	 * Derives both display values from the remaining time. For total 10000 and current 3500, 6500
	 * ms remain, floatTime is 6.5 and the countdown shows 7. The progress key is 1000*(6500/400) =
	 * 16000 through integer division, so the bar is pushed only when the remaining time crosses a
	 * 400 ms boundary.
	 */
	private void setPlaybackControlValues(final long currentProgress, final long totalProgress) {
		long countdownMilliSeconds = totalProgress - currentProgress;
		double floatTime = ((float) totalProgress - currentProgress)/1000;
		int countDownSeconds = (int) Math.ceil(floatTime);
		// The countdown is sent only when the whole-second value changes, which avoids a tab
		// update on every progress callback.
		if(previousTimeSeconds != countDownSeconds) {
			playBackTabItem.setCountDownTimeMs(countDownSeconds);
		}
		previousTimeSeconds = countDownSeconds;

		long progressBarSeconds = (1000 * (countdownMilliSeconds / 400));
		if (previousPrgBarSeconds != progressBarSeconds) {
			playBackTabItem.setProgressBarSelection(currentProgress, totalProgress);
		}
		previousPrgBarSeconds = progressBarSeconds;
	}

   @Override
   public void updateWriteOnlyData() {
   }

   @Override
   public void onCommsDataBufferCleared() {
      clearValues();
   }

   @Override
   public void showLiveDisplayBusyScreen(boolean showScreen) {
   }

   @Override
   public void stopDataBufferThread() {
      
   }
    
   /**
    * Locks hmiSignals while resetting the variables of every non-static signal; static signals
    * keep their values.
    */
   public void clearValues() {
      LOG.info("*****************  In clearValues----clearing the widgets**************");
      synchronized (hmiSignals) {
         for (HmiSignal hmiSignal : hmiSignals) {
            if (!(hmiSignal instanceof HmiStaticSignal)) {
               hmiSignal.getAppVariable().reset();
            }
         }
      }
   }

   @Override
   public void selectSignalWidget(FdtWidget widget) {
   }

   /**
    * Updates the current configuration object in place with the capture durations and a freshly
    * built signal map, then returns it. When there is no current configuration it returns null and
    * changes nothing.
    */
   public LiveDisplayConfiguration createRecordingLiveDisplayConfiguration() {

      // reset the live display config with the config bundled in recording settings of live display
      LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
      if (currentLDConfig != null) {

          if (captureSettings != null) {
             int playbackDuration = captureSettings.getPlayBackDuration();
             int preTriggerDuration = captureSettings.getPreTriggerDuration();
             currentLDConfig.setPlaybackDuration(playbackDuration);
             currentLDConfig.setPreTriggerDuration(preTriggerDuration);
          }
          Map<Signal, SignalLiveDisplayConfiguration> latestSignalConfig = createSignalConfigurationMap();
          currentLDConfig.setSignalLiveDisplayConfigurations(latestSignalConfig);
          
      }
      return currentLDConfig;
   }
   
   /**
    * Rebuilds the signalConfig field, copies it and the capture durations into the current
    * configuration, and persists them under a fixed description. Nothing happens when no current
    * configuration exists.
    */
   public void saveLiveDisplayConfiguration() {
      LiveDisplayConfiguration liveDisplayConfiguration = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
      if ( liveDisplayConfiguration != null) {
         signalConfig = createSignalConfigurationMap();
         liveDisplayConfiguration.setSignalLiveDisplayConfigurations(signalConfig);
         int playbackDuration = captureSettings.getPlayBackDuration();
         int preTriggerDuration = captureSettings.getPreTriggerDuration();
         liveDisplayConfiguration.setPlaybackDuration(playbackDuration);
         liveDisplayConfiguration.setPreTriggerDuration(preTriggerDuration);
         String description = "DataLogger Recording Last Config";
         LiveDisplaySignalConfig.saveConfigurations(description, signalConfig, playbackDuration, preTriggerDuration);
      }
   }

   @Override
   public  Map<Signal, SignalLiveDisplayConfiguration>  createSignalConfigurationMap() {
      // Built from the signal list together with the plot and digital widget containers inherited
      // from the base screen.
      return LiveDisplayHelper.createSignalConfigurationMap(hmiSignals, xyplotContainer, digitalWidgetsContainer);
   }
   
   public void sendDLResetLiveDisplayCommandToApplication() {
      LiveDisplayScreenUtil.sendDLResetLiveDisplayCommandToApplication();
   }
   
   private void updateAcquisitionControlButtons() {
      DisplayUtils.asyncExec(new Runnable() {
         @Override
         public void run() {
         }
      });
   }

   private void updateAcquisitionControlButtonsForPostTrigger() {
   }

   @Override
   public void updateYRange(double highRange, double lowRange) {

      // Works only on the widget chosen as settings widget. That widget must be an FdtPlotWidget
      // whose active series carries its HmiSignal under the HmiSignal class name.
      if (settingsWidget != null) {
         XyPlotSeries selectedSeries = ((FdtPlotWidget) settingsWidget).getActiveXyPlotSeries();
         HmiSignal hmiSignal = (HmiSignal) selectedSeries.getCustomData(HmiSignal.class.getName());
         // The stored display range is kept in MDX units, while the series axis receives the
         // user-unit values as they came in.
         double mdxHighRange = hmiSignal.convertValueUserToMdxUnits(highRange);
         double mdxLowRange = hmiSignal.convertValueUserToMdxUnits(lowRange);
         hmiSignal.setDisplayRangeHigh(mdxHighRange);
         hmiSignal.setDisplayRangeLow(mdxLowRange);
         // For the signal id PVT_VACUUM, high and low are handed to the series in swapped order;
         // every other signal gets low first.
         if(hmiSignal.getMDLItem().getSignalId().equalsIgnoreCase("PVT_VACUUM")){
            selectedSeries.setYMinMax(highRange, lowRange, true);
         }else{
            selectedSeries.setYMinMax(lowRange, highRange, true);
         }
         settingsWidget.updateYRange();
      } 
   }

   @Override
   public void updateTriggers(double upperLimit, double lowerLimit, RangeLimitsType triggerType, boolean autoCapture,
         boolean beepFlag, boolean isTransition, int selectedState, boolean stateNotEqualTo) {
      liveDisplayScreenUtil.updateTriggers(upperLimit, lowerLimit, triggerType, autoCapture, beepFlag, isTransition, selectedState, stateNotEqualTo);
   }

   @Override
   public void updatePlotType(boolean fillSelect, PlotSelectionType plotSelType) {

   }

   @Override
   public void updateCaptureSettings(int playBackDuration, int preTriggerDuration) {
      // Rebuilds the settings, saves the configuration and clears the values only when something
      // changed. For example, if previousDuration is 30 and 30 arrives with the same pre-trigger,
      // nothing happens; if 60 arrives, all three steps run.
      if (playBackDuration != previousDuration || captureSettings == null
            || captureSettings.getPreTriggerDuration() != preTriggerDuration) {
         captureSettings = new CaptureSettings(playBackDuration, preTriggerDuration);
         saveLiveDisplayConfiguration();
         clearValues();
      }
   }

   @Override
   public void updateInstrumentationSettings(double hardwareRange, long sampleRate, long liveSamplePeriod, String sampleRateType,
          int vcmmBlockSize, DlcSettingsConfig dlcSettingsConfig) {
   }
   

   @Override
   public void setPreviousDurationSelection(int previousDurationSelection) {
      previousDuration = previousDurationSelection;
   }

   @Override
   public void processError(ErrorEvent errorEvent) throws VCIException {
     
   }


   @Override
   public void processNegativeResponse(NegativeResponseEvent negativeResponseEvent) {
      
      // Response code 0x78 is only logged and keeps the session going. Any other code, if the
      // guard is still set, aborts recording and runs the key-status check.
      if(negativeResponseEvent.getNegativeResponseCode() != 0x78) {
          if(isRetryRapidDataStop) { 
        	  isRetryRapidDataStop = false;
        	  checkKSMForNegativeResponse(negativeResponseEvent);
          }        	
      } else {
          LOG.debug("Negative response recieved but since it was 78, we are proceeding......");
      }
      
   }


   @Override
   public void processNoResponse(NoResponseEvent noResponseEvent) {
      // The first no-response event runs a key check without the event. If that passes while a
      // diagnostic session was flagged, it shows the module-reset notice. It then clears both
      // flags and repeats the check with the event attached, aborting any recording first.
      if(isRetryRapidDataStop) { 
    	  final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
    	  final boolean keyCheck = commandInvoker.invoke(new DataLoggerCheckKSMCommand());
    	  if (keyCheck && isDiagSession) {
			  LOG.info("Module reset is in progress");
    		  final String messages = Translator.getMessage("module.reset.in.progress") + "\n" + Translator.getMessage("normal.module.operation") + "\n" + Translator.getMessage("caused.by.diagtool.or.condition")
					   + "\n" + Translator.getMessage("application.please.wait");
    		  NotifierDialogPopup.notifyMain(Translator.getMessage("veh.mod.reset"), messages, 400, 130, 5);
    	  }
    	  isDiagSession = false;
    	  isRetryRapidDataStop = false;
    	  checkKSMForNoResponse(noResponseEvent);
      }
   }

   @Override
   public void processRecording(RecordingEvent recordingEvent) {
 	  // Recording and trigger events from data acquisition are handled entirely by the
 	  // orchestrator, which reports back through the RecordingGui callbacks.
 	  recordingOrchestrator.processRecordingDaqEvent(recordingEvent);
   }

   @Override
   public void processTrigger(TriggerEvent triggerEvent) {
	   recordingOrchestrator.processTriggerDaqEvent(triggerEvent);
   }

   /**
    * Resetting a trigger writes zero limits, type NONE, all flags false and state -1, resets the
    * signal's variable, and sends a TriggerRemoveCommand for that signal.
    */
   public void clearTriggers() {
      if(clearSingleTrigger) {
         // The single-trigger path acts only when a plot widget is selected, and it also makes
         // that widget the settings widget used by updateYRange.
         if((selectedWidget != null) && ((selectedWidget instanceof FdtPlotWidget))) {
            settingsWidget = selectedWidget;
            FdtPlotWidget plotWidget = (FdtPlotWidget) selectedWidget;
            XyPlotSeries selectedSeries = plotWidget.getActiveXyPlotSeries();
            HmiSignal selectedHmiSignal = (HmiSignal) selectedSeries.getCustomData(HmiSignal.class.getName());
            selectedHmiSignal.setTriggerSettings(0.0, 0.0, RangeLimitsType.NONE, false, false, false, -1, false);        
            selectedHmiSignal.getAppVariable().reset();
            CommandUtil.invokeCommand(new TriggerRemoveCommand(selectedHmiSignal));
         }   
      } else {
         for(HmiSignal hmiSignal : hmiSignals) {
            hmiSignal.setTriggerSettings(0.0, 0.0, RangeLimitsType.NONE, false, false, false, -1, false);        
            hmiSignal.getAppVariable().reset();
            CommandUtil.invokeCommand(new TriggerRemoveCommand(hmiSignal));

         }
      }        
   }
   
   public void updateSettingsButton(boolean bEnabled) {
   }

   @Override
   public void processMeasurementSample(MeasurementSample measurementSample) {
   }
   @Override
   public void processRapidDataStopEvent(RapidDataStopEvent rapidDataStopEvent) {
      // Shares the one-shot guard with the response handlers, so only the first of these failure
      // events reaches a key-status check.
      if(isRetryRapidDataStop) { 
    	  isRetryRapidDataStop = false;
    	  checkKSMForRapidData(rapidDataStopEvent);
      } 
   }
   
   /**
    * Each failure path follows the same order: abort any recording in progress, wrap the event in
    * a key-status command, then act on its result.
    */
   private void checkKSMForNoResponse(NoResponseEvent noResponseEvent) {
      stopInProgressRecording();
      DataLoggerCheckKSMCommand dataLoggerCheckKSMCommand = new DataLoggerCheckKSMCommand(noResponseEvent);
      checkKeyStatusAndInvokePopup(dataLoggerCheckKSMCommand);
   }
   
   private void checkKSMForNegativeResponse(NegativeResponseEvent negativeResponseEvent) {
      stopInProgressRecording();
      DataLoggerCheckKSMCommand dataLoggerCheckKSMCommand = new DataLoggerCheckKSMCommand(negativeResponseEvent);
      checkKeyStatusAndInvokePopup(dataLoggerCheckKSMCommand);
   }
  
   private void checkKSMForRapidData(RapidDataStopEvent rapidDataStopEvent) {
      stopInProgressRecording();
      DataLoggerCheckKSMCommand dataLoggerCheckKSMCommand = new DataLoggerCheckKSMCommand(rapidDataStopEvent);
      checkKeyStatusAndInvokePopup(dataLoggerCheckKSMCommand);
   }

   /**
    * The command's result is unboxed to a boolean. The rapid-data-stop flag is cleared first and
    * set again only when the check fails, and in that case a pause command is also sent to the
    * application.
    */
   private void checkKeyStatusAndInvokePopup(DataLoggerCheckKSMCommand dataLoggerCheckKSMCommand) {
      boolean ksmChkPassed = (boolean) CommandUtil.invokeCommand(dataLoggerCheckKSMCommand);
      setRapidDataStop(false);
      if (!ksmChkPassed) {
         setRapidDataStop(true);
         liveDisplayScreenUtil.sendPauseCommandToApplication();
      }
   }
   
   /**
    * Unit changes stay disabled while the baton owner is the application with the id used for
    * feedback events. Outside CFR mode they are enabled again once no static signals remain and
    * the live display tab is found; in CFR mode they stay disabled. Any other owner, or no owner,
    * enables them straight away.
    */
   public void unitChangeNotification() {
		final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());		
		if( batonOwner != null && batonOwner.getApplication() != null){
			if(batonOwner.getApplication().getProcUid().equals("G1823197")){
				
				unitChangeEnabled =false; 
				LOG.debug("Unit change notification received.");

				if (!isCFRMode) {
					if (LiveDisplayHelper.isStaticSignalsPresent()) {
						showPopupforFFandSSDataUnitChange();
						LOG.info("GOING TO PARAMETER SCREEN!!");
					}
					// Checked again instead of using else, because the popup above may have called
					// the clear method for the static signals.
					if (!LiveDisplayHelper.isStaticSignalsPresent()) {
						final TabBar tabBar = DataLoggerRdApplicationView.getSingleton(false).getTabBar();
						for (final TabItem tabItem : tabBar.getTabItems()) {
							if (tabItem != null && tabItem.getTabId().equals("DL_LIVE_DISPLAY_TAB")) {

								unitChangeEnabled = true;
								// The live display is reset only when its tab is the one currently
								// selected. Finding the tab alone enables unit changes.
								if (tabItem.isSelected()) {
									sendDLResetLiveDisplayCommandToApplication();

								}
							}
						}
						LOG.debug("Unit change done.");
					}
				}
			}
			else{
				unitChangeEnabled =true;
			}
		}
		else{
			unitChangeEnabled =true;
		}
		LOG.debug("Unit change done.");
	  }
   

	public void showPopupforFFandSSDataUnitChange() {
	
		// syncExec blocks the calling thread until the modal popup on the UI thread is closed, so
		// the clearing has finished before unitChangeNotification continues.
		DisplayUtils.syncExec(new Runnable() {

			@Override
			public void run() {

				final String title = "ff.ss.data";
				String[] messages = { "apply.will.clear", "linx.ff.ss", "datalogger.data", "\n", "\n",
						"vcmmTable.descriptionChanged.text" };
				ToolTipPopup popup = new ToolTipPopup(Translator.getMessage("ff.ss.data"), messages,
						"fdt.yes", "fdt.no", true);
				popup.doModal();

				// Any selection other than SWT.NO clears the static freeze-frame and snapshot
				// signals.
				if (popup.getUserSelection() != SWT.NO) {
					LiveDisplayHelper.clearStaticSignalsFromDataloggerUnitChange();
				}

			}

		});
	}
		
	  public boolean isUnitChangeEnabled() {
		return unitChangeEnabled;
	}

	public void callRecordBeep()
	   {
	   }
   
   public Map<Signal, SignalLiveDisplayConfiguration> getSignalConfig() {
      return this.signalConfig;
   }
   
   @Override 
   public void processMeasurementEvent(MeasurementEvent mEvt) {
   }
   
   public boolean getBUserCancelledCommsPopup(){
      return this.bUserCancelledCommsPopup;
   }
   
   boolean getDataAcquisitionRunning() {
      return dataAcquisitionRunning;
   }
   
   /**
    * Static setter, so the running state is changed for all screens at once.
    */
   public static void setDataAcquisitionRunning(boolean dataAcquisitionRunning) {
      LiveDisplayScreenRD.dataAcquisitionRunning = dataAcquisitionRunning;
   }
   
   public void setRapidDataStop(boolean rapidDataStop) {
      this.rapidDataStop = rapidDataStop;
   }
   
   public Set<RecordingMetaVehicleFile> getAllAvailableRecordingMetaVehicleFiles() {
      return recordingOrchestrator.getAllAvailableRecordingMetaVehicleFiles();

   }
   
   public void startManualRecording() {
      recordingOrchestrator.startManualRecording();
   }

   @Override
   public CaptureSettings getCaptureSettings() {
      return captureSettings;
   }

   @Override
   public LiveDisplayConfiguration getRecordingLiveDisplayConfiguration() {
      return createRecordingLiveDisplayConfiguration();
   }

   @Override
   public void recordingStarting(boolean isManualRecording) {
   }

   /**
    * Makes this application exclusive for the length of the recording; recordingStopped and
    * recordingError both remove the exclusivity again.
    */
   @Override
   public void recordingStarted() {
    	  HmiApplication hmiApplication = getHmiApplication();
    	  hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
    	  
    	  updateAcquisitionControlButtons();
    	  LiveDisplayConfiguration liveDisplayConfig = createRecordingLiveDisplayConfiguration();
    	  // When pre-trigger and playback durations differ, the post-trigger button hook is
    	  // called; with equal durations it is skipped.
    	  if(liveDisplayConfig.getPreTriggerDuration() != liveDisplayConfig.getPlaybackDuration()) {
    		  LOG.trace("Datalogger : Recording pretrigger not set...disabling pause button.");
    		  updateAcquisitionControlButtonsForPostTrigger();
    	  }
    	  // Sets static fields on PlaybackFileManagerEvent: the tool type follows the CFR flag,
    	  // and the data set and archive flag are reset for the new recording.
    	  PlaybackFileManagerEvent.setToolType(isCFRMode ? ToolType.CFR.name() : ToolType.DL.name());
    	  PlaybackFileManagerEvent.setRecordingDataSet(null);
    	  PlaybackFileManagerEvent.setArchiveRecording(false);
    	  
    	  updateSettingsButton(false);
    	  callRecordBeep();
   }

   @Override
   public void recordingProgressUpdated(long currentProgress, long totalProgress) {
      setPlaybackControlValues(currentProgress, totalProgress);
   }

   @Override
   public void recordingStopping() {
		// Ends the progress display as soon as stopping begins. A countdown of -1 is the same
		// value used after a stop or an error.
		playbackScreen.recordingStopped();
		playBackTabItem.updateProgressBarNTimer(false);
		playBackTabItem.setCountDownTimeMs(-1);
	}

	@Override
	public void recordingStopped(Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles,
			RecordingMetaVehicleFile lastRecordingMetaVehicleFile) {
		updateAcquisitionControlButtons();
		notifyRecordingStopped(allAvailableRecordingMetaVehicleFiles, lastRecordingMetaVehicleFile);
		
		// Listeners are notified before the tab shows the new recording count. The bar is then
		// reset to 0 of 10000 before exclusivity is released.
		playBackTabItem.setRecordingCount(allAvailableRecordingMetaVehicleFiles.size());
		playBackTabItem.updateProgressBarNTimer(false);
		playBackTabItem.setProgressBarSelection(0, 10000);
		playBackTabItem.setCountDownTimeMs(-1);
		hmiApplication.getHmiApplicationManager().removeAppExclusive(); 
		updateSettingsButton(true);
	}
	   

	@Override
	public void recordingError() {
		// Resets the playback tab in the same way as recordingStopped and releases exclusivity,
		// but notifies no listeners and leaves the recording count as it is.
		updateAcquisitionControlButtons();
		playBackTabItem.updateProgressBarNTimer(false);
		playBackTabItem.setProgressBarSelection(0, 10000);
		playBackTabItem.setCountDownTimeMs(-1);
		hmiApplication.getHmiApplicationManager().removeAppExclusive(); 
		updateSettingsButton(true);
	}

	@Override
	public void resetTriggerFlags() {
		// A triggered time of -1 means not triggered. Otherwise the flag is cleared more than 6000
		// ms after the trigger, so a trigger at time 10000 is cleared from 16001 onwards.
		for(final HmiSignal hmiSignal : hmiSignals) {
			Variable var = hmiSignal.getAppVariable();
			long triggerTimeStamp = var.getTriggeredTime();
			if( triggerTimeStamp > -1 ) {
				long currentTime = System.currentTimeMillis();
				if(currentTime > triggerTimeStamp + 6000) {  //6 seconds
					var.setTriggeredState(false);
					var.setTriggeredTime(-1);
				}
			}
		}
	}

	@Override
	public void clearingTrigger() {
		// Any recording is aborted before listeners are told to drop their trigger data.
		recordingOrchestrator.abortRecording();
		notifyClearTriggersData();
	}

	@Override
	public void setRecordingStartTimestamp(long timestamp) {
	}

   /**
    * Checks first so the orchestrator is only asked to abort when a recording is actually running.
    */
   private void stopInProgressRecording() {
      if( recordingOrchestrator.isRecordingInProgress() ) {
         recordingOrchestrator.abortRecording();
      }
   }
    
   public void setDiagSession(boolean isDiagSession) {
      this.isDiagSession = isDiagSession;
   }
   
   public void setLDwidgetSelection(boolean isLDRestart){
	   this.isLDRestart = isLDRestart;
   }
   
   public boolean getLDwidgetSelection(){
	   return isLDRestart;
   }

   public void recreateHmiSignalsAndWidgets(List<Converter<?>> converters) {

      // Rebuilds the signal list without the supported and unsupported grouping, with static
      // signals appended, and replaces the hmiSignals reference rather than refilling it.
      hmiSignals = LiveDisplayHelper.createHmiSignals(signalsListWrapper,converters, false, isCFRMode, configMapWrapper);
      vmmSignals = LiveDisplayHelper.getVmmSignalsFromHmiSignals(hmiSignals);
      hmiSignals.addAll(LiveDisplayHelper.getStaticSignals(isCFRMode));
      
      LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
      // Capture settings are restored from the current configuration only when one exists;
      // otherwise the previous settings are kept.
      if (ldConfig != null) {
         captureSettings = new CaptureSettings(ldConfig.getPlaybackDuration(), ldConfig.getPreTriggerDuration());
      }
 	}
     
    /**
     * The table screen is created only once, or again after it has been disposed. On creation,
     * hmiSignals is sorted by acronym after the tables are added.
     */
    public void showTableView() {
		if (rdTableViewScreen == null || rdTableViewScreen.isDisposed()) {
			createTableView(false);
			rdTableViewScreen.addTables(hmiSignals);
			Collections.sort(hmiSignals, new HmiSignalComparator(ComparatorField.ACRONYM));
		}
			
		// Switches the stack layout from the plot sash to the table screen. If any other control
		// is on top, it is left in place.
		if (layout.topControl instanceof SashForm) {
			layout.topControl = rdTableViewScreen;
		}
		parentPanel.layout();
	}
    
   /**
    * Any nonzero value of the dl.ld.tableView property enables the table view; a missing property
    * reads as 0.
    */
   public static boolean isTableViewEnabled(){
      return PropertyManager.getIntProperty("dl.ld.tableView", 0) != 0;
   }

	@Override
	public void updateTableView() {
		// No content here
	}
	
	/**
	 * Blanks the first four columns of every row on the UI thread and leaves the rows themselves
	 * in place.
	 */
	public void clearLiveDisplayScreenTable() {
	   LOG.info("Update Table After Refresh");
	      if (rdTableViewScreen != null && !rdTableViewScreen.isDisposed()) {
	         DisplayUtils.asyncExec(new Runnable() {
	            @Override
	            public void run() {
	               for (Table table : rdTableViewScreen.getTableList()) {
	                      for(TableItem items:table.getItems()){
	                       items.setText(0,"");
	                       items.setText(1,"");
	                       items.setText(2,"");
	                       items.setText(3,"");
	                       }
	               }
	            }
	         });
	      }
	   }
	
	@Override
    public void signalEnteredCommandedMode(final OscStatusEvent oscStatusEvent) {
	}

    @Override
    public void signalExitedCommandedMode(final OscStatusEvent oscStatusEvent) {
    }
    /**
     * Refreshes only while the table screen exists, so updates that arrive after disposal are
     * dropped.
     */
    public void updateSignalViews(boolean forceUpdate) {
        if(rdTableViewScreen != null && !rdTableViewScreen.isDisposed()){
        	updateTableAfterRefresh();
        }
    }
	private void registerUnitChangeListener() {
		CommandUtil.invokeCommand(new RegisterUnitChangeListener(this));
	}
	
	private void deregisterUnitChangeListener() {
		CommandUtil.invokeCommand(new DeregisterUnitChangeListener(this));
	}
	/**
	 * Runs from the dispose listener and stops acquisition first, then removes the command
	 * receivers and the unit-change listener.
	 */
	private void liveDisplayScreenWidgetDisposed() {
		stop();
		LiveDisplayHelper.unregisterCommandReceivers();
		deregisterUnitChangeListener();
	}
	
	private void registerCommandReceivers() {
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		// If no invoker is available, no receiver is registered and no error is raised.
		if (commandInvoker != null) {
			commandInvoker.registerReceiver(LiveDisplayDataloggerPopupCommandReceiver.class,
					new LiveDisplayDataloggerPopupCommandReceiver() {

				@Override
				public boolean checkUserOption() {
					return LiveDisplayHelper.showPopupforFFandSSData();
				}
			});
		}	
	}
}
