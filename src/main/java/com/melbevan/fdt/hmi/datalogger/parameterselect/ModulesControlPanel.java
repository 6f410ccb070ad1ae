package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.CommandBarButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.PageSelectorWidget;
import com.melbevan.fdt.hmi.core.widgets.SearchBarWidget;
import com.melbevan.fdt.hmi.datalogger.playback.FilterDisplayPopupData;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Control panel for a Module
 * 
 */
public class ModulesControlPanel extends Composite implements ThemeEngineListener {

    private static final Logger LOG = LoggerFactory.getLogger(ModulesControlPanel.class);

    private ThemeEngine themeEngine = null;

    private Theme theme;

    /**
     * One container per node address; every lookup goes by hmiModule.getNodeAddress(), so a second
     * module with the same address takes over the first one's map entry.
     */
    private Map<Integer, Composite> containerComposites = new HashMap<Integer, Composite>();

    private MouseListener mouseListener = null;

    private List<SelectionListener> selectionListeners = new ArrayList<>();

    /**
     * Created once, on the first addModule, and shared by the toggle buttons of all containers.
     */
    private Image listToggleImage;
    private Image gridToggleImage;
    /**
     * Holds only the toggle button of the most recently added module; each addModule replaces it.
     */
    private ButtonWidget gridListToggleButton;
    /**
     * Read only when a toggle button is created, so changing it does not alter buttons that
     * already exist.
     */
    private boolean isGridView = true;

