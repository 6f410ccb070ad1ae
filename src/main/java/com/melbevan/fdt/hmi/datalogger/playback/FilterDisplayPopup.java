/*
 * Shows a dialog popup containing a parameter selection screen filled with the signals recorded in
 * the recording currently loaded on the playback screen. A label above it holds that recording's
 * description. The constructor flag decides whether the playback screen comes from the CFR or the
 * data-logger DataLoggerApplicationView singleton. Signals and their live display configurations
 * are copied from the recording metadata into wrappers before the selection screen is built from
 * them. After sizing and placing the popup, the runtime module of the selected module panel is
 * stored in the FilterDisplayPopupData singleton.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParameterSelectScreen;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxPreferencesHelper;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FilterDisplayPopup extends DialogPopup {

	private ParameterSelectScreen parameterSelectScreen;
	private Button closeButton;
	/**
	 * Minimum popup size before DPI scaling, also used as the size hints of the selection screen.
	 */
	private static final int MIN_DIALOG_POPUP_WIDTH = 1000;
	private static final int MIN_DIALOG_POPUP_HEIGHT = 500;
	   public FilterDisplayPopup(String title, boolean isCfr) {
	        // The 1000 by 500 minimum is scaled separately along X and Y to the display DPI before
	        // it reaches the base popup.
	        super
	            ( new FilterDisplayPopupOptions(title)
	            , DisplayScaling.scaleToDpiX(MIN_DIALOG_POPUP_WIDTH)
	            , DisplayScaling.scaleToDpiY(MIN_DIALOG_POPUP_HEIGHT)
	            );
	        
	        Composite clientArea = getDialogClientArea().getContentsArea();
	        DlPlaybackScreenImpl playBackScreen = DataLoggerApplicationView.getSingleton(isCfr).getPlayBackScreen();
	        Label label = new Label(clientArea, SWT.WRAP);
			String text = "";
			text = playBackScreen.getCurrentlyLoadedRecording().getMetaData().getDescription();

			// The translated message is used as a format pattern, with the recording description
			// as its argument.
			label.setText(String.format(Translator.getMessage("recorded.pids"), text));
			label.setFont(ThemeEngine.getInstance().getFont(ToolboxPreferencesHelper.getInstance().getPopupTextSize()));
			ThemeEngine themeEngine = ThemeEngine.getInstance();
			Color color =themeEngine.getColor(ThemeColor.PALE_GOLD);
	        if (clientArea != null) {
	            GridLayout gridLayout = new GridLayout();
	            gridLayout.numColumns = 1;
	            gridLayout.marginTop = 1;
	            gridLayout.marginHeight = 0;
	            gridLayout.marginWidth = 0;
	            gridLayout.horizontalSpacing = 0;
	            gridLayout.verticalSpacing = 0;
	            
	            clientArea.setLayout(gridLayout);
	            clientArea.setBackground(color);

	            // These wrappers start empty, are filled by filterCommandsAndSignal, and are then
	            // handed to the selection screen as its signal list and configuration map.
	            ListWrapper<MDLItem> validatedCommandsAndSignalsListWrapper = new ListWrapper<MDLItem>();
	            MapWrapper<SignalId, SignalLiveDisplayConfiguration>retrievedConfigMapWrapper = new MapWrapper<SignalId, SignalLiveDisplayConfiguration>();
	            filterCommandsAndSignal(validatedCommandsAndSignalsListWrapper, retrievedConfigMapWrapper,playBackScreen);
	            // The remaining inputs start empty or false, so the screen opens with no systems
	            // tab, module groups, matched modules or selected modules.
	            boolean systemsTabSelected = false; 
	            List<Module> notRespondedModulesVariable = new ArrayList<Module>();
	            List<Module> notDataModuleVariable = new ArrayList<Module>();
	            List<ModuleGroup> selectedModuleGroupsWrapper = new ArrayList<ModuleGroup>();
	            Map<String, HmiModule> matchedModulesList = new HashMap<String, HmiModule>();
	            List<Module> selectedModulesVariable = new ArrayList<Module>();
	            parameterSelectScreen = new ParameterSelectScreen(clientArea, isCfr, validatedCommandsAndSignalsListWrapper, systemsTabSelected, notRespondedModulesVariable, selectedModuleGroupsWrapper,
	            		retrievedConfigMapWrapper, matchedModulesList,true,notDataModuleVariable,selectedModulesVariable);           
	            parameterSelectScreen.setLayoutData(newGridData());

	        }
	        
	        // Initialize close button and special mouse listeners
	        createCloseButton();

	        pack();
	        moveAbove(getPopupManager().getRootComposite());
	        reposition();	     	        
	        							
	        // The module is read after the selection screen is built, and a null runtime module
	        // leaves the value already stored in FilterDisplayPopupData unchanged.
	        Module module =  parameterSelectScreen.getModulespanel().getSelectedModuleSignalSelectionPanel().getHmiModule().getRuntimeModule();
	        
	        if (module != null) { 
	        	FilterDisplayPopupData.getSingleton().setRuntimeModule(module);
	        }
	 
	    }
	   
	    /**
	     * Walks the recording's signal-to-configuration map and adds each signal to the list once,
	     * storing its configuration under a SignalId built from that signal.
	     */
	    private void filterCommandsAndSignal (ListWrapper<MDLItem> validatedCommandsAndSignalsListWrapper, 
	    	MapWrapper<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper,  DlPlaybackScreenImpl playBackScreen) {
	    	
			RecordingMetaVehicleFile recordingData = playBackScreen.getCurrentlyLoadedRecording();
			
	    	for (java.util.Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : recordingData.getMetaData().getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations().entrySet()) {
	    		// The contains check skips any signal already in the list, so a repeated signal
	    		// gets no second list entry and no second map key.
	    		if (!validatedCommandsAndSignalsListWrapper.contains(entry.getKey())) {
	    			validatedCommandsAndSignalsListWrapper.add(entry.getKey());
	    			// The name goes into the key only when the spec equals VCMM ignoring case, and
	    			// otherwise 0 is passed. A null signal id becomes an empty string, and lsb and
	    			// msb are copied as they are.
	    			SignalId id = new SignalId(39321, entry.getKey().getSpec().compareToIgnoreCase("VCMM") == 0 ? entry.getKey().getName() : 0,
	    					entry.getKey().getSignalId() != null ? entry.getKey().getSignalId() : "", entry.getKey().getLsb(), entry.getKey().getMsb());
	    			retrievedConfigMapWrapper.put(id,  entry.getValue());
	    		}
	    			
	    	}
	    }
	    /**
	     * On mouse down, the header's close button disposes itself and then the whole popup.
	     */
	    private void createCloseButton() {
	        // Get close button
	        closeButton = getHeader().getCloseButton();
	        
	        // Add mouse listener
	        closeButton.addMouseListener(new MouseAdapter() {
	            @Override
	            public void mouseDown(MouseEvent me) {	            	
	                closeButton.dispose();
	                dispose();
	            }
	        });
	                
	        closeButton.setToolTipText(Translator.getMessage("fdt.cancel"));
	    }
	    
	    /**
	     * Fills and grabs space in both directions, with width and height hints equal to the
	     * scaled popup minimum.
	     */
	    protected GridData newGridData () {
	        GridData gd = new GridData ();
	        gd.widthHint = DisplayScaling.scaleToDpiX (MIN_DIALOG_POPUP_WIDTH);
	        gd.heightHint = DisplayScaling.scaleToDpiY (MIN_DIALOG_POPUP_HEIGHT);
	        gd.grabExcessHorizontalSpace = true;
	        gd.grabExcessVerticalSpace = true;
	        gd.horizontalAlignment = GridData.FILL;
	        gd.verticalAlignment = GridData.FILL;
	        return gd;
	    }

}
