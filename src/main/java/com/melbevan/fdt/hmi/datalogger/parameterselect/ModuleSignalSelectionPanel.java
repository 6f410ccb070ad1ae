package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.PageSelectorWidget;
import com.melbevan.fdt.hmi.core.widgets.Pageable;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.SearchBarWidget;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.VMMDevice;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.command.SaveUserPreferences;
import com.melbevan.otx.services.user.config.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This panel contains PID Widget (i.e SignalSelectTable or  SignalSelectGrid )  and page selector widget to navigate through
 * the pages of pids.
 */
public class ModuleSignalSelectionPanel extends Composite {
	
	/** Logger */
    private static final Logger LOG = LoggerFactory.getLogger(ModuleSignalSelectionPanel.class);
    
    /** PID widget theme settings  */
    private Theme theme;
    
    /** PID widget to show PIDs either as table or grid view */
    private SignalSelectWidget signalSelectWidget; 
    
    /** Current module */
    private HmiModule hmiModule;
    
    /** Page selector widget for navigating through the pages of PIDs */   
   	private PageSelectorWidget pageSelectorWidget;
   	
   
   	
   	/** Signals of selected module */
   	private List<HmiSignal> hmiSignals;
   	
   	/** Percentage of PIDs currently used in this module */
   	private int pidsInUsePercentage = 0;
   	
   		
   	/** Parameter Select screen layout to be displayed.  */
   	private int parameterSelectLayout;
    
    /** Module control panel for changing the settings related to modules, it contains module selection, module search, 
     * page selection and related settings 
     */    
    private ModulesControlPanel modulesControlPanel = null;
    
    /**True, if current module is VMM  */ 
    private boolean isVmmPanel = false;
    
    /** True, if CFR mode is active */
    private boolean isCFRMode;
    
    
    private static final String LISTVIEW = "ListView";
    private static final String GRIDVIEW = "GridView";
    private Map<Integer, Integer> mainPidUsageMap = new HashMap<Integer, Integer>();
    
    public boolean isVmmPanel() {
        return isVmmPanel;
    }

    private ParameterSelectCommandBar commandBar;

    /**
     * The constructor initialize following
     * 1)set data members 
     * 2)set layout and layout data for panel
     * 3)Create either list view or grid view of PIDs
     * 
     * @param parent
     * @param isCFRMode
     * @param style
     * @param modulesControlPanel
     * @param hmiModule
     * @param commandBar
     */
    public ModuleSignalSelectionPanel(Composite parent, 
            boolean isCFRMode, 
            int style, 
            ModulesControlPanel modulesControlPanel,
            HmiModule hmiModule, 
            ParameterSelectCommandBar commandBar) {
        
        super(parent, style);
        
        this.commandBar = commandBar;
        this.isCFRMode = isCFRMode;
        // The layout value selects where the page selector lives. With 0 this panel creates its
        // own selector. With 1 or 2 it uses the module control panel's selector. With 3, the
        // default, the module is registered without a selector and this panel creates one that
        // spans the full width. Any other value gives no page selector and no search listener.
        parameterSelectLayout = PropertyManager.getIntProperty("ParameterSelectScreen.parameterSelectLayout", 3);
        
        
        this.modulesControlPanel = modulesControlPanel;
        this.hmiModule = hmiModule;
        if (this.hmiModule instanceof VMMDevice) {
            isVmmPanel = true;
            // This runs before hmiSignals is assigned below. That only works because a VMM panel
            // just blanks the label and never reads hmiSignals. commandBar must already be set.
            initializeSignalCounter();
        }
        
        this.theme = ThemeFactory.getDefaultTheme();
        this.hmiSignals = hmiModule.getHmiSignals();
        
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(2);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);

        this.setLayout(gridLayout);
        
        UserPreferences userPreferences = getUserPreferences();
        if(userPreferences != null && userPreferences.getPreferredView() != null) {
        
            // VMM modules are always shown as a list, whatever view the user prefers.
            if(LISTVIEW.equals(userPreferences.getPreferredView()) || isVmmPanel) {
                createSignalSelectionView(true);
            }
            else {
                createSignalSelectionView(false);
            }
        }
        else {
            // Default to list view of PIDs
            createSignalSelectionView(true);
        }
        
