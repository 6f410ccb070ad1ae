/*
 * Fetches connected-vehicle event data for the current vehicle and dealer user, and prepares it
 * for the self-test view. getCVData sets a 60-day date range, resolves the VIN through getMode and
 * loads the user's codes. It then runs the fetch on a worker thread with a 15-second limit,
 * answering failures with retry, re-login or dealer-agreement popups. A system property switches
 * it to reading a mock XML file instead. The instance fields carry the VIN, dates and user codes
 * from getCVData into callCVEvent and getLatestCVData, so getCVData must run first. Other methods
 * gather TSB data for DTCs and open CV DTC detail tabs with a busy screen shown during the work.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.UserActionServiceImpl;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;
import com.melbevan.fdt.hmi.selftest.cv.CVEvents;
import com.melbevan.fdt.hmi.selftest.cv.ParseConnectedVehicleData;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.deviceconnection.command.CheckVciConnection;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.rest.client.fdsp.command.GetConnectedVehicleData;
import com.melbevan.otx.services.rest.client.fdsp.command.GetLatestConnectedVehicleData;
import com.melbevan.otx.services.rest.client.fdsp.command.GetOTAVehicleData;
import com.melbevan.otx.services.rest.client.fdsp.exception.CVServiceException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The suppressed warning covers the anonymous Callable and Runnable classes below, which keep a
 * reference to this helper.
 */
@SuppressFBWarnings(value="SIC_INNER_SHOULD_BE_STATIC_ANON")
public class ConnectedVehicleHelper
{
   
   private static final Logger LOG = LoggerFactory.getLogger(ConnectedVehicleHelper.class);
   /**
    * startDate and endDate are set by getCVData at midnight of their day and are read by
    * callCVEvent.
    */
   private Date startDate;
   private Date endDate;
   /**
    * vin is set by getMode or callOTAEvent and keeps its previous value (null on a new instance)
    * when getMode matches no mode.
    */
   private String vin;
   private VehicleData vehicleData;
   private boolean isDeviceConnected;
   private BusyScreen busyScreen;
   private BusyScreenData busyScreenData = null;
   private ViewUserData userData;
   private String paCode;
   private String countryCode;
   /**
    * isDetailed and dealerCheckRequired are never changed in this class, so callCVEvent always
    * sends true for both.
    */
   private boolean isDetailed = true;
   private boolean dealerCheckRequired = true;
   /**
    * isLoginFailed is reset at the start of getCVData and set when re-login is refused or the
    * dealer agreement message appears.
    */
   private boolean isLoginFailed = false;
   /**
    * This is static, so it is shared by every instance and written by callCVEventTimeOut once the
    * worker thread returns in time. It holds the last fetched result and is null until a fetch
    * completes.
    */
   private static  String cvEvents = null;
   /**
    * cvEventsCancelInTimeout is set when the user chooses cancel on the timeout popup. getCVData
    * reads it once to skip the authentication popup and then clears it.
    */
   private boolean cvEventsCancelInTimeout = false;

   public boolean isLoginFailed() {
		return isLoginFailed;
	}

   	/**
	 * This method identifies whether CV DTC Detail View Screen is present or not.
	 * 
	 * @param cvDtcDetailTabView
	 *            - CV DTC detail tab view
	 * @param screens
	 *            - ArrayList contains all the screens present
	 * @return - true if the screen exists and the tab view is present and not disposed
	 */

	public boolean isCVDTCDetailViewScreenPresent(WebApplicationTabPaneView cvDtcDetailTabView, ArrayList<Screen> screens) {
		Screen cvdtcViewScreen = findCVDtcDetailViewScreen(screens);
		boolean cvdtcViewScreenPresent = false;

		// All three must hold: the screen is defined, and the tab view exists and is not disposed.
		// A disposed tab counts as absent, so the caller can recreate it.
		if (cvdtcViewScreen != null && cvDtcDetailTabView != null && !cvDtcDetailTabView.isDisposed()) {
			cvdtcViewScreenPresent = true;
		}
		return cvdtcViewScreenPresent;
	}

