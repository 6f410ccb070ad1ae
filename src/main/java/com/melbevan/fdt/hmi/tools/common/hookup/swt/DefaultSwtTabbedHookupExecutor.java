/*
 * Shows a hookup screen as a tab in the application view: openHookupScreen, on the SWT UI thread,
 * adds a tab under the application tag and title, gives it a single-column grid layout with no
 * margins, fills it with an SwtHookupScreen, then lays it out. closeHookupScreen finds that tab in
 * the tab bar, removes it and clears the instance's reference and, if it was the latest tab
 * opened, the shared static one. The static field lets other code reach the newest tab view
 * through getHookupView. closeHookupScreenByApplication does nothing, so the tab stays until
 * closeHookupScreen.
 */
package com.melbevan.fdt.hmi.tools.common.hookup.swt;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.arguments.HookupScreenArguments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Default SWT-based tabbed HookupHmiExecutor.
 */
public class DefaultSwtTabbedHookupExecutor implements HookupHmiExecutor {

	/**
	 * Per instance, so closing removes only the tab this executor opened.
	 */
	private Composite hookupTabView;

	/**
	 * The most recently opened tab view of any instance, returned by getHookupView.
	 */
	private static Composite lastHookupTabView;

	private String hookupApplicationTag;
	private String tabTitle;
	private TabbedSwtApplicationView tabbedSwtApplicationView;
	/**
	 * Passed to addTabView; the three-argument constructor sets it to true.
	 */
	private boolean selectTab;
    private String applicationId;

	public DefaultSwtTabbedHookupExecutor( TabbedSwtApplicationView tabbedSwtApplicationView, String hookupApplicationTag, String tabTitle ) {
		this.hookupApplicationTag = hookupApplicationTag;
		this.tabTitle = tabTitle;
		this.tabbedSwtApplicationView = tabbedSwtApplicationView;
		this.selectTab = true;
	}

	public DefaultSwtTabbedHookupExecutor( TabbedSwtApplicationView tabbedSwtApplicationView, String hookupApplicationTag, String tabTitle, boolean selectTab ) {
		this.hookupApplicationTag = hookupApplicationTag;
		this.tabTitle = tabTitle;
		this.tabbedSwtApplicationView = tabbedSwtApplicationView;
		this.selectTab = selectTab;
	}

	@Override
	public String getApplicationTag() {
		return hookupApplicationTag;
	}

	@Override
	public void openHookupScreen( final Screen screen, final HookupScreenArguments hookupScreenArguments ) {
        final Display display = Display.getDefault();
        if ( display != null ) {
    		display.syncExec( new Runnable() {
                @Override
                public void run() {
        			// The tab view must exist first, because the hookup screen is created as its
        			// child; it is also recorded as the latest tab of any instance.
        			hookupTabView = tabbedSwtApplicationView.addTabView( getApplicationTag(), tabTitle, null, selectTab );
        			lastHookupTabView = hookupTabView;
        			
        			// One column with zero margins and spacing lets the single hookup screen fill
        			// the whole tab.
        			final GridLayout gridLayout = new GridLayout();
        			gridLayout.numColumns = 1;
        			gridLayout.marginHeight = 0;
        			gridLayout.marginWidth = 0;
        			gridLayout.horizontalSpacing = 0;
        			gridLayout.verticalSpacing = 0;
        			hookupTabView.setLayout( gridLayout );
        			
        			final GridData gd = new GridData();
        			gd.grabExcessHorizontalSpace = true;
        			gd.grabExcessVerticalSpace = true;
        			gd.horizontalAlignment = GridData.FILL;
        			gd.verticalAlignment = GridData.FILL;
        			hookupTabView.setLayoutData( gd );

        			final SwtHookupScreen swtHookupScreen = new SwtHookupScreen( hookupTabView, SWT.NONE, screen, hookupScreenArguments );
        			final GridData gd1 = new GridData();
        			gd1.grabExcessHorizontalSpace = true;
        			gd1.grabExcessVerticalSpace = true;
        			gd1.horizontalAlignment = GridData.FILL;
        			gd1.verticalAlignment = GridData.FILL;
        			swtHookupScreen.setLayoutData( gd1 );
        	        
        			// layout(true) discards cached sizes so the newly added screen is measured.
        			hookupTabView.layout( true );
                }
            });
        }
	}

	@Override
	public void closeHookupScreen( Screen screen ) {
        final Display display = Display.getDefault();
        if ( display != null ) {
		    display.syncExec( new Runnable() {
	            @Override
	            public void run() {
	                if ( hookupTabView != null ) {
    		            final TabBar tabBar = tabbedSwtApplicationView.getTabBar();
    		            if ( tabBar != null ) {
                            // When no tab matches, nothing is removed but the references are still
                            // cleared.
                            final TabItem hookupTabItem =  tabBar.findTab( hookupTabView );
                            if ( hookupTabItem != null ) {
                                tabBar.removeTab( hookupTabItem );
                            }
                        }
    		            // Compared by identity, so a newer tab of another instance stays reachable
    		            // through getHookupView.
    		            if ( lastHookupTabView == hookupTabView ) {
    		                lastHookupTabView = null;
    		            }
    		            hookupTabView = null;
	                }
	            }
		    });
        }
	}
	
	/**
	 * Intentionally empty: an application-side close leaves the tab open.
	 */
	@Override
    public void closeHookupScreenByApplication() {
	}
	
	/**
	 * Null after the latest tab closes, even while older tabs of other instances are still open,
	 * for example when A opens, B opens and B closes.
	 */
	public static Composite getHookupView() {
		return lastHookupTabView;
	}

	@Override
	public TabbedSwtApplicationView getApplicationView() {
		return tabbedSwtApplicationView;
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