        this.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent event) {            	
            	ModuleSignalSelectionPanel.this.widgetDisposed();
            }
        });        
    }
    
    /**
     * @return SignalSelectWidget 
     */
    public SignalSelectWidget getSignalSelectWidget() {
        return signalSelectWidget;
    }
    
    /**
     * @return VCMMTable if module selected is VCMM else null
     */
    public VCMMTable getVCMMTable() {
        if(isVmmPanel) {
            return (VCMMTable)signalSelectWidget;
        }

        return null;
    }
    
    /**
     * Return current module associated with panel
     * @return HmiModule
     */
    public HmiModule getHmiModule() {
        return hmiModule;
    }
    
    /**
     * Creates the table or Grid based on user preference. PIDS are shown in grid view if non-VMM module and user has saved the preference
     * @param isListView if true creates the list view of pids else grid view of pids
     */
    void createSignalSelectionView(boolean isListView){

        boolean hasPageSelectorWidget = true;
        if(isListView) {            
            // A max page size of -1 means paging is off, so no page selector is created for this
            // view.
            if(PropertyManager.getIntProperty("SignalSelectTable.maxPageSize", SignalSelectWidget.DEFAULT_PAGE_SIZE) == SignalSelectWidget.PAGING_DISABLED) {
                hasPageSelectorWidget = false;
            }
        }
        else {            
            if(PropertyManager.getIntProperty("SignalSelectGrid.maxPageSize", SignalSelectWidget.DEFAULT_PAGE_SIZE) == SignalSelectWidget.PAGING_DISABLED) {
                hasPageSelectorWidget = false;
            }            
        }

        
        
        // The old widget's listeners are captured before it is disposed and reattached to the new
        // widget further down. Without this, switching views would silently drop them.
        List<SignalSelectWidgetListener> currentSignalSelectWidgetListeners  = null;
        if(signalSelectWidget != null) {
            currentSignalSelectWidgetListeners = signalSelectWidget.getSignalSelectWidgetListeners();
            signalSelectWidget.dispose();
            signalSelectWidget = null;
        }        
        // The module is removed from the control panel here and added again further down, so
        // repeated rebuilds do not register it twice. In layouts 0 and 3 the selector belongs to this
        // panel and is disposed. In layouts 1 and 2 it comes from the control panel, so only the
        // reference is dropped.
        if(modulesControlPanel != null) {
            modulesControlPanel.removeModule(hmiModule);
            if(parameterSelectLayout == 3 || parameterSelectLayout == 0) {
	            if(pageSelectorWidget != null) {
	                pageSelectorWidget.dispose();
	                pageSelectorWidget = null;
	            }             
            }
            else {
                pageSelectorWidget = null;
            }
        }
        else if(pageSelectorWidget != null) {
	        pageSelectorWidget.dispose();
	        pageSelectorWidget = null;
	   }
              
        if(isListView) {
            if(!isVmmPanel) {
                LOG.debug("Creating list view.");
                signalSelectWidget = new SignalSelectTable(this, isCFRMode, SWT.NONE, 
                		SignalSelectTable.TableType.MAIN, mainPidUsageMap);
            }
            else  {
                signalSelectWidget = new VCMMTable(this, SWT.NONE, hmiSignals);
            }        
        }
        else {
            LOG.debug("Creating grid view.");
            signalSelectWidget = new SignalSelectGrid(this, SWT.NONE, mainPidUsageMap);
        }
        
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        gd.horizontalSpan = 3;
        signalSelectWidget.setLayoutData(gd);
        
        // Save the preferred view for non-VMM modules only
        UserPreferences userPreferences = getUserPreferences();
        // The preference is saved only when the view actually changes, so rebuilding the same view
        // makes no save call. VMM panels never save, so their forced list view does not overwrite
        // the user's choice.
        if(userPreferences != null && !isVmmPanel) {
            
            boolean bChanged = false;
            String currentView = userPreferences.getPreferredView();
            if(isListView && ((currentView == null) || !currentView.equals(LISTVIEW))) {
                userPreferences.setPreferredView(LISTVIEW);
                bChanged = true;
            }
            else if(!isListView && (currentView == null || !currentView.equals(GRIDVIEW))) {
                userPreferences.setPreferredView(GRIDVIEW);
                bChanged = true;
            }
            
            if(bChanged) {
                saveUserPreferences(userPreferences);
            }
        }        
        else {
            LOG.warn("Unable to save preferred view");
        }
        
        signalSelectWidget.addHmiSignals(hmiSignals);
        
        if(isListView && !isVmmPanel) {
            // The cast holds because list view on a non-VMM module always creates a
            // SignalSelectTable above.
            SignalSelectTable  signalSelectTable = (SignalSelectTable)signalSelectWidget;
             // Sort by the acronym column by default
             signalSelectTable.sortTable(signalSelectTable.getAcronymColumn());
        }
        
        if(currentSignalSelectWidgetListeners != null) {
        	signalSelectWidget.setSignalSelectWidgetListeners(currentSignalSelectWidgetListeners);
        }
        
        Pageable pageableItem = signalSelectWidget;
        
        if( parameterSelectLayout == 0 ) {
            if(hasPageSelectorWidget) {
                pageSelectorWidget = new PageSelectorWidget(this, SWT.NONE);
                pageSelectorWidget.setForeground(theme.getColor(ThemeItem.DL_PS_MOD_TAB_ITEM_FG_COLOR_1));
                gd = new GridData();
                gd.grabExcessHorizontalSpace = true;
                gd.horizontalAlignment = SWT.BEGINNING;
                pageSelectorWidget.setLayoutData(gd);
            }
        }
        else if( parameterSelectLayout == 1 || parameterSelectLayout == 2) {            
            if(modulesControlPanel != null) {
                modulesControlPanel.addModule(hmiModule, hasPageSelectorWidget, !isVmmPanel);
                pageSelectorWidget = modulesControlPanel.getPageSelectorWidget(hmiModule);
            }
            addSearchTextListener();
        }
        else if( parameterSelectLayout == 3) {
            
            if(modulesControlPanel != null) {
                // Passing false keeps the control panel from supplying a selector; this panel adds
                // its own below.
                modulesControlPanel.addModule(hmiModule, false, !isVmmPanel);
            }
            if(hasPageSelectorWidget) {
                pageSelectorWidget = new PageSelectorWidget(this, SWT.NONE);
                pageSelectorWidget.setForeground(theme.getColor(ThemeItem.DL_PS_MOD_TAB_ITEM_FG_COLOR_1));
                gd = new GridData();
                gd.grabExcessHorizontalSpace = true;
                gd.horizontalAlignment = SWT.BEGINNING;
                gd.horizontalSpan = 3;
                pageSelectorWidget.setLayoutData(gd);
            }
            addSearchTextListener();
        }
        
        if(pageSelectorWidget != null) {
        	pageSelectorWidget.setPageableItem(pageableItem);
        }      
                
        // The stored percentage is applied again so the new widget and the usage indicator reflect
        // it after a rebuild.
        setPidsInUsePercentage(pidsInUsePercentage);
    }
    /**
     * Set the focus to search text box and listen for changes of the search text.
     */
    private void addSearchTextListener() {
        if(modulesControlPanel != null) {
            final SearchBarWidget searchBar = modulesControlPanel.getSearchBar(hmiModule);
            if(searchBar != null) {
                searchBar.setFocus();
                searchBar.addModifyListener(new ModifyListener() {
                    @Override
                    public void modifyText(ModifyEvent e) {
                        // Focus is put back on the search bar when its text is cleared.
                        if(searchBar.getSearchText().isEmpty()) {
                            searchBar.setFocus();
                        }
                        searchFieldModified();
                    }
                });
            }
        }
    }
    /* Sets the focus to Search Text Box and initializes the signal counter */
    void setFocusOnSearchText(){
        if(modulesControlPanel != null) {
            SearchBarWidget searchBar = modulesControlPanel.getSearchBar(hmiModule);
            if(searchBar != null) {            	
            	searchBar.setFocus();
            }
            // The counter is reset only when a module control panel exists.
            initializeSignalCounter();
        }
    }

    public void addSignalSelectTableListener(SignalSelectWidgetListener listener) {
    	if(signalSelectWidget != null) {
    		signalSelectWidget.addSignalSelectWidgetListener(listener);
    	}
    }
    
    public void removeSignalSelectTableListener(SignalSelectWidgetListener listener) {
    	if(signalSelectWidget != null) {
    		signalSelectWidget.removeSignalSelectWidgetListener(listener);
    	}
    }
    
    private void widgetDisposed() {
       
    }

    /**
     * @return list of HMiSignals which are selected in currently displayed table
     */
    public List<HmiSignal> getSelectedSignals() {
        // If no widget exists, an empty list is returned instead of null.
        List<HmiSignal> selectedSignals = new ArrayList<>();
        selectedSignals.clear();
        if(signalSelectWidget != null) {
        	selectedSignals = signalSelectWidget.getSelectedSignals();
        }
        return selectedSignals;
    }

    /*
     * Updates the selected state only if the signal matches the kind of widget:
     * a VMMSignal goes with a VCMMTable, any other signal with a SignalSelectTable
     */
    public void updateSelectedState(HmiSignal hmiSignal, boolean status) {
        if(signalSelectWidget == null) {
            return;
        }
        
        // A VMMSignal is applied only to a VCMMTable, and any other signal only to a
        // SignalSelectTable. A SignalSelectGrid never receives updates from here.
        boolean bothVCMM = (signalSelectWidget instanceof VCMMTable && hmiSignal instanceof VMMSignal);
        boolean bothSelectedSignal = (signalSelectWidget instanceof SignalSelectTable) && !(hmiSignal instanceof VMMSignal);
        
        if(bothVCMM || bothSelectedSignal) {	
            signalSelectWidget.updatedSelectedSignal(hmiSignal, status);
        }
    }

    /**
     * Clears the select-all checkbox of the signal select widget
     */
    public void resetingSelectAllCheckBox() {
    	if(signalSelectWidget != null) {
    		signalSelectWidget.clearSelectAllcheckBox();
    	}
    }

    /*
     * Set to each pid in the table that as to whether the pid percentage has been exceeded 
     * or not so that the table could disable the pids to provide visual cue to the user
     */
    public void exceededSignalSelectWidget(boolean percentageExceeded) {
    	if(signalSelectWidget != null) {            
            signalSelectWidget.exceededPidPercentage(percentageExceeded);
        }
    }
    
    /*
     * Refresh the displayed table
     */
    public void refreshSignalSelectWidget() {
    	if(signalSelectWidget != null) {            
    		signalSelectWidget.refreshAll();
        }
    }
    
    /**
     * Clear highlighted signal on SignalSelectWidget
     * @param refresh whether listeners are notified
     */
    public void clearHighlightedSignal(boolean refresh) {    	
        if(signalSelectWidget != null) {
        	signalSelectWidget.clearHighlightedSignal(refresh);
        }
    }
    
    

    /**
     * Set the used percentage of PIDs in currently displayed module
     * 
     * @param percentage
     */
    public void setPidsInUsePercentage(int percentage) {
    	
    	this.pidsInUsePercentage = percentage;
    	if(modulesControlPanel != null) {
	    	PidUsageIndicator indicator = modulesControlPanel.getPidUsageIndicator(hmiModule);
	    	
	    	if(indicator != null) {
	    		indicator.setPercentage(percentage);
	    	}
    	}
    	
        // Only a value strictly above 100 counts as exceeded, so exactly 100 still allows
        // selection. A signal select widget must exist when this is called.
        signalSelectWidget.exceededPidPercentage((pidsInUsePercentage > 100.0 ? true : false));

        layout(true , true);
    }
    
    /**
     * Get used percentage of PIDs in currently displayed module
     * 
     * @return int
     */
    public int getPidsInUsePercentage() {
    	return pidsInUsePercentage;
    }
    
    /**
     * Method that gets called when the search text box content changes
     */
    private void searchFieldModified() {
    	if(modulesControlPanel != null) {
	        // The search text is trimmed, so "  abc " filters as "abc". This listener is only
	        // installed when the module has a search bar.
	        String searchString = modulesControlPanel.getSearchBar(hmiModule).getSearchText().trim();
	        
	        if(signalSelectWidget != null) {
	        	signalSelectWidget.setSearchFilter(searchString);
	        	updateSignalCounter();
	        }
	        
	        if(pageSelectorWidget != null) {
	        	pageSelectorWidget.refresh();
	        }
    	}
    }
    /**
     * Get User preferences.
     * @return user preferences
     */
    private UserPreferences getUserPreferences(){
        UserPreferences userPreferences = null;
        try {
            // Returns null if the command fails; callers treat null as having no stored
            // preference.
            userPreferences = CommandHelper.getCommandInvoker().invoke(new GetUserPreferences());
            
        } catch (CommandInvokerException ex) {
            LOG.error("Exception while trying to execute command - retrieve current user preferences", ex);
        }
         catch( UserServiceException e ){
             LOG.error("Error occurred trying to retrieve current user preferences", e);
         }
        
        return userPreferences;
    }
    
    
    /**
     * Save failures are only logged, and the view change still takes effect.
     */
    private void saveUserPreferences(UserPreferences userPreferences) {
        
        try {
            CommandHelper.getCommandInvoker().invoke(new SaveUserPreferences(userPreferences));
        
        }catch(CommandInvokerException ex) {
            LOG.error("Exception while trying to execute command - save current user preferences", ex);
        }
        catch(UserServiceException ex) {
            LOG.error("Error occurred trying to save current user preferences", ex);
        }        
    }

	public void updateMeasurementUserDescription() {
		if(signalSelectWidget instanceof VCMMTable) {
			VCMMTable table = (VCMMTable)signalSelectWidget; 
			table.updateMeasurementUserDescription();
		}
	}

	public void changeToOldDescription(VMMSignal signal) {
		if(signalSelectWidget instanceof VCMMTable) {
			VCMMTable table = (VCMMTable)signalSelectWidget; 
			table.resetDescription(signal);
		}
	}

	public List<HmiSignal> getModuleSelectedSignals() {
		return signalSelectWidget.getModuleSelectedSignals();
	}

	public void clearModuleSelectedSignals() {
		signalSelectWidget.clearModuleSelectedSignals();
	}

	/**
	 * Initializes Signal Counter label with Number of Signals in total i.e., Total = Displayed 
	 * on intialization of panel.
	 */
	public void initializeSignalCounter() {
		Label label = commandBar.getSignalCounter();
		if(!isVmmPanel()){
			int totalCount = hmiSignals.size();
			// Both arguments are the total because nothing is filtered yet; 120 signals gives 120
			// and 120.
			label.setText(String.format(Translator.getMessage("num.of.num.shown"), totalCount, totalCount));
		}
		else{
			label.setText("");
		}
	}
	
	/**
	 * Updates Signal Counter label with number of Signals in format D out of T, i.e., Total = 
	 * Displayed when a search and search reset operation is performed.
	 */
	public void updateSignalCounter() {

		Label label = commandBar.getSignalCounter();

		// For example, a filter matching 12 of 120 signals shows the message with 12 and 120.
		int filteredSignalsCount = signalSelectWidget.filteredHmiSignals.size();
		int totalCount = hmiSignals.size();
		if (!isVmmPanel()) {
			label.setText(String.format(Translator.getMessage("num.of.num.shown"), filteredSignalsCount, totalCount));
		} else
			label.setText("");
	}
	
	/** 
	 * Clear all pointer references 
	 */
	public void clearObjects() {
		// After this the panel has no widget, and methods that check for null do nothing.
		if(modulesControlPanel != null) {
			modulesControlPanel.dispose();
			modulesControlPanel = null;
		}
		
		signalSelectWidget = null;
	    // A new map is assigned rather than the old one being cleared, so the map handed to
	    // earlier widgets is left as it was.
	    mainPidUsageMap = new HashMap<Integer, Integer>();
	    hmiSignals = null;		
	}
    
}
