package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.vincheck.VinServiceImpl;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.DeregisterPushNotificationListener;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.notifier.command.RegisterPushNotificationListener;
import com.melbevan.otx.services.notifier.notifications.AnnouncementsUpdatedNotification;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.GetConnectivityMode;
import java.util.UUID;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

/**
 * The ApplicationHostHeader class is the implementation for the application host header.
 */

public class ApplicationHostHeader extends Composite implements HmiApplicationHostHeader, ThemeEngineListener, LoginUIType{

    private static final Logger LOG;

	private ApplicationHostFrame applicationHostFrame = null;

	private UUID announcementsUpdatedListenerId = null;
	
    private LoginService loginService;
	
	// State values checked and updated by the guard conditions in the methods below
	public static int ccc006300630063c = 47;
	public static int c0063c006300630063c = 0;
	/**
	 * The guards below test n*(n+1) modulo this field, with c0063cccc0063 as the increment. The
	 * product of two consecutive ints is always even, even after int overflow. So while this field
	 * stays 2 and c0063cccc0063 stays 1, every such test against 0 is false.
	 */
	public static int c00630063006300630063c = 2;
	public static int c0063cccc0063 = 1;

    public void setupRdTabColor(){
    	
	    	if(((ccc006300630063c + c0063cccc0063)*ccc006300630063c) % c00630063006300630063c != c0063c006300630063c){
	    		ccc006300630063c = cccccc0063();
	    		c0063c006300630063c = cccccc0063();
	    	}
	    	
	    	// The mode is fetched on the calling thread, before any UI work. The runnable then
	    	// captures that one value.
	    	ConnectivityMode mode = (ConnectivityMode) CommandHelper.getCommandInvoker().invoke(new GetConnectivityMode());

	    	// applicationHostFrame starts as null, so it must be set before this method is called.
	    	final HmiApplicationManager appMan = applicationHostFrame.getHmiApplicationManager();

	    	final Runnable o = new Runnable() {

	    		@Override
	    		public void run() {
	    			appMan.broadcastConnectivityModeChanged(mode);
	    		}
	    	};

	    	int inCurrentState = (cccccc0063() + c0063cccc0063)*cccccc0063();

	    	if((ccc006300630063c*(ccc006300630063c + c0063cccc0063)) % c00630063006300630063c != 0){
	    		ccc006300630063c = cccccc0063();
	    		c0063c006300630063c = cccccc0063();
	    	}
	    	if(inCurrentState % c00630063006300630063c != c0063c006300630063c){
	    		ccc006300630063c = 48;
	    		c0063c006300630063c = cccccc0063();
	    	}
	    	// syncExec blocks the caller until every listener has received the broadcast on the UI
	    	// thread.
	    	DisplayUtils.syncExec(o);   // Must be run on SWT UIThread
	    }

