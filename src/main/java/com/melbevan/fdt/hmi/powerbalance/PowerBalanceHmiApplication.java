/*
 * Hosts the power balance screen in the SWT application framework and ties its lifetime to an FDT
 * application bootstrap. createView builds the single shared view and links it back to this
 * application. onStart registers a listener on the bootstrap and starts it, so that when the
 * bootstrap reports its application ended, this window closes itself on the UI thread. onEnd
 * releases exclusivity, closes screens, stops the bootstrap and drops the listener, then clears
 * the view singleton and the static recording state before setting hostEnded. Close queries and
 * exclusivity go straight to the view, so createView must run before onEnd, queryClose,
 * makeExclusive or removeExclusive.
 */
package com.melbevan.fdt.hmi.powerbalance;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;
import com.melbevan.fdt.hmi.tools.common.recording.FileManagerCurrentArchiveView;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.otx.services.vehicle.file.ToolType;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PowerBalanceHmiApplication extends SwtApplication
{
   private static final transient Logger LOG = LoggerFactory
      .getLogger(PowerBalanceHmiApplication.class);
   private PowerBalanceApplicationView view;
   /**
    * Set once onEnd has finished; the deferred close checks it so a host-driven shutdown is not
    * followed by a second closeApplication call.
    */
   private boolean hostEnded = false;
   /**
    * Kept so onEnd can unregister the same listener instance that onStart added; it stays null
    * when no bootstrap was available.
    */
   private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;

   @Override
   public HmiApplicationView createView(Composite parent)
   {
      view = PowerBalanceApplicationView.createSingleton(parent);
      view.setHmiApplication(this);
      return view;
   }

   @Override
   public boolean onStart()
   {
      LOG.info("onStart");

      FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();

      // Without a bootstrap the application still starts and returns true, but it never closes
      // itself when the bootstrap's application ends.
      if (fdtApplicationBootstrap != null)
      {
         fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener()
         {

            @Override
            public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e)
            {
            }

            @Override
            public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e)
            {
               LOG.info("Calling closeApplicationView");
               closeApplicationView();

            }

         };

         fdtApplicationBootstrap
            .addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);

         fdtApplicationBootstrap.start();
      }

      return true;
   }

   @Override
   public boolean onEnd()
   {
      LOG.info("onEnd Remove Exclusive Before Closing");
      // Exclusivity is released first; while the view is exclusive, queryClose refuses to close.
      view.removeExclusiveOnExit();
      view.closeAllScreens();

      FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();

      if (fdtApplicationBootstrap != null)
      {
         fdtApplicationBootstrap.stop();
         fdtApplicationBootstrap
            .removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
      }

      // Clearing the static singleton lets the next createView build a fresh view, and the archive
      // recording flag and current archive are reset for the recording tools.
      PowerBalanceApplicationView.removeSingleton();
      PlaybackFileManagerEvent.setArchiveRecording(false);
      FileManagerCurrentArchiveView.setCurrentArchive(null, null);

      hostEnded = true;
      return true;
   }

   private void closeApplicationView()
   {
      Display display = Display.getDefault();

      if (display != null && !display.isDisposed())
      {
         // asyncExec runs the close later on the display's UI thread, so the view and hostEnded
         // are checked at that time; if onEnd ran in between, hostEnded is true and
         // closeApplication is skipped.
         display.asyncExec(new Runnable()
         {
            public void run()
            {
               if (view != null && !view.isDisposed() && !hostEnded)
               {
                  LOG.info("Calling closeApplication");

                  // Recording map entries for the PB tool type name are cleared before the
                  // application is closed.
                  PlaybackFileManagerEvent
                     .clearArchiveRecordingMap(ToolType.PB.name());
                  getHmiApplicationManager()
                     .closeApplication(PowerBalanceHmiApplication.this);
               }
            }
         });
      }
   }

   @Override
   public boolean queryClose()
   {
      // Closing is vetoed while the view holds exclusive mode; after makeExclusive, this returns
      // false until removeExclusive is called.
      return !view.isExclusive();
   }

   @Override
   public boolean requiresForcedAbortConfirmation()
   {
      return false;
   }

   @Override
   public void makeExclusive()
   {
      view.makeExclusive();
   }

   @Override
   public void removeExclusive()
   {
      view.removeExclusive();
   }
}
