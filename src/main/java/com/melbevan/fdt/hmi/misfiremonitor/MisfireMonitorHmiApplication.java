/*
 * Connects the misfire monitor view to the application lifecycle. createView builds the view
 * singleton and links it back to this application. onStart registers a bootstrap listener and then
 * starts the bootstrap. When the bootstrap reports its end, closeApplicationView queues a close
 * request on the UI thread. onEnd stops the bootstrap, removes the listener, drops the singleton,
 * resets the archive recording state and sets hostEnded, so a close request still queued is
 * ignored.
 */
package com.melbevan.fdt.hmi.misfiremonitor;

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

/**
 * HMI entry class of the misfire monitor, named in the configuration of
 * MisfireMonitorApplicationBootstrap: it owns the view singleton, starts the bootstrap and closes
 * itself when the bootstrap reports that the application has ended.
 */
public class MisfireMonitorHmiApplication extends SwtApplication
{
   private static final transient Logger LOG = LoggerFactory
      .getLogger(MisfireMonitorHmiApplication.class);
   private MisfireMonitorApplicationView view;
   /**
    * Set only by onEnd; the queued close in closeApplicationView checks it so it never asks the
    * manager to close an application that has already ended.
    */
   private boolean hostEnded = false;
   /**
    * Kept so onEnd removes the same listener instance that onStart added; it stays null when no
    * bootstrap is present.
    */
   private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;

   @Override
   public HmiApplicationView createView(Composite parent)
   {
      view = MisfireMonitorApplicationView.createSingleton(parent);
      view.setHmiApplication(this);
      return view;
   }

   @Override
   public boolean onStart()
   {
      LOG.info("onStart");
      FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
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
               // The end of the bootstrap becomes a request to close this application.
               closeApplicationView();
            }
         };
         fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
         fdtApplicationBootstrap.start();
      }
      return true;
   }

   @Override
   public boolean onEnd()
   {
      LOG.info("onEnd");
      // onEnd dereferences view without a null check, so createView must have run first.
      view.removeExclusiveAtEnd();
      view.closeAllScreens();
      FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
      if (fdtApplicationBootstrap != null)
      {
         fdtApplicationBootstrap.stop();
         fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
      }
      // The singleton is removed only after its screens are closed, so the next createView builds
      // a fresh view.
      MisfireMonitorApplicationView.removeSingleton();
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
         // asyncExec runs the close later on the UI thread. By then onEnd or a dispose may already
         // have happened, which is why run checks view, its dispose state and hostEnded first.
         display.asyncExec(new Runnable()
         {
            public void run()
            {
               if (view != null && !view.isDisposed() && !hostEnded)
               {
                  PlaybackFileManagerEvent.clearArchiveRecordingMap(ToolType.MF.name());
                  getHmiApplicationManager().closeApplication(MisfireMonitorHmiApplication.this);
               }
            }
         });
      }
   }

   @Override
   public boolean queryClose()
   {
      // Closing is refused while the view holds exclusive mode; makeExclusive and removeExclusive
      // switch that mode on the view.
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
