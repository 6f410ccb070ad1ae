/*
 * Shows a hookup screen as a modeless popup: openHookupScreen disables the application view's
 * content, then on the SWT UI thread builds an SwtHookupPopup with a filling layout and opens it.
 * Both close methods re-enable the content and, on the UI thread, dispose the popup and clear its
 * reference, so a second close only toggles the content state. Because syncExec blocks until its
 * runnable finishes, the popup exists by the time openHookupScreen returns.
 */
package com.melbevan.fdt.hmi.tools.common.hookup.swt;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.arguments.HookupScreenArguments;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;

/**
 * Default SWT-based popup HookupHmiExecutor.
 */
public class DefaultSwtPopUpHookupExecutor implements HookupHmiExecutor {

	/**
	 * The popup currently shown, set on open and cleared on close, both on the UI thread; null
	 * while none is open.
	 */
	private SwtHookupPopup hookupPopup;
	private String hookupApplicationTag;
	private String popupTitle;
	private TabbedSwtApplicationView appView;
	/**
	 * Stored only for getApplicationId; nothing else here reads it.
	 */
	private String applicationId;

	/**
	 * Constructs a new instance of this class given its parent
	 * view as well as title information.
     * 
     * @param appView the APP view.
     * @param hookupApplicationTag the hookup application tag.
     * @param popupTitle the popup title.
	 */
	public DefaultSwtPopUpHookupExecutor( TabbedSwtApplicationView appView, String hookupApplicationTag, String popupTitle ) {
		this.appView = appView;
		this.hookupApplicationTag = hookupApplicationTag;
		this.popupTitle = popupTitle;
	}

	/**
	 * Leaves appView null, so open and close skip the content-state toggling.
	 */
	public DefaultSwtPopUpHookupExecutor( String hookupApplicationTag, String popupTitle ) {
		this.hookupApplicationTag = hookupApplicationTag;
		this.popupTitle = popupTitle;
	}


	@Override
	public String getApplicationTag() {
		return hookupApplicationTag;
	}

	@Override
	public TabbedSwtApplicationView getApplicationView() {
		return appView;
	}

    @Override
	public void openHookupScreen( final Screen screen, final HookupScreenArguments hookupScreenArguments ) {
        // Content is disabled before the popup is built and re-enabled on close.
        if ( appView != null ) {
            appView.setContentState(false);
        }
        final Display display = Display.getDefault();
		if ( display != null ) {
			display.syncExec( new Runnable() {
			    @Override
				public void run() {
			        hookupPopup = new SwtHookupPopup( screen, hookupScreenArguments, popupTitle );
					final GridData gd = new GridData();
					gd.grabExcessHorizontalSpace = true;
					gd.grabExcessVerticalSpace = true;
					gd.horizontalAlignment = GridData.FILL;
					gd.verticalAlignment = GridData.FILL;
					hookupPopup.setLayoutData( gd );
					hookupPopup.doModeless();
				}
			}); 
		}
	}

    @Override
	public void closeHookupScreen( Screen screen ) {
        if ( appView != null ) {
            appView.setContentState(true);
        }

        final Display display = Display.getDefault();
        if ( display != null ) {
						// Disposal must happen on the UI thread; the screen argument is not used.
						display.syncExec( new Runnable() {
				            @Override
				            public void run() {
				                if ( hookupPopup != null ) {
				                    hookupPopup.dispose();
				                    hookupPopup = null;
									}
								}
				        } );
        }
	}

	@Override
	public void closeHookupScreenByApplication() {
		if ( appView != null ) {
		    appView.setContentState( true );
		}
		
		// Same steps as closeHookupScreen, with the UI-thread call routed through DisplayUtils.
		DisplayUtils.syncExec( new Runnable() {
		    @Override
		    public void run() {
    		    if ( hookupPopup != null ) {
    		        hookupPopup.dispose();
    		        hookupPopup = null;
    		    }
		    }
		} );
	}

	public void setPopupTitle( String popupTitle ) {
        this.popupTitle = popupTitle;
    }

    public String getPopupTitle() {
        return popupTitle;
    }

    public SwtHookupPopup getHookupPopup() {
        return hookupPopup;
    }

	/**
	 * After this, open and close no longer touch the application view's content state.
	 */
	public void clearObjects() {
		appView = null;
	}

    @Override
    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

}
