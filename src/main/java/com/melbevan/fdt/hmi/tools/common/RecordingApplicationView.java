package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.otx.services.vehicle.file.ToolType;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A tabbed view with live display and playback tabs. Exclusive mode limits which tabs can be
 * enabled.
 */
public class RecordingApplicationView extends TabbedSwtApplicationView {

    private static final Logger LOG = LoggerFactory.getLogger(RecordingApplicationView.class);
    
    protected static final int DEFAULT_TAB_MAX_SIZE = 120;
    
    protected Composite liveDisplayTabView;
    
    protected Composite playbackTabView;
    
    protected boolean isExclusiveTab = false;
    
    protected ToolType toolType = ToolType.NONE;
    
    protected DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;

    protected ArrayList<Screen> screens = new ArrayList<Screen>();
    

    /**
     * Setup the interface.
     * @param parent Specifies the parent widget.
     */
    public RecordingApplicationView(Composite parent) {
        super(parent, null);
    }
    
    /**
     * Finds the tab showing the given view.
     * @param view the view of the tab
     * @return the tab, or null if there is no tab bar or no such tab
     */
    protected TabItem getTab(Composite view) {
        TabItem tabItem = null;
        TabBar tabBar = getTabBar();
        if (tabBar != null) {
            tabItem = tabBar.findTab(view);
        }
        return tabItem;
    }
    
    /**
     * Enables the Playback tab if recordings are available and the view is not exclusive.
     * @param availableRecordings the available recordings
     */
    public void updatePlaybackTabStatus(final Set<RecordingMetaVehicleFile> availableRecordings) {
    	// The tab change runs later through asyncExec. availableRecordings is read at that point,
    	// so it must be non-null. The Playback tab stays disabled while the view is exclusive.
    	DisplayUtils.asyncExec(new Runnable() {
			
			@Override
			public void run() {
				TabItem playbackTabItem = getTab(playbackTabView);
				if (playbackTabItem != null) {
				    boolean playbackTabEnabled = !availableRecordings.isEmpty();
	                playbackTabItem.setEnabled(playbackTabEnabled && !isExclusiveTab);
				}
			}
		});
    }
    
    /**
     * Enables or disables the Playback tab.
     * @param enabled whether the tab is enabled
     */
    public void updatePlaybackTabStatus(final boolean enabled) {
    	// This ignores isExclusiveTab, so it can enable the Playback tab even in exclusive mode.
    	DisplayUtils.asyncExec(new Runnable() {
			
			@Override
			public void run() {
				TabItem playbackTabItem = getTab(playbackTabView);
				if (playbackTabItem != null) {
	                playbackTabItem.setEnabled(enabled);
				}
			}
		});
    }
    
    protected Set<RecordingMetaVehicleFile> getAllAvailableRecordingMetaVehicleFiles() {
        return RecordingUtils.getAvailableRecordingData(toolType, false);
    }
    
    /**
     * Enter exclusive mode: only the live display tab stays enabled.
     */
    public void makeExclusive() {
        // The flag is set at once, while the tab changes are only queued.
        isExclusiveTab = true;
        DisplayUtils.asyncExec(new Runnable() {
			
			@Override
			public void run() {
				TabBar tabBar = getTabBar();
		        for (TabItem tabItem : tabBar.getTabItems()) {
		                tabItem.setEnabled(tabItem.getView() == liveDisplayTabView);
		        }
			}
		});
        // This is queued after the loop above. The Playback tab stays disabled as well.
        updatePlaybackTabStatus(false);
    }

    public void makeExclusiveDatalogger() {
        isExclusiveTab = true;
        DisplayUtils.asyncExec(new Runnable() {
            
            @Override
            public void run() {
                TabBar tabBar = getTabBar();
                for (TabItem tabItem : tabBar.getTabItems()) {
                    // Only the tab with this id stays enabled. Every tab must have a non-null id.
                    if (tabItem.getTabId().equals("DL_PARAM_SELECT_TAB")) {
                        tabItem.setEnabled(true);
                    } else {
                        tabItem.setEnabled(false);
                    }
                }
            }
        });
        // The Playback tab is disabled as well.
        updatePlaybackTabStatus(false);
    }
    /**
     * Remove exclusive mode, enable all tabs.
     */
    public void removeExclusive() {
        isExclusiveTab = false;
                     
        DisplayUtils.asyncExec(new Runnable() {
			
			@Override
			public void run() {
			    try {
			        TabBar tabBar = getTabBar();
	                for (TabItem tabItem : tabBar.getTabItems()) {
	                    // The flag is read when the runnable runs, not when it is queued. A
	                    // makeExclusive call in between leaves every tab disabled here.
	                    tabItem.setEnabled(!isExclusiveTab);
	                }
			    } catch (NullPointerException e1) {
			        // A missing tab bar lands here; it is logged at info and no tab changes.
			        LOG.info("Caught all exception", e1);
			    }
			}
		});
        // Playback is enabled whether or not any recordings exist.
        updatePlaybackTabStatus(true);
        
    }

    public boolean isExclusive() {
        return isExclusiveTab;
    }
    
    protected GridData newGridData() {
        // Makes the widget fill and grow in both directions.
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        return gd;
    }
}
