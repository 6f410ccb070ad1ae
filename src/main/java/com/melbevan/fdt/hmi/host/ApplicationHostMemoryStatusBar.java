/*
 * Shows available memory as a grey, green or red icon on a status label, with the amount in
 * megabytes in its tooltip. loadIconsMemoryStatus must run first to create the icons and show the
 * grey "unavailable" state. updateMemoryImage can then be called from any thread and passes each
 * reading to the SWT UI thread. A reading below the MEMORY_MIN_AVAILABLE system property turns the
 * icon red and opens a modal alert.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationHostMemoryStatusBar;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.util.Vector;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for FDRS memory status
 *
 */
public class ApplicationHostMemoryStatusBar implements HmiApplicationHostMemoryStatusBar {

   private static final Logger LOG = LoggerFactory.getLogger(ApplicationHostMemoryStatusBar.class);

   private Label memoryLabel;

   private Display display = null;
   private Image memoryUnknownImage = null;
   private Image memoryGreenImage = null;
   private Image memoryRedImage = null;
   
   /**
    * Set on the first low reading and never cleared, so the alert appears at most once per
    * instance, even if memory recovers and drops again.
    */
   private boolean showAlertPopup = false;
   
   /**
    * Parsed when the class loads. A null or non-numeric property value makes class initialisation
    * fail with NumberFormatException.
    */
   private static final long MIN_MEMORY_VALUE = 
         Long.parseLong(SystemProperties.getProperty(SystemPropertyType.MEMORY_MIN_AVAILABLE));

   public ApplicationHostMemoryStatusBar(final Label memoryStatus) {
       display = Display.getDefault();
       memoryLabel = memoryStatus;
   }

   @Override
   public void loadIconsMemoryStatus(final Vector<Image> vecImg) {
       memoryUnknownImage = ScaledImage.createDpiScaledImage("memory-status-icon-grey.png");
       vecImg.add(memoryUnknownImage);

       memoryGreenImage = ScaledImage.createDpiScaledImage("memory-status-icon-green.png");
       vecImg.add(memoryGreenImage);

       memoryRedImage = ScaledImage.createDpiScaledImage("memory-status-icon-red.png");
       vecImg.add(memoryRedImage);

       memoryLabel.setImage(memoryUnknownImage);
       memoryLabel.setToolTipText(Translator.getMessage("memory.status.unavailable"));
   }

   @Override
   public void updateMemoryImage(final Long availableMemory) {
       if (display != null && !display.isDisposed()) {
           // asyncExec queues the work on the UI thread and returns at once. The disposal check
           // runs inside the runnable because the label may be disposed between queueing and
           // running.
           display.asyncExec(new Runnable() {
               @Override
               public void run() {
                   if (!memoryLabel.isDisposed()) {
                       setMemoryStatus(availableMemory);
                   }
               }
           });

       }

   }

   private void setMemoryStatus(final Long availableMemory) {
     
      // The test is strictly less-than: with a minimum of 500, a reading of 499 selects red and
      // 500 stays green. The reading is unboxed, so it must not be null.
      Image statusImage = memoryGreenImage;
      
      if (availableMemory < MIN_MEMORY_VALUE) {
         statusImage = memoryRedImage;
 
         if (!showAlertPopup) {
            showAlertPopup = true;
            showMemoryAlertPopup();
         }
      }
            
      // Images are compared by reference, so setImage runs only when the icon actually changes.
      // The tooltip is refreshed on every reading.
      if (memoryLabel.getImage() != statusImage) {
         memoryLabel.setImage(statusImage);
      }

      memoryLabel.setToolTipText(Translator.getMessage("memory.available") + ": " + availableMemory.toString() + " MB");
   }
   
   private void showMemoryAlertPopup() {
      LOG.info("Showing FDRS Memory Alert Popup...");
      String popupTitle = Translator.getMessage("fdrs.memory.alert.title");
      
      String[] popupMessage = new String[] { 
              Translator.getMessage("memory.alert.message1"),
              Translator.getMessage("memory.alert.message2") };
      
      // Shows the translated title above two translated message lines. It is opened from the
      // UI-thread runnable queued by updateMemoryImage.
      SimplePopup popup = new SimplePopup(popupTitle, popupMessage, "fdt.ok", true);
      popup.doModal();
   }
}
