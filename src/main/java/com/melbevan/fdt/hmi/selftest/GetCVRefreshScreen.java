/*
 * Browser function the front end calls to refresh connected-vehicle data. It shows a busy screen,
 * then queues work on the display thread that deletes the cached numbered XML files and fetches
 * the CV data again through its own ConnectedVehicleHelper. The busy screen is closed in a finally
 * block. The call returns null to JavaScript before the queued refresh runs.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * get the refreshed cv event view
 * 
 *
 */

public class GetCVRefreshScreen extends BrowserFunction 
{
   private static final Logger LOG = LoggerFactory.getLogger(GetCVRefreshScreen.class);
   private static final String JS_FUNCTION_NAME = "__fdtGetCVRefresh";
   private SelfTestHmiApplication selftestHmiApplication;
   /**
    * One helper per function instance, so its VIN, dates and user codes persist between refreshes.
    */
   private ConnectedVehicleHelper connectedVehicleHelper =  new ConnectedVehicleHelper();
   private BusyScreenData busyScreenData = null;


   /**
    * Construct a new instance of this function in the context
    * of the given browser.
    * 
    * @param browser the browser
    */
   public GetCVRefreshScreen(Browser browser, SelfTestHmiApplication selfTestHmiApplication)
   {
      super(browser, JS_FUNCTION_NAME);
      LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
      this.selftestHmiApplication = selfTestHmiApplication;
   }
   
   @Override
   public Object function(Object[] arguments) 
   {
	  LOG.info("Invoking Refresh command...");
	  // Shown synchronously, so the indicator is visible before the queued refresh starts.
	  showBusyScreen(true);

      // asyncExec queues the work for the display thread and returns at once.
      DisplayUtils.asyncExec(new Runnable()
      {
         @Override
         public void run()
         {
        	try {
        		LOG.info("Deleting Xml Files");
  				// Deletion comes first so the cached files are gone before the new fetch. If
  				// deleteXml throws, the fetch is skipped.
  				deleteXml();
  				// fetch the CV data again
				try {
				  connectedVehicleHelper.getCVData();
				}catch (DeviceConnectionException e) {
					// A device failure is only logged, and the finally block still closes the
					// indicator.
					LOG.error("device exception : ", e);
				}
  			} catch (IOException e) {
  				LOG.error("xml files not deleted : ", e);
  			} catch (ParseException e) {
  			    LOG.error("Command for CV data request failed", e);
  			} finally {
  				//close the indicator modal
  				showBusyScreen(false);
  			}
        }
     });
     return null;
   }
   
   private void showBusyScreen(final boolean showScreen)
   {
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
                  // Closes the screen stored by the last open. The field is not cleared
                  // afterwards.
                  BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
               }
            }
         }
      });
   }
   
 
	public void deleteXml() throws IOException {
		final File dir = Installation.getConnectedVehicleDirectory();
		if (!dir.exists()) {
			return;
		}

		File[] files = dir.listFiles();
		if (files != null) {
			for (final File file : files) {
				String name = file.getName();
				// Only plain files whose name starts with a digit and ends in .xml are removed.
				// For example, 12345.xml is deleted while config.xml is kept.
				if (name.matches("^[0-9].*$") && name.endsWith(".xml") && !file.isDirectory()) {
					try {
						// A failure on one file is logged, and the loop goes on with the rest.
						Files.deleteIfExists(Paths.get(file.getPath()));
					} catch (IOException e) {
						LOG.error("xml files not deleted : ", e);
					}
				}
			}
		}
	}
	
}