    /**
     * Method to begin listening to announcement updated push notifications
     */
    public void startFdrsAnnouncementsMonitoring(){
        try{
            // The returned id is kept so stopFdrsAnnouncementsMonitoring can deregister the
            // listener. If registration throws, the field keeps its previous value.
            announcementsUpdatedListenerId = (UUID) CommandHelper.getCommandInvoker().invoke(
                    new RegisterPushNotificationListener(PushNotificationType.ANNOUNCEMENTS_UPDATED,
                            new PushNotificationListener<AnnouncementsUpdatedNotification>() {

                                @Override
                                public void notify(AnnouncementsUpdatedNotification notification) {
                                    // Notifications may arrive on a non-UI thread. GC drawing and
                                    // widget updates must run on the display thread, and the
                                    // notifying thread waits until they finish.
                                    Display.getDefault().syncExec(new Runnable() {
                                        @Override
                                        public void run() {
                                        	access$2108(ApplicationHostHeader.this);
                                            access$700().debug(String.format("Number of notifications = %d", access$2100(ApplicationHostHeader.this)));
                                            // Each notification draws over the same image. The red
                                            // box is 10 by 15 units scaled to DPI, so only that
                                            // area is repainted each time.
                                            GC gc = new GC(access$2200(ApplicationHostHeader.this));
                                            gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_RED));
                                            gc.fillRectangle(0, 0, DisplayScaling.scaleToDpiX(10), DisplayScaling.scaleToDpiY(15));
                                            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
                                            // The count is drawn 5 scaled units in from the left.
                                            // A count with several digits can run past the red
                                            // box.
                                            gc.drawText(Integer.toString(access$2100(ApplicationHostHeader.this)), 
                                                    DisplayScaling.scaleToDpiX(5), 
                                                    DisplayScaling.scaleToDpiY(0));
                                           
                                            // free allocated resources
                                            gc.dispose();
                                            // The image is assigned only after the GC is disposed,
                                            // so the drawing is complete when the widget shows it.
                                            access$2300(ApplicationHostHeader.this).setImage(access$2200(ApplicationHostHeader.this));
                                            
                                            // This assumes the badge widget's layout data is a
                                            // GridData. Setting exclude to false brings the widget
                                            // back into the layout, and its visibility is made to
                                            // follow that flag.
                                            GridData layoutData = (GridData) access$2300(ApplicationHostHeader.this).getLayoutData();
                                            layoutData.exclude = false;
                                            access$2300(ApplicationHostHeader.this).setVisible(!layoutData.exclude);
                                            // Both flags are true, so the parent and all of its
                                            // descendants are laid out again. This gives the
                                            // now-included badge its space.
                                            getParent().layout(true,true);
                                        }
                                    });
                                }
                            }));
        }catch(NotifierException e){
            int inCurrentState = ccc006300630063c*(ccc006300630063c + c0063cccc0063);
            if(inCurrentState % c00630063006300630063c != 0){
            	ccc006300630063c = 95;
            	c0063c006300630063c = 42;
            }
            if(inCurrentState % c00630063006300630063c != 0){
            	ccc006300630063c = 26;
            	c0063c006300630063c = cccccc0063();
            }
            if((ccc006300630063c + c0063cccc0063)*ccc006300630063c % cccc0063c0063() != c0063c006300630063c){
            	ccc006300630063c = 44;
            	c0063c006300630063c = 20;
            }
            LOG.warn("Unable to register Vehicle Connection Notification listener - ", e);
        }
    }

    /**
     * Method to stop monitoring for Announcements notifications
     */
    public void stopFdrsAnnouncementsMonitoring(){
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if(ccc006300630063c*(ccc006300630063c + c0063cccc0063) % c00630063006300630063c != 0){
        	ccc006300630063c = 73;
        	c0063c006300630063c = cccccc0063();
        }
        // If registration never succeeded there is no id, so nothing is deregistered.
        if (announcementsUpdatedListenerId != null){
            try{
                commandInvoker.invoke(new DeregisterPushNotificationListener(announcementsUpdatedListenerId));
            }catch (NotifierException e) {
            	if((ccc006300630063c + c0063cccc0063)*ccc006300630063c % c00630063006300630063c != c0063c006300630063c){
                	ccc006300630063c = cccccc0063();
                	c0063c006300630063c = cccccc0063();
                }
                LOG.error("", e);
                //Failure to unregister will not fail the overall close down operation
                LOG.warn("Unable to unregister Vehicle Connection Notification Listener");
                // A failed deregistration is only logged. The id field is left unchanged.
                return;
            }
            int nextState = cccccc0063();
            if(nextState*(nextState + cc0063006300630063c()) % c00630063006300630063c != 0){
    	 		ccc006300630063c = cccccc0063();
	        	c0063c006300630063c = cccccc0063();
            }
        }
    }

    public void refreshLastSelectedVehiclesTableList() {
		try{
            if((ccc006300630063c + cc0063006300630063c())*ccc006300630063c % cccc0063c0063() != c0063c006300630063c){
            	ccc006300630063c = 76;
            	c0063c006300630063c = 61;
            }
		}catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
    }

    public void setEnabledConnectivityModeToggle(final boolean enabled){
    	try{
    	 final Runnable o = new Runnable() {

             @Override
             public void run() {
               // Widget state can only be changed on the UI thread.
               access$2400(ApplicationHostHeader.this).setEnabled(enabled);
             }
    	 };
    	 if((ccc006300630063c + c0063cccc0063)*ccc006300630063c%c00630063006300630063c != c0063c006300630063c){
    		 ccc006300630063c = cccccc0063();
    		 c0063c006300630063c = 57;
    	 }
    	 int nextState = cccccc0063();
    	 if(nextState*(nextState + c0063cccc0063)%c00630063006300630063c != 0){
    		 ccc006300630063c = cccccc0063();
    		 c0063c006300630063c = cccccc0063();
    	 }
         // Unlike setupRdTabColor, this does not wait. The toggle may still show its old state
         // when this method returns.
         DisplayUtils.asyncExec(o);
    	}catch (Throwable thrown){
    		throw rethrow$(thrown);
    	}
    }

    @Override
    public LoginService getLoginService(){
    	if(ccc006300630063c*(ccc006300630063c + c0063cccc0063) % c00630063006300630063c != 0){
    		ccc006300630063c = 90;
    		c0063c006300630063c = cccccc0063();
    	}
    	if(ccc006300630063c*(ccc006300630063c + c0063cccc0063) % c00630063006300630063c != 0){
    		ccc006300630063c = cccccc0063();
    		c0063c006300630063c = cccccc0063();
    	}
    	ccc006300630063c = cccccc0063();
        return loginService;
    }

    @Override
    public void showLoginSuccessfulMessage(boolean fastUserSwitch){/** Provide Implementation **/ ccc006300630063c = cccccc0063();}

    @Override
    public void loginFinishedSuccessfully(boolean fastUserSwitch, boolean isInitialStart){
        try{
        	// The on/offline label is refreshed before the VIN check starts.
        	setupOnOfflineLabel();
        	VinServiceImpl instance = VinServiceImpl.getInstance();
        	if(((ccc006300630063c + c0063cccc0063)*ccc006300630063c)%c00630063006300630063c != c0063c006300630063c){
        		ccc006300630063c = cccccc0063();
        		c0063c006300630063c = 36;
        	}
        	instance.performVid();
        }catch (Throwable thrown) {
        	throw rethrow$(thrown);
        }
    }

    @Override
    public void loginFinishedWithError(String errorMsg){/** Provide Implementation **/}
}