    /**
     * Modules control panel constructor
     * 
     * @param parent the parent Composite
     * @param style the style bits
     */
    public ModulesControlPanel(Composite parent, int style) {
        super(parent, style);

        LOG.info("Creating modules control panel.");

        theme = ThemeFactory.getDefaultTheme();
        themeEngine = ThemeEngine.getInstance();
        // The panel stays registered with the singleton engine until the dispose listener removes
        // it.
        themeEngine.addThemeEngineListener(this);

        // One column with no margins or spacing, so the single non-excluded container fills the
        // panel.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        setLayout(gridLayout);

        // One listener is shared by every control button; the button's data tells the commands
        // apart.
        mouseListener = new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                notifySelection(e);
            }
        };

        // Releases the shared images and the theme registration when the panel goes away.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                ModulesControlPanel.this.widgetDisposed();
            }
        });
    }

    /**
     * Handle mouse down event from one of the control buttons
     * 
     * @param mouseEvent the mouse event
     */
    protected void notifySelection(MouseEvent mouseEvent) {

        if (mouseEvent.widget != null) {

            // Every widget given mouseListener must carry an Integer command id as its data, or
            // this unboxing fails; the toggle button carries 3.
            int commandId = (Integer) mouseEvent.widget.getData();
            notifySelection(commandId, mouseEvent.button, mouseEvent.widget);
        }
    }

    /**
     * Adds the listener to the collection of listeners who will be notified when the control button is pressed by
     * sending it one of the messages defined in the SelectionListener interface.
     * 
     * @param listener the listener which should be notified
     */
    public void addSelectionListener(SelectionListener listener) {
        selectionListeners.add(listener);
    }

    /**
     * Removes the listener from the collection of listeners who will be notified when the control button is pressed.
     * 
     * @param listener the listener which should no longer be notified
     */
    public void removeSelectionListener(SelectionListener listener) {
        selectionListeners.remove(listener);
    }

    /**
     * Gets the selection state and passes it to the listeners.
     * 
     * @param commandId the command ID
     * @param button the button the selection occurred on
     * @param item the widget selected from
     */
    protected void notifySelection(int commandId, int button, Widget item) {

        // Listeners see the panel as the source, the command id in index and the pressed button
        // widget in item.
        Event selectionEvent = new Event();
        selectionEvent.button = button;
        selectionEvent.widget = this;
        selectionEvent.index = commandId;
        selectionEvent.item = item;

        SelectionEvent se = new SelectionEvent(selectionEvent);

        // Listeners are called in the order they were added, and a listener added twice is called
        // twice. Adding or removing listeners from inside a callback can break this loop.
        for (SelectionListener l : selectionListeners) {
            l.widgetSelected(se);
        }
    }

    /**
     * Adds the specified Module to the display
     * 
     * @param hmiModule the module to add
     * @param hasPageSelector true if the module should have a PageSelectorWidget
     * @param makeActive if true, the newly added module is made active (made visible)
     */
    public void addModule(HmiModule hmiModule, boolean hasPageSelector, boolean makeActive) {
        LOG.debug("Adding module " + hmiModule);

        // Each module gets its own row of controls; only the active module's row is shown.
        Composite containerComposite = new Composite(this, SWT.NONE);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        // Excluded and hidden until setActivePanel picks this container, so a new module takes no
        // space at first.
        gd.exclude = true;
        containerComposite.setLayoutData(gd);

        containerComposite.setBackground(themeEngine.getColor(ThemeColor.APP_TAB_BAR_BACKGROUND));
        setBackground(themeEngine.getColor(ThemeColor.APP_TAB_BAR_BACKGROUND));

        containerComposite.setVisible(false);

        GridLayout gridLayout = new GridLayout();
        // Columns are page selector (optional), search bar, toggle button and PID usage indicator,
        // in creation order.
        gridLayout.numColumns = hasPageSelector ? 4 : 3;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        // Without a page selector, a small scaled left margin stands in for the missing first
        // column.
        gridLayout.marginLeft = hasPageSelector ? 0 : DisplayScaling.scaleToDpiX(4);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(2);
        gridLayout.verticalSpacing = 0;
        containerComposite.setLayout(gridLayout);

        PageSelectorWidget pageSelectorWidget = null;

        if (hasPageSelector) {

            pageSelectorWidget = new PageSelectorWidget(containerComposite, SWT.NONE);
            pageSelectorWidget.setForeground(theme.getColor(ThemeItem.DL_PS_MOD_TAB_ITEM_FG_COLOR_1));
            gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = SWT.END;
            pageSelectorWidget.setLayoutData(gd);
        }

        // get the (short) name of the runtime module
        String moduleAcronym;

        // Label source: acronym, else title, else "VMM" when there is no runtime module.
        // setActivePanel derives it the same way.
        Module runtimeModule = hmiModule.getRuntimeModule();
        if (runtimeModule != null) {
            moduleAcronym = runtimeModule.getAcronym() != null ? runtimeModule.getAcronym() : runtimeModule.getTitle();
        } else {
            moduleAcronym = "VMM"; //$NON-NLS-1$
        }

        SearchBarWidget searchBar = new SearchBarWidget(containerComposite, SWT.NONE);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.horizontalAlignment = SWT.END;
        gd.widthHint = DisplayScaling.scaleToDpiX(140);
        searchBar.setLayoutData(gd);
        // The translated message is a format string that takes the module label as its only
        // argument.
        searchBar.setMessage(String.format(Translator.getMessage("datalogger.search"), moduleAcronym));

        addToggleButton(containerComposite);

        PidUsageIndicator pidUsageIndicator = new PidUsageIndicator(containerComposite, SWT.CENTER, moduleAcronym);
        pidUsageIndicator.setForeground(theme.getColor(ThemeItem.DL_PS_MOD_TAB_ITEM_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(144);
        gd.grabExcessHorizontalSpace = false;
        gd.horizontalAlignment = SWT.END;
        // With the filter display on, the indicator is dropped from the layout, and the search bar
        // and toggle button below are hidden but still take their cells.
        gd.exclude = FilterDisplayPopupData.getSingleton().getFilterDisplay();
        pidUsageIndicator.setLayoutData(gd);

        searchBar.setVisible(!FilterDisplayPopupData.getSingleton().getFilterDisplay());
        gridListToggleButton.setVisible(!FilterDisplayPopupData.getSingleton().getFilterDisplay());

        // getContainerData casts this data back, so a container's data must stay a ContainerData.
        containerComposite.setData(new ContainerData(hmiModule, pageSelectorWidget, searchBar, pidUsageIndicator));

        // If makeActive is false, the container stays hidden until setActivePanel is called for
        // this module.
        containerComposites.put(hmiModule.getNodeAddress(), containerComposite);

        if (makeActive) {
            setActivePanel(hmiModule);
        }
    }

    private void addToggleButton(Composite containerComposite) {

        gridListToggleButton = new CommandBarButtonWidget(containerComposite, SWT.NONE);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.horizontalAlignment = SWT.END;
        gd.widthHint = DisplayScaling.scaleToDpiX(16);
        gridListToggleButton.setLayoutData(gd);
        // The null checks make the images load once, however many modules are added.
        if (listToggleImage == null) {
            listToggleImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-list-toggle.png"); //$NON-NLS-1$
        }
        if (gridToggleImage == null) {
            gridToggleImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-grid-toggle.png"); //$NON-NLS-1$
        }

        gridListToggleButton.setEnabled(true);
        // The image shows the view that isGridView held when this button was made.
        if (isGridView) {
            gridListToggleButton.setImage(gridToggleImage);
        } else {
            gridListToggleButton.setImage(listToggleImage);
        }

        // Set the command id reported to the selection listeners
        gridListToggleButton.setData(3);
        // Add the mouse listener
        gridListToggleButton.addMouseListener(mouseListener);

        gridListToggleButton.setToolTipText(Translator.getMessage("datalogger.tip.toggleview"));
    }

    /**
     * Removes the specified Module from the display
     * 
     * @param hmiModule the module to remove
     */
    public void removeModule(HmiModule hmiModule) {

        Composite containerComposite = containerComposites.get(hmiModule.getNodeAddress());
        if (containerComposite != null) {
            // Removed from the map before disposal, so later lookups return null rather than a
            // disposed composite. An unknown module is ignored.
            containerComposites.remove(hmiModule.getNodeAddress());
            containerComposite.dispose();
        }
    }

    /**
     * Gets the PageSelectorWidget associated with the specified module
     * 
     * @param hmiModule the module to get the widget for
     * @return PageSelectorWidget for the module or null if one wasn't created for the module
     */
    public PageSelectorWidget getPageSelectorWidget(HmiModule hmiModule) {
        // Null both when the module was never added and when it was added without a page selector.
        PageSelectorWidget pageSelectorWidget = null;

        ContainerData containerData = getContainerData(hmiModule);

        if (containerData != null) {
            pageSelectorWidget = containerData.getPageSelectorWidget();
        }

        return pageSelectorWidget;
    }

    /**
     * Gets the search bar associated with the specified module
     * 
     * @param hmiModule the module to get the widget for
     * @return SearchBarWidget for the module
     */
    public SearchBarWidget getSearchBar(HmiModule hmiModule) {
        SearchBarWidget searchBar = null;

        ContainerData containerData = getContainerData(hmiModule);

        if (containerData != null) {
            searchBar = containerData.getSearchBar();
        }

        return searchBar;
    }

    /**
     * Gets the PidUsageIndicator associated with the specified module
     * 
     * @param hmiModule the module to get the widget for
     * @return PidUsageIndicator for the module
     */
    public PidUsageIndicator getPidUsageIndicator(HmiModule hmiModule) {
        PidUsageIndicator pidUsageIndicator = null;

        ContainerData containerData = getContainerData(hmiModule);

        if (containerData != null) {
            pidUsageIndicator = containerData.getPidUsageIndicator();
        }

        return pidUsageIndicator;
    }

    /**
     * Makes the widgets of the specified module visible and the others invisible and lays out the parent panel
     * 
     * @param hmiModule the module that will become the active module, i.e. the one to be made visible
     */
    public void setActivePanel(HmiModule hmiModule) {
        // Does nothing to the containers for an unknown module, but the parent is still laid out
        // again.
        Composite containerComposite = containerComposites.get(hmiModule.getNodeAddress());
        if (containerComposite != null) {
            for (Composite composite : containerComposites.values()) {
                GridData gd = (GridData) composite.getLayoutData();
                // Exactly one container, the requested one, is left in the layout; all others are
                // excluded and hidden.
                gd.exclude = (composite != containerComposite);
                composite.setVisible(gd.exclude == false);

                // get the (short) name of the runtime module
                String moduleAcronym;
                // The label comes from the requested module, not from the container being looped
                // over, so the same value is used on every pass.
                ContainerData containerData = getContainerData(hmiModule);
                Module runtimeModule = containerData.getHmiModule().getRuntimeModule();
                if (runtimeModule != null) {
                    moduleAcronym = runtimeModule.getAcronym() != null ? runtimeModule.getAcronym() : runtimeModule
                            .getTitle();
                } else {
                    moduleAcronym = "VMM"; //$NON-NLS-1$
                }
                // if the active module is the VCMM, hide the container composite
                if (moduleAcronym.equals("VCMM")) {
                    // When the requested module's label is "VCMM", every container is excluded and
                    // hidden, the requested one included.
                    gd.exclude = true;
                    composite.setVisible(gd.exclude == false);

                }

                composite.setLayoutData(gd);
            }
        }

        // re-layout the parent
        getParent().layout(true, true);
    }

    /**
     * Gets the ContainerData associated with the specified HmiModule
     * 
     * @param hmiModule the HmiModule
     * @return the ContainerData associated with the HmiModule
     */
    private ContainerData getContainerData(HmiModule hmiModule) {

        // Returns null when no container exists for the module's node address.
        ContainerData containerData = null;

        Composite containerComposite = containerComposites.get(hmiModule.getNodeAddress());
        if (containerComposite != null) {

            containerData = (ContainerData) containerComposite.getData();
        }

        return containerData;
    }

    /**
     * Widget is being disposed
     */
    private void widgetDisposed() {
        // dispose of the images and the toggle button
        if (listToggleImage != null) {
            listToggleImage.dispose();
        }
        if (gridToggleImage != null) {
            gridToggleImage.dispose();
        }
        // The toggle buttons of other modules are disposed along with their containers, as
        // children of this panel.
        if (gridListToggleButton != null) {
            gridListToggleButton.dispose();
        }
        // detach listeners
        themeEngine.removeThemeEngineListener(this);
    }

    /**
     * Container data class
     */
    private static class ContainerData {

        /** the module */
        private HmiModule hmiModule;

        /** the PageSelectorWidget associated with the module */
        private PageSelectorWidget pageSelectorWidget;

        /** the search bar associated with the module */
        private SearchBarWidget searchBar;

        /** the PID usage indicator associated with the module */
        private PidUsageIndicator pidUsageIndicator;

        /**
         * Constructor
         * 
         * @param hmiModule the module
         * @param pageSelectorWidget the PageSelectorWidget associated with the module
         * @param searchBar the search bar associated with the module
         * @param pidUsageIndicator the PID usage indicator associated with the module
         */
        public ContainerData(HmiModule hmiModule, PageSelectorWidget pageSelectorWidget,
                SearchBarWidget searchBar, PidUsageIndicator pidUsageIndicator) {
            super();
            this.hmiModule = hmiModule;
            this.pageSelectorWidget = pageSelectorWidget;
            this.searchBar = searchBar;
            this.pidUsageIndicator = pidUsageIndicator;
        }

        /**
         * Gets the hmiModule
         * 
         * @return the hmiModule
         */
        public HmiModule getHmiModule() {
            return hmiModule;
        }

        /**
         * Gets the pageSelectorWidget
         * 
         * @return the pageSelectorWidget
         */
        public PageSelectorWidget getPageSelectorWidget() {
            return pageSelectorWidget;
        }

        /**
         * Gets the searchBar
         * 
         * @return the searchBar
         */
        public SearchBarWidget getSearchBar() {
            return searchBar;
        }

        /**
         * Gets the pidUsageIndicator
         * 
         * @return the pidUsageIndicator
         */
        public PidUsageIndicator getPidUsageIndicator() {
            return pidUsageIndicator;
        }

    }

    @Override
    public void themeChanged(ThemeEngineEvent e) {

        // Only the panel background follows theme changes; containers keep the color they were
        // given in addModule.
        setBackground(themeEngine.getColor(ThemeColor.APP_TAB_BAR_BACKGROUND));
    }

    public void toggleGridListViewButton(boolean isListView) {
        // The argument is stored as isGridView unchanged and only affects toggle buttons created
        // by later addModule calls.
        isGridView = isListView;
    }

}
