/*
 * Polls service statuses on a background thread while the accordion entry with id SERVICE_STATUSES
 * is expanded, and stops when that entry is collapsed or the monitor is disposed. Each round
 * fetches a response from the command invoker, or from a fake responder when configuration enables
 * it. The status list goes to systemMenuPopup.callCheckServiceGroups on the monitor thread, and
 * the resulting flag is applied on the UI thread through syncExec. start and stop share the
 * monitorThread field and the volatile running flag, and the loop checks that flag before fetching
 * and again before updating the UI.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuEntryData;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuEvent;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuListener;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.otx.command.exception.OnlineModeRequiredException;
import com.melbevan.otx.services.system.SDSCResponse;
import com.melbevan.otx.services.system.ServiceStatus;
import com.melbevan.otx.services.system.ServiceStatuses;
import com.melbevan.otx.services.system.command.GetSDSCServiceStatus;
import com.melbevan.otx.services.system.exception.SystemException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemMenuPopupServiceStatusMonitor {

   private static final Logger LOG = LoggerFactory.getLogger(SystemMenuPopupServiceStatusMonitor.class);
   
   public static final String SERVICE_NAME_APPLICATION_PACKAGING = "Application Packaging Service";
   public static final String SERVICE_NAME_AUTHORIZATION_AFTERMARKET = "Authorization Aftermarket Service";
   public static final String SERVICE_NAME_AUTHORIZATION = "Authorization Service";
   public static final String SERVICE_NAME_FEEDBACK = "Feedback Service";
   public static final String SERVICE_NAME_GVMS_PROXY = "GVMS Proxy Service";
   public static final String SERVICE_NAME_RESOURCE = "Resource Service";
   public static final String SERVICE_NAME_SESSION_MANAGEMENT = "Session Management Service";
   public static final String SERVICE_NAME_SOFTWARE_LIST = "Software List Service";
   public static final String SERVICE_NAME_VEHICLE_MODEL = "Vehicle Model Service";
   public static final String SERVICE_NAME_VEHICLE_SECURITY = "Vehicle Security Service";

   /**
    * This list is shared by every instance and filled lazily by populateServiceNames. Its order
    * decides which service the fake responder fails at each index.
    */
   private static List<String> serviceNames = new ArrayList<String>();

   /**
    * Time in milliseconds between polling for service status updates
    */
   private static final int MONITOR_POLLING_PERIOD_MS = 5000;
   
   private SystemMenuPopup systemMenuPopup;
   private HmiThread monitorThread;
   /**
    * The field is volatile because stop writes it on the calling thread while the monitor thread
    * reads it on each loop pass.
    */
   private volatile boolean running = false;
   private boolean useFakeSDSCServiceStatus = false;
   private FakeSDSCServiceResponder fakeSDSCServiceResponder;
   
   public SystemMenuPopupServiceStatusMonitor(SystemMenuPopup systemMenuPopup) {
      this.systemMenuPopup = systemMenuPopup;
      // The fake responder is created only when configuration asks for it, so it stays null
      // whenever useFakeSDSCServiceStatus is false.
      useFakeSDSCServiceStatus = FdtConfiguration.isUseFakeSDSCServiceResponseEnabled();
      if(useFakeSDSCServiceStatus) {
         fakeSDSCServiceResponder = new FakeSDSCServiceResponder();
      }
      // Only expand and collapse events on menu entries matter here; item selections are ignored.
      systemMenuPopup.getMenuWidget().addAccordionMenuListener(new AccordionMenuListener() {
         @Override
         public void menuSelected(AccordionMenuEvent event, boolean expanded) {
            SystemMenuPopupServiceStatusMonitor.this.menuSelected(event.getMenuEntryData(), expanded);
         }
         @Override
         public void menuItemSelected(AccordionMenuEvent event) {
        	//Intentionally Empty
         }
      });
   }
   
   /**
    * Stops the monitor thread if one is running, and otherwise does nothing.
    */
   public void dispose() {
      stop();
   }
   
   private void menuSelected(AccordionMenuEntryData data, boolean expanded) {
      // Only this entry drives polling: expanding it starts the thread and collapsing it stops it.
      if("SERVICE_STATUSES".equals(data.getId())) {
         if(expanded) {
            start();
         }
         else {
            stop();
         }
      }
   }
   
   private static void populateServiceNames() {
      // The empty check means repeated calls add nothing, so each name appears once.
      if(serviceNames.isEmpty()) {
         serviceNames.add(SERVICE_NAME_APPLICATION_PACKAGING);
         serviceNames.add(SERVICE_NAME_AUTHORIZATION_AFTERMARKET);
         serviceNames.add(SERVICE_NAME_AUTHORIZATION);
         serviceNames.add(SERVICE_NAME_FEEDBACK);
         serviceNames.add(SERVICE_NAME_GVMS_PROXY);
         serviceNames.add(SERVICE_NAME_RESOURCE);
         serviceNames.add(SERVICE_NAME_SESSION_MANAGEMENT);
         serviceNames.add(SERVICE_NAME_SOFTWARE_LIST);
         serviceNames.add(SERVICE_NAME_VEHICLE_MODEL);
         serviceNames.add(SERVICE_NAME_VEHICLE_SECURITY);
      }
   }

   private static class FakeSDSCServiceResponder {
      /**
       * The index runs from -1 up to the last name index; at -1 no service fails.
       */
      private int fakeFailIndex = -1; // Start off with good status on all services
      public SDSCResponse getSDSCServiceStatus() {
         populateServiceNames();
         // The responder sleeps one second before building the response. An interrupt ends the
         // sleep early and is flagged again so the monitor loop can see it.
         try { Thread.sleep(1000); } catch(InterruptedException e) { Thread.currentThread().interrupt(); }
         SDSCResponse sdscResponse = new SDSCResponse();
         ServiceStatuses serviceStatuses = new ServiceStatuses();
         List<ServiceStatus> serviceStatusesList = new ArrayList<ServiceStatus>();
         
         for(int i = 0; i < serviceNames.size(); i++) {
            String serviceName = serviceNames.get(i);
            boolean isGood = i != fakeFailIndex;
            serviceStatusesList.add(createServiceStatus(serviceName, isGood));
         }
         serviceStatuses.setServiceStatusesList(serviceStatusesList);
         sdscResponse.setServiceStatuses(serviceStatuses);

         // Each time update what service (if any) should be failing next
         fakeFailIndex++;
         if(fakeFailIndex >= serviceNames.size()) {
            fakeFailIndex = -1; // back to all good
         }
         return sdscResponse;
      }
      
      private ServiceStatus createServiceStatus(String serviceName, boolean isGood) {
         ServiceStatus status = new ServiceStatus();
         status.setService(serviceName);
         // A failing service is reported with the status text 405 instead of UP.
         status.setStatus(isGood ? "UP" : "405");
         return status;
      }
   }
   
   private void start() {
      // While a thread is held here, a second expand starts no new thread.
      if(monitorThread == null) {
         LOG.info("Starting SDSC service monitor...");
         monitorThread = new HmiThread(new Runnable() {
            public void run() {
               monitorThreadProc();
            }
         }, "Service monitor");
         running = true;
         monitorThread.start();
      }
   }
   
   private void stop() {
      if(monitorThread != null) {
         LOG.info("Stopping SDSC service monitor...");
         running = false;
         // The interrupt cuts short a sleep in progress, so the loop notices the stop without
         // waiting out the polling period. Clearing the field lets a later expand start a fresh
         // thread.
         monitorThread.interrupt();
         monitorThread = null;
      }
   }
   
   private void monitorThreadProc() {
      LOG.info("SDSC service monitor - started!");
      // Both the flag and the interrupt status are checked, since either one can end the loop.
      while(running && !Thread.currentThread().isInterrupted()) {
         SDSCResponse response = null;
         try {
            if(useFakeSDSCServiceStatus) {
               response = fakeSDSCServiceResponder.getSDSCServiceStatus();
            }
            else {
               response = CommandHelper.getCommandInvoker().invoke(
                     new GetSDSCServiceStatus());
            }
         }
         catch (SystemException sysEx) {
            LOG.error("Failed to get SDSC Service Status!", sysEx);
         }
         catch (OnlineModeRequiredException e) {
            LOG.error("Online mode required Exception! Could not fetch service status", e);
         }
         
         // The check is repeated after the fetch, so a stop requested while the call was in flight
         // skips both the UI update and the sleep.
         if(running && !Thread.currentThread().isInterrupted()) {
            updateServiceStatusesUi(response);
            try {
               // The 5000 ms wait starts after each update finishes, so the time between fetches
               // is that period plus the fetch and UI time.
               Thread.sleep(MONITOR_POLLING_PERIOD_MS);
            } 
            catch (InterruptedException e) {
               // Restoring the flag keeps the interrupt visible; the loop ends when running is
               // false or this thread has been interrupted.
               Thread.currentThread().interrupt();
            }
         }
      }
      LOG.info("SDSC service monitor - stopped!");
   }

   private void updateServiceStatusesUi(SDSCResponse response) {
      final List<ServiceStatus> serviceStatusesList;
      
      if (response != null) {
         // A non-null response is expected to carry a non-null ServiceStatuses. An empty list is
         // logged as an error but is still passed on.
         serviceStatusesList = response.getServiceStatuses().getServiceStatusesList();
         if (!serviceStatusesList.isEmpty()) {
            if (LOG.isInfoEnabled()) {
               LOG.info("SDSCResponse - Start");
               for (ServiceStatus ss : response.getServiceStatuses().getServiceStatusesList()) {
                  LOG.info(String.format("Service: %s : %s", ss.getService(), ss.getStatus()));
               }
               LOG.info("SDSCResponse - End");
            }
         } else {
            LOG.error("SDSCResponse - List is empty!");
         }
      }
      else {
         LOG.error("Failed to get SDSC Service Status!");
         serviceStatusesList = Collections.emptyList();         
      }
      
      // The service groups are checked here on the monitor thread, and only the resulting flag is
      // handed to the UI thread.
      boolean fdrsStatusOk = systemMenuPopup.callCheckServiceGroups(serviceStatusesList);
      
      // syncExec blocks this thread until the UI thread has applied the flag, so the next sleep
      // starts only after the display is updated.
      DisplayUtils.syncExec(new Runnable() {
         public void run() {
            systemMenuPopup.updateServiceStatuses(fdrsStatusOk);
         }
      });
   }
}
