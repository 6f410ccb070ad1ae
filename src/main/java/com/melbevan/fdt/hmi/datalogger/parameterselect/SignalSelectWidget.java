package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.widgets.Pageable;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineNewHmiRDStrategy;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.vehicle.model.MDLItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This abstract class is the parent class for all widgets that present a list of signals and
 * allow the user to select them. This implements the Pageable interface to allow the returning of the
 * list of signals in the form of pages.
 * 
 */
public abstract class SignalSelectWidget extends Composite implements Pageable
{
    /**
     * Used only by dumpFilteredHmiSignals.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SignalSelectWidget.class);

    /**
     * A default page size.
     */
    public static final int DEFAULT_PAGE_SIZE = 100;

    /**
     * A maximum page size value that can be used to turn off paging.
     */
    public static final int PAGING_DISABLED = -1;
    
    /**
     *The maximum page size
     */
    protected int maxPageSize = PAGING_DISABLED;
    
    /**
     * The current search filter of this widget. may be {@code null}
     */
    protected String searchFilter = null;
    
    /**
     * Currently selected page of this widget.
     */
    protected int currentPage = 0;

    /**
     * Samples that match the current search filter.
     */
    protected List<HmiSignal> filteredHmiSignals;

    /**
     * All the samples for this Control.
     */
    protected List<HmiSignal> allHmiSignals;

    /**
     * Holds the addition of mRMR and SelectedHMISignals 
     */
    protected Set<HmiSignal> selectedSignals = new HashSet<>();
    
    /**
     * Registered SignalSelectWidgetListener
     */
    private List<SignalSelectWidgetListener> listeners = new Vector<SignalSelectWidgetListener>();
    
    /** 
     * Map which holds all the main PIDs and its percentage usage limit 
     */
    protected Map<Integer, Integer> mainPidUsageMap;

    /** 
     * Main Pids Threshold counter for disabling buttons 
     */
    protected static final int MAX_THRESHOLD = 100;
    
    /**
     * List of selected Signals from Individual Modules.
     */
    protected List<HmiSignal> moduleSelectedSignals = new ArrayList<>();
    
    /**
     * Constructor for the SignalSelectWidget class.
     *
     * @param parent the parent composite
     * @param style the style to be stored in the object
     */
    public SignalSelectWidget(Composite parent, int style)
    {
        // Both lists are created here so addHmiSignal, applySearchFilter and the paging methods
        // never meet a null list. The two selection collections are initialised where they are
        // declared.
        super(parent, style);
        allHmiSignals = new ArrayList<>();
        filteredHmiSignals = new ArrayList<>();
        currentPage = 0;
     }
    
    /**
     * Returns the live list, not a copy. Adding to or removing from it changes which listeners are
     * notified.
     */
    public List<SignalSelectWidgetListener> getSignalSelectWidgetListeners()
    {
        return listeners;
    }

    /**
     * Replaces the list reference outright, so later add and remove calls act on the list supplied
     * here.
     */
    public void setSignalSelectWidgetListeners(List<SignalSelectWidgetListener> listeners)
    {
        this.listeners = listeners;
    }
    
    /**
     * Adds the SignalSelectWidgetListener
     * @param listener Object of SignalSelectWidgetListener
     */
    public void addSignalSelectWidgetListener(
    		SignalSelectWidgetListener listener)
    {
    	listeners.add(listener);
    }
    
    /**
     * Removes the SignalSelectWidgetListener
     * @param listener Object of SignalSelectWidgetListener
     */
    public void removeSignalSelectWidgetListener(
    		SignalSelectWidgetListener listener)
    {
    	listeners.remove(listener);
    }    
    
    /**
     * Adds a new HmiSignal.
     *
     * @param hmiSignal the HmiSignal to add
     */
    public void addHmiSignal(HmiSignal hmiSignal)
    {
            // A signal already in selectedSignals is skipped entirely. It goes into neither list
            // and the page is not reset.
            if (isSignalDefined(hmiSignal) == false)
               {
                       // Add the hmiSignal to the list of all samples
                       allHmiSignals.add(hmiSignal);
               
                       // Test the hmiSignal for matching the filter and add it if it does.
                       if (matchesFilter(hmiSignal))
                       {
                               filteredHmiSignals.add(hmiSignal);
                       }
               
                       // Set the current display page to be the first page
                       currentPage = 0;
               }
    }

    /**
     *
     * @return the moduleSelectedSignals
     */
    public List<HmiSignal> getModuleSelectedSignals()
    {
        return moduleSelectedSignals;
    }
    
    /**
     * Adds all of the supplied HmiSignals to this Control.
     *
     * @param hmiSignals The hmiSignals to be added.
     */
    public abstract void addHmiSignals(List<HmiSignal> hmiSignals);

    /**
     * Returns the current search filter string.
     *
     * @return filter string or {@code null} if there is no search filter.
     */
    public String getSearchFilter()
    {
        return searchFilter;
    }

