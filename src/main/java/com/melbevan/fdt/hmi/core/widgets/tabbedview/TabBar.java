/*
 * Shows a strip of TabItem widgets, in a row or a single column, and switches the paired TabPane
 * to the view of whichever tab is selected. Every addTab variant goes through addTabItem, which
 * creates the item, orders it around the special playback, in-progress and context-help tabs,
 * attaches layout data and listeners and resizes the strip; then tabPane.addView creates the view
 * that the item keeps. setSelection clears every item, marks one selected, notifies listeners,
 * records the active screen with the screen manager and shows the view. setTabPane must be called
 * before any addTab, because addTab uses tabPane without a null check.
 */
package com.melbevan.fdt.hmi.core.widgets.tabbedview;

import com.melbevan.etis.runtime.services.ui.UIPlugin;
import com.melbevan.etis.runtime.services.ui.screens.ApplicationScreenManager;
import com.melbevan.etis.runtime.services.ui.screens.ScreenManagerService;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.LiveDisplayDataloggerPopupCommand;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.FdtWidget;
import com.melbevan.otx.services.application.model.ComplexToolApplication;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The two static flags are shared by every TabBar, so setting one through any instance or class
 * call changes how all bars react to clicks and removals.
 */
public class TabBar extends Composite implements FdtWidget {
    private static final Logger LOG = LoggerFactory.getLogger(TabBar.class);

    private Theme theme = null;

    /**
     * Kept in insertion order; moveAbove only changes the on-screen order, and entries are dropped
     * by tabItemDisposed when an item is disposed.
     */
    private ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
    private TabPane tabPane;
    private TabOptions options;
    /**
     * Most addTab variants pass this same list object to each item, and setSelection notifies it
     * whenever a tab becomes selected.
     */
    private List<TabSelectionListener> listeners = new Vector<TabSelectionListener>();
    /**
     * When true, clicking a tab does not change the selection; calling setSelection directly still
     * does.
     */
    private boolean disableTabs = false;

    // support for optional bar text in empty part of the tabs bar
    private String tabBarText;
    private Font tabBarTextFont = null;

    private String postTabsText;
    /**
     * Set while painting the message bar after the tabs and read by the mouse-move listener to
     * decide when to show the tooltip; null whenever the bar is not drawn.
     */
    private Rectangle postTabsTextBounds;

    /**
     * Handed to items only by the eight-argument addTab and disposed once the last item is gone.
     */
    private Cursor cursor = new Cursor(getDisplay(), SWT.CURSOR_ARROW);
    /**
     * Used as the tab id of every item added through the addTab overloads that take no tabId
     * argument.
     */
    private String tabProcUid = null;
    /**
     * When true, the first click on a gated tab runs the datalogger popup command, and the
     * command's result decides whether the click may select the tab.
     */
    private static boolean liveDisplayWithStaticSignals = false; 
    
    /**
     * When true, removeTab(TabItem, boolean) leaves the item undisposed, so it stays in tabItems.
     */
    private static boolean isProbeDisconnected = false;

    /**
     * Instance getter for a static flag, so every bar returns the same value.
     */
    public boolean isLiveDisplayWithStaticSignals() {
        return liveDisplayWithStaticSignals;
    }

    public static void setLiveDisplayWithStaticSignals(boolean liveDisplayWithStaticSignals) {
        TabBar.liveDisplayWithStaticSignals = liveDisplayWithStaticSignals;
    }

    public void setTabProcUid(final String tabProcUid) {
        this.tabProcUid = tabProcUid;
    }

    // Constants
    // increase to give more padding between text in the TabBar and the right
    // edge
    private static final int TAB_BAR_TEXT_PADDING = 4;

    /**
     * addTabItem keeps tabs with this id after newly added tabs.
     */
    public static final String CONTEXT_HELP_TAB_ID = "CONTEXT_HELP_TAB"; //$NON-NLS-1$

