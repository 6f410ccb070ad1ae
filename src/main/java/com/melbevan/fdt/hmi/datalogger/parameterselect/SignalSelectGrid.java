package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiSignalComparator;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.MDLItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SignalSelectGrid implements a widget for use in conjunction with the
 * ParameterSelect dialog as one of the views available for choosing signals to
 * be recorded. Each signal is displayed as an element of the grid, with a name,
 * units and an optional check icon. A text filter is provided to display only
 * those signals which contain the text.
 */
public class SignalSelectGrid extends SignalSelectWidget {
    private static final Logger LOG = LoggerFactory.getLogger(SignalSelectGrid.class);

    private Theme theme;

    private ScrolledComposite scrolledComposite;

    private Composite mainComposite;

    private List<SignalSelectGridItem> gridItems = new ArrayList<SignalSelectGridItem>();

    private boolean redrawEnabled = true;

    private boolean percentExceeded = false;
    private boolean previousPercentExceeded = false;
    private PidUsageIndicator pidUsageind = null;

    /**
     * Construct a SignalSelectGrid widget
     *
     * @param parent       the widget's parent
     * @param style        the styles of the widget
     * @param pidUsageMap  the map of PID usage information for various parts.
     */
    public SignalSelectGrid(Composite parent, int style, Map<Integer, Integer> pidUsageMap) {
        super(parent, style);

        // Page size comes from a property with a default of 100. A value of -1 turns paging off,
        // so every filtered signal gets a grid item and setPage does nothing.
        maxPageSize = PropertyManager.getIntProperty("SignalSelectGrid.maxPageSize", DEFAULT_PAGE_SIZE);
        LOG.debug("SignalSelectGrid.maxPageSize set to {}", maxPageSize);
        setMainPidsThreshold(pidUsageMap);

        theme = ThemeFactory.getDefaultTheme();

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        setLayout(gridLayout);

        scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.FILL;
        scrolledComposite.setLayoutData(gd);

        mainComposite = new Composite(scrolledComposite, SWT.NONE);
        mainComposite.setBackground(theme.getColor(ThemeItem.DL_PS_MOD_SIGNAL_TABLE_BG_COLOR));
        mainComposite.setForeground(theme.getColor(ThemeItem.DL_PS_MOD_SIGNAL_TABLE_FG_COLOR));

        RowLayout rowLayout = new RowLayout();
        rowLayout.wrap = true;
        rowLayout.marginHeight = 0;
        rowLayout.marginWidth = 0;
        mainComposite.setLayout(rowLayout);

        // The wrapped row layout is re-measured at the current client width on every resize. This
        // keeps the vertical scroll range equal to the height of the wrapped rows.
        scrolledComposite.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                Rectangle r = scrolledComposite.getClientArea();
                scrolledComposite.setMinSize(mainComposite.computeSize(r.width, -1));
            }
        });

        scrolledComposite.setContent(mainComposite);

        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                SignalSelectGrid.this.widgetDisposed(e);
            }
        });

    }

    private void widgetDisposed(DisposeEvent e) {
    }

    /**
     * Add the specified signal to the list of available signals.
     * If the signal is new and redraw is enabled, the grid is re-sorted and
     * rebuilt to maintain ascending alphabetic order.
     *
     * @param hmiSignal the HmiSignal to be added to the list of available signals.
     */
    @Override
    public void addHmiSignal(HmiSignal hmiSignal) {
        super.addHmiSignal(hmiSignal);
        if (!isSignalDefined(hmiSignal)) {
            // New signal - insert signal at correct location within the grid
            if (redrawEnabled) {
                resortGrid();
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void addHmiSignals(List<HmiSignal> hmiSignals) {
        // Add the new signals to the pool

        setRedraw(false);

        Iterator<HmiSignal> it = hmiSignals.iterator();
        while (it.hasNext()) {
            HmiSignal hmiSignal = it.next();

            // Signals already defined are skipped, so duplicates in the input list never reach
            // either pool.
            if (!isSignalDefined(hmiSignal)) {
                // If the signal is new, add it to the pool of all available
                // signals
                allHmiSignals.add(hmiSignal);
                if (matchesFilter(hmiSignal)) {
                    // If the signal also passes through the current filter, add
                    // it to the pool of filtered signals
                    filteredHmiSignals.add(hmiSignal);
                }
            }
        }

        // The page is reset before redraw is re-enabled, so the rebuild triggered by
        // setRedraw(true) starts at the first page.
        currentPage = 0;

        setRedraw(true);
    }

    /**
     * Handler for user selection of a Signal from the list of available
     * signals. On selection, if appropriate, the Signal is added to the list of
     * those to be recorded.
     *
     * @param e details of the signal that was selected
     */
    private void onGridItemClick(MouseEvent e) {
        // Deselect the current highlighted PID
        clearHighlightedSignal(false);

        // The cast holds because this handler is attached only to SignalSelectGridItem instances
        // in createGridItems.
        SignalSelectGridItem selectedGridItem = (SignalSelectGridItem) e.widget;

        if (selectedGridItem != null) {
            HmiSignal hmiSignal = selectedGridItem.getHmiSignal();
            if (hmiSignal != null) {
                boolean currentSelectedState = hmiSignal.isSelected();
                boolean newSelectedState = !currentSelectedState;

                // Update the selection for this item and highlight the grid
                // item
                updatedSelectedSignal(hmiSignal, newSelectedState);
                selectedGridItem.setHighlighted(newSelectedState);
                selectedGridItem.setSelectedState(newSelectedState);

                // Notify any listeners that there has been a change to the
                // highlighted signal
                SignalSelectWidgetEvent signalSelectWidgetEvent = new SignalSelectWidgetEvent(this, hmiSignal);
                // The usage percentage must be refreshed before pidsUsagePercentage() is read
                // below, or the over-limit checks would use the previous value.
                SignalSelectWidgetEvent.setPidsUsagePercentage(getSignalSelectWidgetListeners());
                SignalSelectWidgetEvent.notifyToUpdatePidsUsagePercentage(getSignalSelectWidgetListeners());
                boolean overSelected = pidsUsagePercentage() > 100 ? true : false;

                // Deselecting always notifies. Selecting notifies only while usage stays at or
                // below 100%.
                if (!(overSelected && newSelectedState)) { // no highlight notification when selecting beyond 100%
                    SignalSelectWidgetEvent.notifyHighlightedSignalChanged(getSignalSelectWidgetListeners(), signalSelectWidgetEvent);
                }

                MDLItem mdlItem = hmiSignal.getMDLItem();
                boolean isCommand = mdlItem instanceof Command;

                // Listeners are asked to add the selected signals only once usage reaches 99% or
                // more. Whether the item is a Command is passed along with the event.
                if (pidsUsagePercentage() >= 99) {
                    SignalSelectWidgetEvent.notifyToAddSelectedSignals(getSignalSelectWidgetListeners(), signalSelectWidgetEvent,
                            pidUsageind, isCommand, false, hmiSignal.getHmiModule());
                }

                // Update the widget to reflect the changes
                selectedGridItem.redraw();
            }
        }

    }

    /**
     * Apply the supplied search filter to determine which Signals are currently
     * available for selection.
     *
     */
    @Override
    public void applySearchFilter() {
        super.applySearchFilter();
        resortGrid();
    }

    /**
     * Sort the grid in alphabetical order according to acronym.
     */
    public void resortGrid() {
        // The sort runs on a copy, and the result is written back into the same filteredHmiSignals
        // list rather than assigning a new list.
        List<HmiSignal> sortedHmiSignals = new ArrayList<HmiSignal>(filteredHmiSignals);
        HmiSignalComparator.ComparatorField comparatorField = HmiSignalComparator.ComparatorField.ACRONYM;
        Collections.sort(sortedHmiSignals, new HmiSignalComparator(comparatorField));

        filteredHmiSignals.clear();
        for (HmiSignal hmiSignal : sortedHmiSignals) {
            filteredHmiSignals.add(hmiSignal);
        }

        createGridItems();
    }

    private void createGridItems() {

        // clear any highlightedSignal to be on the safe side
        clearHighlightedSignal(true);

        int numGridItems = gridItems.size();
        for (int i = 0; i < numGridItems; ++i) {
            SignalSelectGridItem gridItem = gridItems.get(i);
            gridItem.dispose();
        }

        gridItems.clear();

        // The offset is the first signal index on the current page. For example, page 2 with a
        // page size of 100 starts at index 200. If the offset is past the end of the list, the
        // loop does not run and the grid is empty.
        int offset = maxPageSize != -1 ? currentPage * maxPageSize : 0;
        int numFilteredHmiSignals = filteredHmiSignals.size();

        for (int i = offset; i < numFilteredHmiSignals; ++i) {
            HmiSignal hmiSignal = filteredHmiSignals.get(i);
            SignalSelectGridItem gridItem = new SignalSelectGridItem(mainComposite, SWT.NONE, hmiSignal);
            RowData rd = new RowData();
            gridItem.setLayoutData(rd);
            gridItem.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                    onGridItemClick(e);
                }
            });
            gridItems.add(gridItem);
            // Stops once a full page is built. For example, with 250 signals and a page size of
            // 100, page 2 shows indices 200 to 249.
            if (maxPageSize != -1 && gridItems.size() >= maxPageSize) {
                break;
            }
        }

        // The layout must run before the size is measured, so that the scroll range reflects the
        // new set of items.
        layout(true, true);

        Rectangle r = scrolledComposite.getClientArea();
        scrolledComposite.setMinSize(mainComposite.computeSize(r.width, -1));

    }

    /**
     * Used to select the required page of signals for the filtered list using
     * gridItems. Calculates, from the page param, page size and number of
     * available signals, the correct offset into the filtered list. Calling this
     * method re-populates and displays the grid according to the requested
     * page.
     *
     * @param page The number of the page to show.
     */
    public void setPage(int page) {
        // The page number is not range-checked. createGridItems shows an empty grid for a page
        // past the end.
        if (maxPageSize != -1) {
            LOG.info("Page set to " + page);
            currentPage = page;
            createGridItems();
        }
    }

    /**
     * Sets or clears the widget's redraw flag to enable faster updates to the
     * grid
     *
     * @param redraw flag indicating whether the widget should be redrawn
     *               automatically on changes
     */
    @Override
    public void setRedraw(boolean redraw) {
        redrawEnabled = redraw;
        // The resort and rebuild happen before super.setRedraw(true), so painting resumes on the
        // rebuilt grid.
        if (redrawEnabled) {
            resortGrid();
        }
        super.setRedraw(redraw);
    }

    @Override
    public void refresh(HmiSignal hmiSignal) {
        int numGridItems = gridItems.size();
        for (int i = 0; i < numGridItems; ++i) {
            SignalSelectGridItem gridItem = gridItems.get(i);
            // Matching is by reference, so only the item built for this exact HmiSignal instance
            // is redrawn.
            if (gridItem.getHmiSignal() == hmiSignal) {
                gridItem.redraw();
            }
        }
    }

    @Override
    public void refreshAll() {
        int numGridItems = gridItems.size();
        for (int i = 0; i < numGridItems; ++i) {
            SignalSelectGridItem gridItem = gridItems.get(i);
            boolean selectedState = gridItem.getHmiSignal().isSelected();
            gridItem.setSelectedState(selectedState);
            // Only selected items take the new exceeded flag. Unselected items keep their old
            // flag, but paintControl ignores it while they are unselected.
            if (selectedState) {
                gridItem.setPidUsagePercentage(percentExceeded);
            }
            gridItem.redraw();
        }
    }

    @Override
    public void exceededPidPercentage(boolean state) {
        percentExceeded = state;
        // All items are refreshed only when the exceeded state changes, not on every call.
        if (state != previousPercentExceeded) {
            refreshAll();
            previousPercentExceeded = state;
        }
    }

    /**
     * Clear any currently highlighted signal.
     *
     * @param notifyListeners if true, notify any listeners about the change to
     *                        the highlighted signal
     */
    @Override
    public void clearHighlightedSignal(boolean notifyListeners) {
        int numGridItems = gridItems.size();
        for (int i = 0; i < numGridItems; ++i) {
            SignalSelectGridItem gridItem = gridItems.get(i);
            if (gridItem.isHighlighted()) {
                gridItem.setHighlighted(false);
                gridItem.redraw();
            }
        }

        // Notify any listeners that there has been a change to the highlighted
        // signal
        if (notifyListeners) {
            SignalSelectWidgetEvent signalSelectWidgetEvent = new SignalSelectWidgetEvent(this, null);
            SignalSelectWidgetEvent.notifyHighlightedSignalChanged(getSignalSelectWidgetListeners(), signalSelectWidgetEvent);
        }
    }

    /**
     * Returns 0 until a PidUsageIndicator has been set.
     */
    private int pidsUsagePercentage() {

        int percentage = 0;

        if (pidUsageind != null) {
            if (pidUsageind.getPercentage() != 0) {
                percentage = pidUsageind.getPercentage();
            }

        }
        return percentage;
    }

    @Override
    public void setPidUsageIndicator(PidUsageIndicator pidUsageIndicator) {
        pidUsageind = pidUsageIndicator;
    }

    @Override
    public void clearSelectAllcheckBox() {
    }

}