    /**
     * Sets the search filter string for the widget.
     * Sets the search string for the Find Signals Field.
     * @param searchFilter The search filter string or {@code null} to remove
     *        the search filter.
     */
    protected void setSearchFilter(String searchFilter)
    {
        this.searchFilter = searchFilter;
        // Make the string lower case
        if (this.searchFilter != null) {
            // Trimmed and lower-cased with the default locale, the same locale matchesFilter uses,
            // so the comparison is case-insensitive on both sides. A blank filter becomes null,
            // which matches every signal.
            this.searchFilter = this.searchFilter.trim().toLowerCase(Locale.getDefault());
            if (this.searchFilter.isEmpty()) {
                this.searchFilter = null;
            }
        }
       
        applySearchFilter();
    }
    
    /**
     * Applies the search filter to the HmiSignal list.
     * This should be called when the the filter string is set.
     */
    protected void applySearchFilter()
	{
		// Set the current display page to be the first page
		currentPage = 0;

		// Rebuilt from scratch in allHmiSignals order, so the filtered list keeps the original
		// ordering and drops signals that no longer match.
		filteredHmiSignals.clear();
		for (HmiSignal hmiSignal : allHmiSignals) {
			if (matchesFilter(hmiSignal)) {
				filteredHmiSignals.add(hmiSignal);
			}
		}
	}

    /**
     * Returns {@code true} if the HmiSignal matches the search filter.
     * The acronym and description fields are used for comparing with the search filter.
     *
     * @param hmiSignal The HmiSignal to test.
     * @return {@code true} if the HmiSignal matches the filter, {@code false} otherwise.
     */
    protected boolean matchesFilter(HmiSignal hmiSignal)
    {
        boolean matchFound = false;

        // If there is a filter, test if it matches the controls search filter
        if ((searchFilter != null) && !searchFilter.isEmpty()) {
            // Signals with IO control enabled can also be found by a trailing "#"
            boolean val = hmiSignal.getIOControlEnabled();
            // E.g. filter "abc#" matches acronym "ABC" only when IO control is enabled, while
            // "abc" matches it either way. The description is tested only when the acronym misses.
            String hash = val ? "#" : "";
            String acronym = hmiSignal.getAcronym().toLowerCase(Locale.getDefault()) + hash;
            matchFound = acronym.contains(searchFilter);
            if (!matchFound) {
                String description = hmiSignal.getDescription().toLowerCase(Locale.getDefault());
                matchFound = description.contains(searchFilter);
            }
        } else {
            matchFound = true;
        }

        return matchFound;
    }

    public abstract void clearSelectAllcheckBox();
    public abstract void refresh(HmiSignal signal);
    public abstract void refreshAll();
    public abstract void exceededPidPercentage(boolean shouldBeEnabled);
    
    /**
     * Returns a list of HmiSignals that have been selected
     * by the user. Also considering the module RMR Signals
     *
     * @return a list of HmiSignals, or an empty list, that have
     * been selected by the user.
     */
    public List<HmiSignal> getSelectedSignals()
    {
        // A new list on every call: selectedSignals first, in HashSet order, then
        // moduleSelectedSignals. A signal held in both appears twice.
        List<HmiSignal> selected = new ArrayList<HmiSignal>();
        
        if (!(selectedSignals.isEmpty()) || !(moduleSelectedSignals.isEmpty()))
        {
            selected.addAll(selectedSignals);
            selected.addAll(moduleSelectedSignals);
        }
        
        return selected;
    }
    
    /**
     * Updates the HmiSignal through the current strategy if state is true,
     * else unselects the HmiSignal and removes it from the selected signals
     * 
     * @param hmiSignal The HmiSignal reference to be updated
     * @param state The state of the signal 
     */
    public void updatedSelectedSignal(HmiSignal hmiSignal, boolean state)
    {
        if (state)
        {
            // Selection is delegated to the strategy picked by whether CFR is running. It receives
            // the live selectedSignals set to update.
            DetermineNewHmiRDStrategy.getStrategy(DetermineHmiRDStrategy.isCFRRunning())
                    .updateSelectedSignal(hmiSignal, state, selectedSignals);
        }
        else
        {
            // Unselect the item and remove if from selected list
            hmiSignal.setSelected(state);
            selectedSignals.remove(hmiSignal);
        }
    }

    /**
     * Method used to clear highlighted the signal
     *
     * @param deactivateContinueButton - boolean to indicate whether called from cancel button or from refresh button
     */
    public abstract void clearHighlightedSignal(boolean deactivateContinueButton);

    /**
     * Method used to get all the HmiSignal.
     *
     * @return allHmiSignals.
     */
    public List<HmiSignal> getAllHmiSignals() {
        return allHmiSignals;
    }

    /**
     * Set the PidUsage.
     *
     * @param accumulator - PidUsageIndicator object which holds module indicator and percentage.
     */
    public abstract void setPidUsageIndicator(PidUsageIndicator accumulator);

    /**
     * True only for signals already in selectedSignals. Membership follows HmiSignal equals and
     * hashCode, not allHmiSignals.
     */
    protected boolean isSignalDefined(HmiSignal hmiSignal)
    {
    	return selectedSignals.contains(hmiSignal);
    }
    