    /**
     * Constructor
     * 
     * @param parent
     * @param style
     * @param options
     */
    public TabBar(final Composite parent, final int style, final TabOptions options) {
        super(parent, style);
        tabBarTextFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

        LOG.debug("Created."); //$NON-NLS-1$
        this.options = options;

        theme = ThemeFactory.getDefaultTheme();
        setBackground(options.getTabBarBackgroundColor());

        // A vertical bar stacks tabs in one GridLayout column; a horizontal bar uses a RowLayout
        // with no margins and no wrapping, and doLayout supplies the tab widths through RowData.
        if(options.getOrientation() == TabOptions.Orientation.VERTICAL) {
            LOG.debug("Vertical Layout selected."); //$NON-NLS-1$
            GridLayout layout = new GridLayout();
            layout.numColumns = 1;
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            layout.verticalSpacing = 1;
            layout.horizontalSpacing = 0;
            setLayout(layout);
        }
        else {
            LOG.debug("Horizontal Layout selected."); //$NON-NLS-1$
            RowLayout layout = new RowLayout();
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            layout.marginTop = 0;
            layout.marginBottom = 0;
            layout.marginLeft = 0;
            layout.marginRight = 0;
            layout.spacing = 0;
            layout.pack = false;
            layout.wrap = false;
            setLayout(layout);
        }

        // for forced redrawing
        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent event) {
                TabBar.this.paintControl(event);
            }
        });

        addControlListener(new ControlListener() {
            @Override
            public void controlMoved(final ControlEvent event) {
            }

            @Override
            public void controlResized(final ControlEvent event) {
                // Tab widths depend on the bar's width, so they are recomputed on every resize.
                doLayout();
            }
        });

        // enable tooltip for the text shown after the tabs
        addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(final MouseEvent event) {
            // The message bar may show a shortened text, so the full text is offered as a tooltip
            // while the pointer is over the bar; comparing first keeps the tooltip from being set
            // again on every move.
            if ((postTabsTextBounds != null) && (postTabsText != null)
                && postTabsTextBounds.contains(event.x, event.y)) {
                if (!postTabsText.equals(getToolTipText())) {
                setToolTipText(postTabsText);
                }
            } else if (getToolTipText() != null) {
                setToolTipText(null);
            }
            }
        });
    }

    public TabPane getTabPane() {
        return tabPane;
    }

    public void setTabPane(final TabPane tabPane) {
        this.tabPane = tabPane;
    }

    /**
     * 
     * @return the list of tab items.
     */
    public ArrayList<TabItem> getTabItems() {
        // Returns the live list, not a copy, so changes made through it affect the bar.
        return tabItems;
    }

    /**
     * Tab option state change notification.
     */
    public void optionsUpdated() {
        // The background is applied again because options may now return a different color; items
        // and the pane are then told to repaint or update.
        setBackground(options.getTabBarBackgroundColor());

        for (TabItem item : tabItems) {
            item.redraw();
        }

        if (tabPane != null) {
            tabPane.optionsUpdated();
        }
    }

    public void addTabSelectionListener(final TabSelectionListener listener) {
        listeners.add(listener);
    }

    public void removeTabSelectionListener(final TabSelectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Text to display in empty part of the tabs bar
     * 
     * @param tabBarText
     */
    public void setTabBarText(final String tabBarText) {
        // No redraw is requested here, so the new text shows on the next paint.
        this.tabBarText = tabBarText;

    }

    public void setPostTabsText(String postTabsText) {
        this.postTabsText = postTabsText;
        // The text is drawn only inside paintControl, so a repaint is needed for it to show.
        redraw();
    }

    public Composite addTab(final String title, final String image) {
        // Calls the five-argument overload, so false here is useCloseButton and the new tab is
        // still selected.
        return addTab(title, image, null, null, false);
    }

    public Composite addTab(final String title, final String image, final boolean select) {
        // Adds the tab without a close button and selects it only if select is true.
        return addTab(title, image, null, null, select, false);
    }

    public Composite addTab(final String title, final String image, final Object viewData, final Object itemData,
        final boolean useCloseButton) {
        // Always selects the new tab.
        return addTab(title, image, viewData, itemData, true, useCloseButton);
    }

    public Composite addTab(final String title, final String image, final Object viewData, final Object itemData) {
        return addTab(title, image, viewData, itemData, true, false);
    }

    /**
     * 
     * @param title
     * @param image
     * @param viewData
     *            TabView specific data, not used by the TabPane.
     * @param itemData
     *            TabItem specific data, not used by the TabPane.
     * @param select
     * @param useCloseButton
     *            Indicates whether or not to include a close button on the tab.
     * @return
     */
    public Composite addTab(final String title, final String image, final Object viewData, final Object itemData,
        final boolean select, final boolean useCloseButton) {
        LOG.debug("Adding tab.  Title: \"{}\",  Image: \"{}\"", title, image); //$NON-NLS-1$

        // The item's tab id is whatever tabProcUid is at this moment, possibly null.
        TabItem item = addTabItem(tabProcUid, title, image, itemData, useCloseButton);

        // Throws NullPointerException if setTabPane has not been called yet.
        Composite composite = tabPane.addView(item, viewData);

        item.setView(composite);
        // Gives the item the bar's own listener list.
        item.setListeners(listeners);

        if(select) {
            setSelection(item);
        }

        // On a validation client only the parent is laid out; otherwise all of its descendants are
        // laid out too.
        if (SystemProperties.getBoolean(SystemPropertyType.VALIDATION_CLIENT)) {
            getParent().layout(true);
        } else {
            getParent().layout(true, true);
        }

        return composite;
    }

    public Composite addTab(String tabId, final String title, final String image, final Object viewData,
        final Object itemData, final boolean select, final boolean useCloseButton) {

        // Wraps the close-button flag so this call can go through the options-based variant.
        TabBarHelperOptions options = new TabBarHelperOptions(useCloseButton);
        return addTabWithBrowserOption(tabId, title, image, viewData, itemData, select, options);
    }

    public Composite addTabWithBrowserOption(String tabId, final String title, final String image,
        final Object viewData, final Object itemData, final boolean select, final TabBarHelperOptions options) {

        LOG.debug("Adding tab.  Title: \"{}\",  Image: \"{}\"", title, image);

        TabItem item = addTabItem(tabId, title, image, itemData, options.isCloseEnabled());

        Composite composite = tabPane.addView(item, viewData);

        // For these two translated titles the item's own options get a 200-pixel maximum width;
        // addTabItem has already run doLayout by this point.
        if (Translator.getMessage("tools.new.rd.vehicle").equals(item.getTitle())
            || Translator.getMessage("tools.newvehicle.inperson").equals(item.getTitle())) {
            LOG.info("---------------Title: \"{}\" ", item.getTitle());
            // tab items can hold up to 200 pixels max for size
            item.options.setTabItemMaxWidth(200);

        }

        item.setView(composite);
        item.setListeners(listeners);

        if (select) {
            setSelection(item);
        }
        // Unlike addTab, this variant always lays out the parent and all its descendants.
        getParent().layout(true, true);
        return composite;
    }

    public Composite addTab(String tabId, final String title, final String image, final Object viewData,
        final Object itemData, final boolean select, final boolean useCloseButton, boolean disableTabs) {
        LOG.debug("Adding tab.  Title: \"{}\",  Image: \"{}\"", title, image);

        // This variant does not call item.setListeners, and it gives each item the shared arrow
        // cursor.
        TabItem item = addTabItem(tabId, title, image, itemData, useCloseButton);

        Composite composite = tabPane.addView(item, viewData);

        item.setView(composite);
        item.setCursor(cursor);
        if (select) {
            setSelection(item);
        }
        // Assigned after the optional selection, and directly rather than through setDisableTabs,
        // so the enabled state of existing items is left unchanged.
        this.disableTabs = disableTabs;
        getParent().layout(true, true);

        return composite;
    }

    /**
     * Add a tab item to the tab bar.
     * 
     * @param tabId
     * @param title
     * @param image
     * @param itemData
     * @param useCloseButton
     * @return
     */
    private TabItem addTabItem(String tabId, final String title, final String image, final Object itemData,
        final boolean useCloseButton) {
        final Object userData = null;
        TabItem item;

        // A provider creates the item itself and is not given useCloseButton.
        TabItemViewProvider tabItemViewProvider = options.getTabItemViewProvider();
        if(tabItemViewProvider != null) {
            item = tabItemViewProvider.createTabItem(this, title, image, itemData);
        }
        else {
            item = new TabItem(this, SWT.NONE, options, title, image, useCloseButton);
        }

        // The id must be set before the ordering lookups below, which match on tab ids.
        item.setTabId(tabId);
        tabItems.add(item);

        // The new tab is placed before any playback tab unless it is the CFR_DTC_TAB, then before
        // the in-progress tab unless it is the context-help tab, and the playback tab is kept
        // before context help. For example, with [A, PLAYBACK, HELP] on screen, adding B gives A,
        // B, PLAYBACK, HELP. moveAbove changes the child order that the layout follows; tabItems
        // keeps insertion order.
        TabItem tabitem = getPlaybackTabitem();
        if(tabitem != null && !"CFR_DTC_TAB".equals(item.getTabId())) {
            item.moveAbove(tabitem);
        }

        {
            // The block reuses tabitem for the next lookup, so each block only sees its own
            // result.
            tabitem = getTabitem("ST_IN_PROGRESS_TAB");
            if(tabitem != null && !CONTEXT_HELP_TAB_ID.equals(tabId)) {
                item.moveAbove(tabitem);
            }
        }

        {
            // If a playback tab exists, it is moved above context help instead of the new item,
            // because the new item was already moved above the playback tab.
            tabitem = getTabitem("CONTEXT_HELP_TAB");
            if(tabitem != null) {
                if(getPlaybackTabitem() != null) {
                    getPlaybackTabitem().moveAbove(tabitem);
                }
                else {
                    item.moveAbove(tabitem);
                }
            }
        }

        // doLayout sizes items through RowData in a horizontal bar; a vertical bar uses GridLayout,
        // which needs GridData. Each item needs it, including items built by a TabItemViewProvider.
        item.setLayoutData(options.getOrientation() == TabOptions.Orientation.VERTICAL
            ? new GridData() : new RowData());
        // Keeps tabItems in step with the widgets that still exist, whoever disposes an item.
        item.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent event) {
                tabItemDisposed(event);
            }
        });
        item.addMouseListener(new MouseListener() {

            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }

            @Override
            public void mouseDown(final MouseEvent event) {
                // A tab with no id is gated only when its title matches one of three translated
                // titles; other tabs without an id select at once. Every tab with an id is gated.
                boolean isOK = true;
                TabItem tabItem = (TabItem) event.getSource();
                if (tabItem.getTabId() == null) {
                    if (tabItem.getTitle().equalsIgnoreCase(Translator.getMessage("measurement.toolbox.title")) ||
                        tabItem.getTitle().equalsIgnoreCase(Translator.getMessage("toolbox.title")) ||
                        tabItem.getTitle().equalsIgnoreCase(Translator.getMessage("vehicleid.title"))) {
                        if (isLiveDisplayWithStaticSignals()) { 
                            // A true result from the popup command blocks the selection; any other
                            // boolean result lets it go ahead.
                            isOK = !((boolean) CommandHelper.getCommandInvoker().invoke(new LiveDisplayDataloggerPopupCommand()) );
                        }
                        if(isOK) {
                            // Clearing the shared flag means later clicks on any bar skip the
                            // popup until the flag is set again.
                            setLiveDisplayWithStaticSignals(false);
                            tabItemMouseDown(event);
                        }
                    } else {
                        tabItemMouseDown(event);
                    }                    
                }
                else {
                    if (isLiveDisplayWithStaticSignals()) { 
                        isOK = !((boolean) CommandHelper.getCommandInvoker().invoke(new LiveDisplayDataloggerPopupCommand()) );
                    }
                    if(isOK) {
                        setLiveDisplayWithStaticSignals(false);
                        tabItemMouseDown(event);
                    }
                }
            }

            @Override
            public void mouseUp(MouseEvent e) {
            }
        });
        doLayout();

        return item;
    }

    /**
     * @return Playback Tab Item
     */
    private TabItem getPlaybackTabitem() {
        // Returns the first item, in insertion order, whose id is either playback id, or null if
        // there is none.
        TabItem tabitem = null;
        for(TabItem ti : tabItems) {
            String tiId = ti.getTabId();
            if(tiId != null) {
                if(tiId.equals("DL_PLAYBACK_TAB") || tiId.equals("CFR_PLAYBACK_TAB")) {
                    tabitem = ti;
                    break;
                }
            }
        }
        return tabitem;
    }

    /**
     * Exact id match; items without an id are skipped, and null is returned if nothing matches.
     */
    private TabItem getTabitem(String tabId) {
        TabItem tabitem = null;
        for(TabItem ti : tabItems) {
            String tiId = ti.getTabId();
            if(tiId != null) {
                if(tiId.equals(tabId)) {
                    tabitem = ti;
                    break;
                }
            }
        }
        return tabitem;
    }

    /**
     * Perform layout on the tab items. The default layout algorithm will
     * resize the tab items to fit within the size of the tabs bar region.
     */
    private void doLayout() {
        // Uses the bar's current size, so before the first resize the computed widths can be zero
        // or negative.
        Point size = getSize();

        // Simple layout algorithm that sizes items.
        int numberOfItems = tabItems.size();
        for(TabItem item : tabItems) {
            // Only items with RowData are sized here; items in a vertical bar carry GridData and
            // are skipped.
            if (!(item.getLayoutData() instanceof RowData)) {
                continue;
            }
            if (!item.isIgnoreTabItemMaxWidth()) { // assign default tab width
                RowData layoutData = (RowData) item.getLayoutData();

                // In a vertical orientation, items with RowData keep their previous width.
                if(options.getOrientation() == TabOptions.Orientation.HORIZONTAL) {
                    // The item count includes fixed-width items. For example, a bar 820 pixels
                    // wide with 4 items at 100% scaling gives (820 - 20) / 4 = 200, and a maximum
                    // width of 150 caps that at 150. An empty list never reaches this line, so the
                    // division never sees zero.
                    int tabItemWidth = (size.x - DisplayScaling.scaleToDpiX(20)) / numberOfItems;
                    if (DisplayScaling.scaleToDpiX(options.getTabItemMaxWidth()) < tabItemWidth) {
                        tabItemWidth = DisplayScaling.scaleToDpiX(options.getTabItemMaxWidth());
                    }
                    layoutData.width = tabItemWidth;

                }
            } else {
                // Items ignoring the max tab item width get a fixed width.
                RowData layoutData = (RowData) item.getLayoutData();
                // Items that ignore the maximum width always get a fixed 89-pixel width, scaled
                // for DPI.
                layoutData.width = DisplayScaling.scaleToDpiX(89);
                item.setLayoutData(layoutData);

            }
        }

        // Applies the new RowData widths to the children.
        layout();
    }

    /**
     * Remove a tab item and it's associated view.
     * @param tabItem
     */
    public void removeTab(final TabItem tabItem) {
        removeTab(tabItem, true);
    }

    /**
     * Remove a tab item and it's associated view.
     * 
     * @param returnToHomeScreen
     */
    public void removeTab(final TabItem tabItem, final boolean returnToHomeScreen) {
           // While the probe is flagged as disconnected, the item is not disposed and so stays in
           // tabItems.
           if(!isProbeDisconnected) {
               tabItem.dispose();
           }
        if(returnToHomeScreen) {
            // Disposing fires the dispose listener, which has already removed the item from
            // tabItems, so this picks the last remaining item in insertion order, not the
            // rightmost one on screen.
            int numberOfTabItems = tabItems.size();
            if(numberOfTabItems > 0) {
                TabItem nextTabItem = tabItems.get(numberOfTabItems - 1);
                setSelection(nextTabItem);
            }
        }

        if (SystemProperties.getBoolean(SystemPropertyType.VALIDATION_CLIENT)) {
            getParent().layout(true);
        } else {
            getParent().layout(true, true);
        }
        doLayout();

    }

    /**
     * Remove current Tab Item and replace with the new/upcoming Tab Item
     * @param oldTabItem
     * @param nextTabItem
     */
    public void removeTab(TabItem oldTabItem, TabItem nextTabItem) {
        // The next tab is selected before the old one is disposed; if nextTabItem is null, no tab
        // is selected here.
        if(tabItems.size() > 0) {
            if(null != nextTabItem) {
                setSelection(nextTabItem);
            }
        }
        oldTabItem.dispose();
        getParent().layout(true, true);
        
        doLayout();
    }
    
    /**
     * After the last item is gone, the shared cursor is disposed; later calls to the
     * eight-argument addTab then pass a null cursor, which SWT treats as using the parent's
     * cursor.
     */
    private void tabItemDisposed(final DisposeEvent event) {
        LOG.debug("Disposing of tab item: {}", event); //$NON-NLS-1$

        // The shared cursor is released once the last tab is disposed and then left null.
        tabItems.remove(event.widget);
        if(cursor != null && tabItems.isEmpty()) {
            cursor.dispose();
            cursor = null;
        }
    }

    private void tabItemMouseDown(final MouseEvent event) {
        // Only a click is blocked while tabs are disabled; setSelection called directly is not
        // affected.
        if(!disableTabs) {
            if(event.widget instanceof TabItem) {
                setSelection((TabItem) event.widget);
            }
        }
    }

    /**
     * Select the given tab item to be the active tab.
     * 
     * @param selectedItem
     */
    public void setSelection(final TabItem selectedItem) {
        /** Resetting all the tab items to unSelected state */
        for(TabItem unSelectedItem : tabItems) {
            // setCloseButtonStatus runs before any item is marked selected, and it compares
            // against selectedItem rather than the selected flag.
            unSelectedItem.setSelected(false);
            setCloseButtonStatus(selectedItem, unSelectedItem);
        }

        // Matches by identity; if selectedItem is not in tabItems, every tab ends up unselected
        // and no event is sent.
        for(TabItem item : tabItems) {
            if(item == selectedItem) {
                item.setSelected(true);

                TabSelectionEvent tabEvent = new TabSelectionEvent(this, item);
                // Listeners hear of the selection before the view is shown.
                TabSelectionEvent.notifyTabSelected(listeners, tabEvent);

                Composite view = item.getView();

                if(view != null && !view.isDisposed()) {
                    // The active screen is recorded before the pane switches views.
                    checkCurrentActiveApp(view, item.getTabId()); // Set Active Screen ID and procUID
                                                                    // for the selected item
                    showView(view);
                }
                else {
                    LOG.warn("Tab item [{}] has no assoicated view.", item); //$NON-NLS-1$
                }

                break; // only one selected item
            }
        }
    }

    /**
     * Records the active screen only when the view's grandparent is an HmiApplicationView running
     * a ComplexToolApplication with a non-empty procUid and the tab has an id; otherwise nothing
     * happens.
     */
    private void checkCurrentActiveApp(final Composite view, String tabId) {
        HmiApplicationView appView = null;
        String procUID;

        if(view != null && !view.isDisposed() && view.getParent() != null && !view.getParent().isDisposed()
            && view.getParent().getParent() instanceof HmiApplicationView) {
            appView = (HmiApplicationView) view.getParent().getParent();
        }

        if(appView != null && appView.getHmiApplication() != null
            && appView.getHmiApplication().getBundleApplication() instanceof ComplexToolApplication) {
            procUID = appView.getHmiApplication().getBundleApplication().getProcUid();
            if(procUID != null && !procUID.isEmpty()) {
                if(tabId != null) {
                    setCurrentActiveScreen(procUID, tabId);
                }
            }
        }
    }

    private void setCurrentActiveScreen(final String procUID, final String screenId) {
        try {
            // If the screen manager is unavailable, the error is logged and the selection still
            // completes.
            ScreenManagerService screenMngrSrvc = UIPlugin.getDefault().getScreenManagerService();
            if(screenMngrSrvc instanceof ApplicationScreenManager) {
                ((ApplicationScreenManager) screenMngrSrvc).setActiveScreen(procUID, screenId);
                LOG.debug("Setting current active screen and procUid : {} --> {}", procUID, screenId);
            }
        }
        catch(ServiceNotAvailableException e) {
            LOG.error("Screen manager is not available", e);
        }
    }

    /**
     * Show the view associated with the specified tab.
     * 
     * @param view
     */
    private void showView(final Composite view) {
        // Without a pane, selection still updates the tab states and listeners, but no view is
        // shown.
        if(tabPane != null) {
            tabPane.showView(view);
        }
    }

    /**
     * Find the TabItem associated with the given view.
     * 
     * @param view
     * @return The TabItem associated with the view, or null if not found.
     */
    public TabItem findTab(final Composite view) {

        TabItem tabItem = null;

        if(view != null) {
            for(TabItem item : tabItems) {
                // Compares by identity, so only the exact composite returned by addView finds its
                // tab.
                if(item.getView() == view) {
                    tabItem = item;
                    break;
                }
            }
        }

        return tabItem;
    }

    /**
     * Paint highlights around tab outline.
     * 
     * @param event
     */
    public void paintControl(final PaintEvent event) {

        // The GC is handed on to other paint work, so its colors, alpha and font are saved here
        // and restored at the end.
        Rectangle clientArea = getClientArea();
        GC gc = event.gc;

        Color oldBackground = gc.getBackground();
        Color oldForeground = gc.getForeground();
        int oldAlpha = gc.getAlpha();
        Font oldFont = gc.getFont();
        
        // Draw tabs outline
        if(options.isTabOutlineEnabled()) {
            int lineWidth = gc.getLineWidth();
            gc.setLineWidth(1);
            gc.setForeground(options.getTabOutlineColor());
            // A one-pixel line along the bottom row of the client area.
            gc.drawLine(clientArea.x, (clientArea.height - 1), clientArea.width, (clientArea.height - 1));
            gc.setLineWidth(lineWidth);
        }

        Rectangle rect = getClientArea();
        
        // add text in empty part right of the tabs
        int rightSpace = rect.width;

        // rightSpace stays at the full width when there is no bar text; otherwise it becomes the
        // text's left edge. For example, width 800, text extent 100 and padding 4 give 696, and
        // the message bar then ends there.
        if ((tabBarText != null) && !tabBarText.isEmpty()) {
            // set colors in GC
            gc.setBackground(options.getTabBarBackgroundColor());
            gc.setForeground(options.getTabItemForegroundColor());
            gc.setFont(tabBarTextFont);

            // write text right justified
            Point extent = gc.stringExtent(tabBarText);
            rightSpace = rect.width - extent.x;
            rightSpace -= DisplayScaling.scaleToDpiX(TAB_BAR_TEXT_PADDING);
            // The text is centered vertically and drawn with a transparent background.
            gc.drawString(tabBarText, rightSpace, (rect.height - extent.y) / 2, true);
        }

        // Read from the system properties on every paint; the message bar is drawn only when the
        // property is "true", ignoring case.
        boolean isLowVoltageMessageBarVisible = Boolean
            .parseBoolean(System.getProperty("show.low.volt.message", "false"));
        if (isLowVoltageMessageBarVisible) {
            displayLowBatteryVoltage(gc, rect, rightSpace);
        }
        
        // Restore old states.
        gc.setBackground(oldBackground);
        gc.setForeground(oldForeground);
        gc.setAlpha(oldAlpha);
        gc.setFont(oldFont);
    }

    /**
     * Draws the post-tabs message bar between the rightmost tab and the given right bound.
     * 
     * @param gc
     * @param area
     * @param tabBarRightSpaceBounds
     */
    public void displayLowBatteryVoltage(GC gc, Rectangle area, int tabBarRightSpaceBounds) {

        // Clearing the bounds makes the mouse-move listener remove the tooltip.
        if (postTabsText == null || postTabsText.isEmpty() || tabItems.isEmpty()) {
            gc.setBackground(options.getTabBarBackgroundColor());
            postTabsTextBounds = null;
            return;
        }

        // Find the rightmost tab instead of assuming the last added tab is rightmost.
        Rectangle lastTab = null;
        // The tab with the greatest right edge wins, because moveAbove can leave the last-added
        // tab somewhere other than the far right.
        for (TabItem item : tabItems) {
            Rectangle bounds = item.getBounds();
            if (lastTab == null || (bounds.x + bounds.width) > (lastTab.x + lastTab.width)) {
                lastTab = bounds;
            }
        }

        int padding = DisplayScaling.scaleToDpiX(TAB_BAR_TEXT_PADDING);
        // For example, a last tab at x 300 with width 150 and padding 4 gives startX 454; with a
        // right bound of 696, width is 246 and availableWidth is 696 - 4 - 454 = 238.
        int startX = lastTab.x + lastTab.width + padding;
        // width is the whole gap to be filled with color; availableWidth is the part left for
        // content once padding is taken off both sides.
        int width = tabBarRightSpaceBounds - (lastTab.x + lastTab.width);
        int availableWidth = tabBarRightSpaceBounds - padding - startX;
        // Minimum width to draw the message bar
        int minMessageWidth = DisplayScaling.scaleToDpiX(20);

        // With 20 pixels or less left for content, the gap is filled with the bar background and
        // no tooltip area is recorded.
        if (width <= 0 || availableWidth <= minMessageWidth) {
            // Not enough space to display the message bar - fill with tab bar background and reset bounds
            gc.setBackground(options.getTabBarBackgroundColor());
            gc.fillRectangle(lastTab.x + lastTab.width, 0, width, area.height);
            postTabsTextBounds = null;
            return;
        }

        ThemeEngine engine = ThemeEngine.getInstance();
        gc.setBackground(engine.getColor(ThemeColor.PALE_GOLD));
        gc.fillRectangle(lastTab.x + lastTab.width, 0, width, area.height);
        // The tooltip area covers the whole colored gap, not just the drawn text.
        postTabsTextBounds = new Rectangle(lastTab.x + lastTab.width, 0, width, area.height);

        gc.setForeground(engine.getColor(ThemeColor.APP_FOREGROUND));
        gc.setFont(tabBarTextFont);

        // Try to draw the warning icon.
        Image warningImage = ScaledImage.createDpiScaledImage("fdt-otx-warning.png");
        try {
            boolean hasImage = warningImage != null && !warningImage.isDisposed();
            Rectangle imageBounds = hasImage ? warningImage.getBounds() : null;
            int spaceBetweenIconAndText = hasImage ? DisplayScaling.scaleToDpiX(TAB_BAR_TEXT_PADDING) : 0;
            int imageWithTextWidth = hasImage ? (imageBounds.width + spaceBetweenIconAndText) : 0;
            
            // Truncate text with ellipsis to fit within the available space.
            String displayText = truncateText(gc, postTabsText, availableWidth - imageWithTextWidth);
            
            // An empty result means not even the ellipsis fits, so only the colored bar is shown.
            if (!displayText.isEmpty()) {
                Point extentText = gc.stringExtent(displayText);
                // The icon and the text are each centered inside the taller of the two, which is
                // itself centered in the bar.
                int requiredHeight = Math.max(hasImage ? imageBounds.height : 0, extentText.y);
                int y = (area.height - requiredHeight) / 2;
                int x = startX;
                
                if (hasImage) {
                    int imageY = y + (requiredHeight - imageBounds.height) / 2;
                    gc.drawImage(warningImage, x, imageY);
                    x += imageWithTextWidth;
                }
                
                gc.drawString(displayText, x, y + (requiredHeight - extentText.y) / 2, true);
            }
        } finally {
            if (warningImage != null && !warningImage.isDisposed()) {
                warningImage.dispose();
            }
        }
    }

    // Ellipsis character used when text is truncated.
    private static final String ELLIPSIS = "...";

    /**
     * Truncates text to fit within the specified pixel width.
     * <p>
     * If the full text fits, it is returned unchanged. Otherwise, the text is
     * progressively shortened and an ellipsis ("...") is appended. Uses binary
     * search for efficient truncation.
     *
     * @param gc The graphics context used to measure text width.
     * @param text The text to truncate.
     * @param maxWidth The maximum allowed width in pixels.
     * @return The original text if it fits, the truncated text, or an empty string
     *         if the text is null, empty, or cannot fit even with the ellipsis.
     */
    private String truncateText(GC gc, String text, int maxWidth) {
        // Measured first, because even a truncated result needs room for the ellipsis.
        int ellipsisWidth = gc.stringExtent(ELLIPSIS).x;

        if ((text == null) || text.isEmpty() || (maxWidth <= 0) || (ellipsisWidth > maxWidth)) {
            return "";
        }

        if (gc.stringExtent(text).x <= maxWidth) {
            return text;
        }

        // low always holds a prefix length that fits with the ellipsis (0 fits, as checked above),
        // and high bounds the search; rounding mid up lets the loop end once high is low + 1. For
        // example, with "ABCDEFGH", 10 pixels per character, a 30-pixel ellipsis and a limit of
        // 75: mid 4 fits (70), mid 6 does not (90), mid 5 does not (80), so the result is
        // "ABCD...".
        int low = 0;
        int high = text.length();

        while (low < high) {
            int mid = (low + high + 1) / 2;
            String candidate = text.substring(0, mid) + ELLIPSIS;
            if (gc.stringExtent(candidate).x <= maxWidth) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }

        return text.substring(0, low) + ELLIPSIS;

    }

    public boolean isDisableTabs() {
        return disableTabs;
    }

    /**
     * Only unselected tabs are enabled or disabled, so the selected tab stays usable; clicks are
     * also blocked through disableTabs in tabItemMouseDown.
     */
    public void setDisableTabs(final boolean disableTabs) {
        this.disableTabs = disableTabs;
        for (TabItem tabItem : tabItems) {
            if (!tabItem.isSelected()) {
                tabItem.setEnabled(!disableTabs);
            }
        }
    }

    /**
     * Grey out the close button of the given item unless it is the selected tab
     * or the selected tab has no close button.
     * @param tabItem 
     * @param unSelectedItem
     */
    private void setCloseButtonStatus(TabItem tabItem, TabItem unSelectedItem) {
        // Each close button is first disabled, then enabled again if this is the selected tab or
        // the selected tab has no close button. For example, with A selected and both A and B
        // having close buttons, only A's button stays enabled.
        if (unSelectedItem.closeButtonLabel != null) {
            unSelectedItem.closeButtonLabel.setEnabled(false);
        }
        if (tabItem.closeButtonLabel == null || unSelectedItem == tabItem) {
            if (unSelectedItem.closeButtonLabel != null) {
                unSelectedItem.closeButtonLabel.setEnabled(true);
            }
        }
    }

    /**
     * Static, so the value is shared by all bars.
     */
    public static boolean isProbeDisconnected() {
        return isProbeDisconnected;
    }

    public static void setProbeDisconnected(boolean isProbeDisconnected) {
        TabBar.isProbeDisconnected = isProbeDisconnected;
    }

}