	/**
	 * This method finds CV DTC Detail View Screen present in the application bundle.
	 * 
	 * @param screens
	 *            - ArrayList contains all the screens present
	 * 
	 * @return - returns Screen object of CV DTC Detail View Screen
	 */

	private Screen findCVDtcDetailViewScreen(ArrayList<Screen> screens) {
		Screen cvDtcViewScreen = null;

		// Returns the first screen whose name is exactly CVDtcViewScreen, or null if none matches.
		// The list and each screen name must be non-null.
		for (Screen screen : screens) {
			String screenName = screen.getName();
			if (screenName.equals("CVDtcViewScreen")) {
				cvDtcViewScreen = screen;
				break;
			}
		}
		return cvDtcViewScreen;
	}
   
   public String getCVData() throws ParseException, DeviceConnectionException 
   {
      
      CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
   
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
      // Formatting to dd/MM/yyyy and parsing back drops the time of day, so endDate is today at
      // midnight.
      endDate = sdf.parse(sdf.format(new Date()));
      // 60 days back
      Date newDate = new Date(endDate.getTime() - 60L * 24 * 60 * 60 * 1000);
      startDate = sdf.parse(sdf.format(newDate));
      vehicleData = GetCurrentVehicle.getCurrentVehicle();
      
      // Must run after vehicleData is loaded, because the normal-diagnosis branch reads the VIN
      // from it.
      getMode();
      
      // get user info
      userData = commandInvoker.invoke(new GetUser());
      paCode = userData.getPACode();
      countryCode = userData.getDealerMarket().getThreeCharacterCode();
      isLoginFailed = false;
    
      String events;
      // The property defaults to "true", so the live service is used unless it is set to something
      // other than true (case-insensitive).
      if(Boolean.parseBoolean(System.getProperty("cv.fetch.cvData.SCAV", "true")))
      {
         events = callCVEventTimeOut();
         
         // A null stored value without a cancel means the worker returned null rather than timing
         // out. This is handled as an authentication failure: show the bearer error, prompt for
         // login, and fetch once more if login succeeds.
         if (getValue() == null && !cvEventsCancelInTimeout) {
     		String[] message = { Translator.getMessage("st.cv.bearer.error.message") };
     		SimplePopupRunnable.showPopup(Translator.getMessage("authentication.failure"), message, "fdt.ok", true);
     		if(starsADFSpopup()) {
        			events = callCVEventTimeOut();
        		}
     		else {
     			String[] messages = {Translator.getMessage("user.password.invalid") + Translator.getMessage("connected.vehicle.cannot.displayed") };
     			SimplePopupRunnable.showPopup(Translator.getMessage("authentication.failure"), messages, "fdt.ok", true);
     			isLoginFailed = true;
     		}
        }
         // Cleared here so the next getCVData call starts without a stale cancel flag.
         cvEventsCancelInTimeout = false;
         // The service reports an unsigned dealer agreement as text in the response. The popup
         // shows a clickable link, and the flag marks the login as failed.
         if(events.contains("Dealer agreement not signed.")) {
        	String url = "https://www.dealer-portal.example/";
     	   	String urlTitle = Translator.getMessage("dpec.agreement.not.signed") + "<a href=\"https://www.dealer-portal.example\">https://www.dealer-portal.example</a>";
     	   
     	   	SimplePopupRunnable.showPopup(Translator.getMessage("authentication.failure"), new String[]{""}, "fdt.ok",
     			   true, urlTitle, url);
     	   	isLoginFailed = true;
     	   	
        }
      }
      else
      {
         String mockCVDataFilePath = Installation.getDataDirectory().toString() + File.separator + "Mock_CVData.xml";
         // On read failure the mock reader returns what it read so far, possibly an empty string.
         events = readEventsFromMockFile(mockCVDataFilePath);
      }
      return events;
   }
   