    /**
     * This method is used to get the list of used MDLItem Signals
     *
     *@param isSelectAllSelected - boolean flag indicating whether "Select All" checkbox is selected
     * @return List of MDLItems
     */
    public List<MDLItem> getCommandsAndSignals(boolean isSelectAllSelected) {
        List<MDLItem> mdlItem = new ArrayList<MDLItem>();
        List<HmiSignal> filteredSignals = new ArrayList<HmiSignal>();
        boolean sharesAcronym = false;
        // With Select All, every filtered signal's MDLItem is returned, whatever its selection
        // state.
        if (isSelectAllSelected)
        {
            for (HmiSignal hmiSignal : filteredHmiSignals) {
                mdlItem.add(hmiSignal.getMDLItem());
            }

        } else {
            // Otherwise unselected filtered signals go straight into the result. Selected ones are
            // collected for the acronym check below.
            for (HmiSignal hmiSignal : filteredHmiSignals)
            {
                boolean currentSelectedState = hmiSignal.isSelected();
                // Add signals to filteredSignals which are already selected and are
                // present in selectedSignals list too.
                if(currentSelectedState)
                {
                    filteredSignals.add(hmiSignal);
                }
                // Ignore all the signals which are selected
                if (!currentSelectedState) {
                    mdlItem.add(hmiSignal.getMDLItem());
                }
            }
            // check the acronyms are not unique between filteredHmiSignals
            //and all the hmi signals
            for(HmiSignal hmi : allHmiSignals)
            {
                for (HmiSignal filteredHmi : filteredSignals)
                {
                    if(hmi.isSelected() && filteredHmi.isSelected())
                    {
                        if(hmi.getAcronym().equals(filteredHmi.getAcronym())){
                           sharesAcronym = true;
                           break;
                        }
                        else
                        {
                            sharesAcronym = false;
                        }
                    }
                }
                // A selected signal from the full list is added only if no selected filtered
                // signal shares its acronym. E.g. filtered {A selected, C unselected} and selected
                // in the full list {A, B} gives C, then B.
                if(!sharesAcronym && hmi.isSelected())
                {
                    mdlItem.add(hmi.getMDLItem());
                }
            }
        }
        return mdlItem;
    }
    
    /**
     * Display on log the contents of the filtered HmiSignal list.
     */
    public void dumpFilteredHmiSignals()
    {
        LOG.info("++++++++++ dumpFilteredHmiSignals ++++++++++ START");
        for (HmiSignal hmiSignal : filteredHmiSignals) {
            LOG.info(hmiSignal.getAcronym());
        }

        LOG.info("++++++++++ dumpFilteredHmiSignals ++++++++++ END");
    }

    /**
     * Returns the number of pages of this widget.
     *
     * @return the total page count of this widget.
     */
    public int getPageCount()
    {
        // With paging disabled everything is one page.
        int numPages = 1;
        if (maxPageSize != PAGING_DISABLED)
        {
            // Widened to double so the division is not truncated before ceil. E.g. 250 signals at
            // 100 per page give 3 pages, and an empty list gives 0.
            double numFilteredSignals = filteredHmiSignals.size();
            numPages = (int) Math.ceil(numFilteredSignals / maxPageSize);
        }
        return numPages;
    }

    /**
     * Returns the current active page of this widget.
     *
     * @return the current page number of this widget.
     */
    public int getPage()
    {
        return currentPage;
    }

    /**
     * Returns the number of items on this page.
     * <p>
     * This will normally be the same value as the maximum page size, except on the last page where it
     * is the remainder of the total number of items divided by the maximum page size.
     *
     * @return the number of items on this page.
     */
    protected int getItemCount()
    {
        int numFilteredHmiSignals = filteredHmiSignals.size();
        int itemCount = numFilteredHmiSignals;
        if (maxPageSize != PAGING_DISABLED)
        {
            // A list no larger than one page returns its full size, whatever the current page.
            if (numFilteredHmiSignals > maxPageSize)
            {
                int pageCount = getPageCount();
                if (currentPage == (pageCount - 1))
                {
                    // A remainder of zero means the last page is full
                    int remainder = numFilteredHmiSignals % maxPageSize;
                    // E.g. 250 signals at 100 per page: pages 0 and 1 hold 100 and page 2 holds
                    // 250 % 100 = 50. With 300 signals the last page holds 100.
                    itemCount = (remainder == 0) ? maxPageSize : remainder;
                }
                else
                {
                    itemCount = maxPageSize;
                }
            }
        }
        return itemCount;
    }
    
    /**
     * To set the Percentage thresholds through the map for the disabling the buttons.
     * 
     * @param mainPidUsageMap Threshold values
     */
    public void setMainPidsThreshold(Map<Integer, Integer> mainPidUsageMap)
    {
        // Keeps the caller's map reference; later changes to that map are seen here.
        this.mainPidUsageMap = mainPidUsageMap;
    }
    
    /**
     * Method to clear all the selected signal of all individual modules.  
     */
    public void clearModuleSelectedSignals()
    {
        moduleSelectedSignals.clear();
    }
    
}