   private void getMode() throws DeviceConnectionException
   {
      CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
      boolean isSimulationMode = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION));
      // The VCI connection is checked even in simulation mode. When it is connected, the
      // short-circuit below skips checkDeviceConnection and its popup.
      boolean isConnected = (boolean) commandInvoker.invoke(new CheckVciConnection());

      // The modes are checked in priority order: simulation property first, then remote diagnosis,
      // then a connected VCI, with a prompt offered when the VCI is not connected. If none
      // applies, vin is left unchanged.
      if (isSimulationMode)
      {
         vin = "1FMCU0DZ9LUA00159";
         LOG.info("simualtion mode vin" + vin);
      }
      else if (RemoteDiagManager.isRemoteDiag())
      {
         // Remote diag mode
         vin = commandInvoker.invoke(new GetCurrentVin());
      }
      else if (isConnected || checkDeviceConnection()) // Normal Diag Mode
      {
          vin = vehicleData.getVehicle().getVin().getVin();
      }
   }
   

   public String callCVEvent()
   {
      // Uses the fields filled by getCVData, so calling it first leaves vin, dates and codes null
      // on a new instance.
      return CommandUtil.invokeCommand(new GetConnectedVehicleData(vin,startDate,endDate ,paCode, countryCode , isDetailed, dealerCheckRequired));
   }
   
   public String callOTAEvent()
   {
      LOG.info("OTA events called");
      CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
      vehicleData = GetCurrentVehicle.getCurrentVehicle();
      vin = vehicleData.getVehicle().getVin().getVin();
      ViewUserData user = commandInvoker.invoke(new GetUser());
      String countryCode = user.getDealerMarket().getThreeCharacterCode();
      // Only two codes reach the OTA service: CHN is passed as is, and any other market, for
      // example GBR, becomes USA.
      if(!countryCode.equals("CHN"))
      {
         /*Any country code other than CHN is sent as USA*/
         countryCode = "USA";
      }

      return CommandUtil.invokeCommand(new GetOTAVehicleData(vin,countryCode));
   }
   
   public String callCVEventTimeOut() {

		String timeOut = "Timeout";
		// The shared value is cleared before the fetch so an earlier result cannot be mistaken for
		// this call's result.
		setValue(null);
		ExecutorService executor = Executors.newCachedThreadPool();
		Callable<Object> task = new Callable<Object>() {
			private String value;
			public Object call() {
				value = callCVEvent();
				return value;
			}
		};
		final Future<Object> future = executor.submit(task);
		// shutdown lets the pool end once the single task finishes. It does not stop the running
		// task.
		executor.shutdown();
		try {

			// Waits at most 15,000 ms. A timeout, an exception in the task or an interrupt all
			// land in the catch block below.
			setValue((String) future.get(15000L, TimeUnit.MILLISECONDS));
			timeOut = getValue();
			// A null result from the service is returned as "Timeout", but the stored value stays
			// null for getCVData's check.
			if(timeOut==null) {
				timeOut = "Timeout";
			}
		} catch (Exception e) {
			// cancel(true) interrupts the worker so a late result is not stored.
			future.cancel(true);
			LOG.info("Failed to fetch result in 15 seconds, {}", e);
			String[] messages = new String[] { Translator.getMessage("cv.data.timeout.msg") };
			String title = Translator.getMessage("cv.data.timeout.title");
			boolean retry = SimplePopupRunnable.showPopup(title, messages, "fdt.cancel", "fdt.retry", true);
			if (retry) {
				// Retry repeats the whole procedure, including a fresh 15-second wait, and returns
				// that attempt's result.
				return callCVEventTimeOut();
			} 
			else {
				//cv data is cancelled. Hence, the Login CV screen will be not displayed
				cvEventsCancelInTimeout = true;
			}
		}

		// On cancel this still holds "Timeout", so callers always receive a non-null string.
		return timeOut;
	}
   
    private static String getValue() {
		return cvEvents;
	}
 
	protected static void setValue(String value) {
		cvEvents = value;
	}

    private boolean starsADFSpopup(){
    	// In offline mode no login is offered and false is returned. Otherwise the result is
    	// whether the login prompt succeeded.
    	if(Common.checkOfflineMode()==false) {
    		UserActionServiceImpl userActionService = new UserActionServiceImpl();
    		return userActionService.requireLogin();
    	}
    	return false;
    }
   
   private String readEventsFromMockFile(String filePath)
   {
      StringBuilder stringBuilder = new StringBuilder();
      File cvDataFile;
      cvDataFile = new File(filePath);
      try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(cvDataFile), "UTF8")))
      {
         String line;
         while ((line = br.readLine()) != null)
         {
            // Each line is re-terminated with "\n", so the text always ends with a newline
            // whatever the file's own line endings were.
            stringBuilder.append(line).append("\n");
         }
      }
      catch (IOException e)
      {
         LOG.error("Failed to read mock data file {}", e);
      }
      return stringBuilder.toString();
   }

   public void getTsbForConnectedVehicleDtcs(List<SortModuleTestData> resultData, ParseConnectedVehicleData parseCvData)
   {
      List<DTC> dtcList = new ArrayList<DTC>();
      for (SortModuleTestData smt : resultData)
      {
         // DTC requests are built only for entries that have no TSB DID list yet. Entries that
         // already have one are left untouched.
         if (smt.getTsbDidList() == null || smt.getTsbDidList().isEmpty())
         {
            DTC dtc = new DTC();
            dtc.setNodeAddress(smt.getModuleNodeAddress());
            dtc.setDTCTransform(smt.getSaeCode());
            if(smt.getFailureType() != null)
            {
               dtc.setDTCFailureType(smt.getFailureType());
            }
            dtc.setDTCId(smt.getDtcId());
            smt.setPtsServerCommunicationFail(parseCvData.isDtcPtsServerbulletCommunicationFail());
            // The flag is copied and then cleared, so only the first qualifying entry after a
            // server failure gets true and later entries get false.
            parseCvData.setDtcPtsServerbulletCommunicationFail(false);
            dtcList.add(dtc);
         }
      }
      // Passes the full resultData so the parser can attach the fetched articles back onto the
      // matching entries.
      parseCvData.getTsbArticlesForCV(dtcList, resultData);
   }

   public void launchCvDtcViewTab(String selectedCvEventDate, String tabColor, String cvViewScreenTitle,
         Map<String, CVEvents> cvEventList) throws IOException
   {
      SelfTestApplicationView.getSingleton().setCvDetailTabColor(tabColor);
      String cVDtcTableTitle = "";
      if (cvViewScreenTitle != null)
      {
         SelfTestApplicationView.getSingleton();
         // Drops the " DTCs" suffix from the title, so "Engine DTCs" becomes "Engine".
         cVDtcTableTitle = cvViewScreenTitle.replaceAll(" DTCs", "");
      }
      List<SortModuleTestData> tempResultData = null;
      String eventSelected = "";
      try
      {
         // selectedCvEventDate must be a key in cvEventList, shaped as a yyyy-MM-dd date, a space,
         // then a time.
         tempResultData = cvEventList.get(selectedCvEventDate).getResultData().getSortModuleData();

         SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
         Date date = dateFormat.parse(selectedCvEventDate.split(" ")[0]);
         // Renders the date as full month name, two-digit day, a comma and the year, with no space
         // after the comma.
         eventSelected = new SimpleDateFormat("MMMM").format(date) + " " + new SimpleDateFormat("dd").format(date)
               + ","
               + new SimpleDateFormat("yyyy").format(date);
         // The second part is the time. For example, 10:30:00.000 becomes 10:30:00.
         String time = selectedCvEventDate.split(" ")[1].replaceAll(".000", "");
         String formattedTime = SelfTestApplicationView.getSingleton().getFormattedTime(time);
         final String formattedDateTime = eventSelected + " " + formattedTime;
         // The busy screen is shown only after parsing succeeds. The finally block closes it on
         // every path.
         showBusyScreen(true);
         final List<SortModuleTestData> resultData = ParseConnectedVehicleData
               .usePPTMapTogetTargetPPTLink(tempResultData);
         SelfTestApplicationView.getSingleton().launchNewTabOrSwitchToExisting(selectedCvEventDate, cVDtcTableTitle,
               resultData, formattedTime, formattedDateTime);

      }
      catch (ParseException e)
      {
         LOG.error("Failed to parse date");
      }
      finally
      {
         showBusyScreen(false);
      }
   }
   
   public void launchNewCVeventTab(String selectedCvEventDate, List<SortModuleTestData> resultData, String formattedTime, String formattedDateTime)
   {
      // Runs the tab launch on a separate HmiThread, so this method returns before the tab is
      // built. The captured parameters must not be reassigned.
      Thread t = new HmiThread(new Runnable()
      {
         @Override
         public void run()
         {
            SelfTestApplicationView.getSingleton().launchCVTabThreadProc(selectedCvEventDate, resultData, formattedTime, formattedDateTime);
         }
      });
      t.start();
   }
   
   private boolean checkDeviceConnection()
   {
       isDeviceConnected = false;

       // When the VCI is not connected, a modal popup runs synchronously on the UI thread, so this
       // method waits for the user's choice.
       if (Common.checkVciDeviceConnection()){
           isDeviceConnected = true;
       }else{
           DisplayUtils.syncExec(new Runnable() {
               @Override
               public void run() {
            	   String vciDevice = System.getProperty("selected.device.start");
            	   // Retry is offered only when the selected.device.start property is set.
            	   boolean enableRetryButton = vciDevice != null;
                   DeviceNotConnectedPopUp popup = new DeviceNotConnectedPopUp(enableRetryButton);
                   popup.setListener(new DeviceNotConnectedPopUp.UserActionListener() {
                       @Override
                       public void onResult(DeviceNotConnectedPopUp.Result result) {
                           if(enableRetryButton && result == DeviceNotConnectedPopUp.Result.RETRY) {
                               popup.dispose();
                               // The recursive check updates the isDeviceConnected field. The
                               // outer call returns that field, so a successful retry makes it
                               // return true.
                               checkDeviceConnection();
                           } else if (result == DeviceNotConnectedPopUp.Result.CANCEL) {
                               popup.dispose();
                           } else if (result == DeviceNotConnectedPopUp.Result.OPEN_DEVICE_EXPLORER){
                               // Opening the device explorer closes the busy screen, if one is
                               // set, so the explorer is not hidden behind it.
                               closingBusyScreen();
                               popup.dispose();
                           }
                       }
                   });                   
                   popup.doModal();
               }
           });
       }
       return isDeviceConnected;
   }
   private void closingBusyScreen() {
       if (busyScreen != null) {
           busyScreen.closeBusyScreen();
       }
   }
   private void showBusyScreen(final boolean showScreen)
   {
      // syncExec runs on the display thread and blocks until done. Opening and closing must be
      // paired, because closing uses the busyScreenData stored by the last open.
      DisplayUtils.syncExec(new Runnable()
      {
         @Override
         public void run()
         {
            if (showScreen)
            {
               busyScreenData = BusyScreenManager.getInstance().showBusyScreen(
                     Translator.getMessage("eventViewer.sessions.event.Cv.testResult"),
                     Translator.getMessage("cv.data.processed"));
            }
            else
            {
               if (busyScreenData != null)
               {
                  BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
               }
            }
         }
      });
   }

   public String getLatestCVData() throws ParseException, CVServiceException {
	      
	      CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
	   
	      // vehicleData must already be set by getCVData or callOTAEvent.
	      vin = vehicleData.getVehicle().getVin().getVin();
	      // get user info
	      userData = commandInvoker.invoke(new GetUser());
	      paCode = userData.getPACode();
	      countryCode = userData.getDealerMarket().getThreeCharacterCode();
	      
	      // Unlike callCVEvent, this call goes through the invoker directly, so CVServiceException
	      // reaches the caller instead of being handled here.
	      String events = commandInvoker.invoke(new GetLatestConnectedVehicleData(vin,paCode, countryCode));
	     
	      return events;
	   }

}
