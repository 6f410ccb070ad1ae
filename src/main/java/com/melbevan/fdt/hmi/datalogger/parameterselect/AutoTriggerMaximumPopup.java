/*
 * Shows a popup that lists the given signals that have a trigger, meaning non-null trigger
 * settings whose type is not NONE. Each one appears pre-checked in a checkbox table inside a
 * single tab, below two red warning labels. Pressing continue copies the still-checked signals, in
 * table order, into checkedSignals, sets the user selection to 64 and disposes the popup. Cancel
 * only disposes it, so both results keep their initial values. Callers read getUserSelection and
 * getCheckedSignals once the popup has closed.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultRouteButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabPane;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class AutoTriggerMaximumPopup extends DialogPopup {
    
    protected TabOptions options;
    protected TabBar tabBar;
    private ButtonWidget okButton;
    private Composite triggersListView;
    /**
     * Caller's list, read only once while the table rows are built.
     */
    private List<HmiSignal> selectedSignals;
    private Table triggersTable;
    /**
     * Filled only by the continue handler, so it stays empty after cancel or before continue.
     */
    private List<HmiSignal> checkedSignals = new ArrayList<HmiSignal>();
    
    /**
     * Result of the dialog: 256 until the user continues, then 64.
     */
    private int userSelection = 256;
    
    private Font inputFieldLabelFont;
    
    private Label statuslabel;
    
    /**
     * Instantiates a new auto trigger maximum popup.
     * 
     * @param selectedSignals the selected signals
     */
    public AutoTriggerMaximumPopup(List<HmiSignal> selectedSignals) {
        // The options object sets the title and header before any content is added.
        super(new AutoTriggerMaximumPopupOptions());
        
        this.selectedSignals = selectedSignals;
        
        options = new TabOptions();
        options.setTabBarBackgroundColor(theme.getColor(ThemeItem.APP_TAB_BAR_BG_COLOR_1));
        options.setTabItemBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_BG_COLOR_1));
        options.setTabItemSelectedBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_SEL_BG_COLOR_1));
        // The disabled tab foreground reuses the same theme color as the normal tab foreground.
        options.setTabItemDisabledForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        options.setTabItemForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        options.setTabPaneBackgroundColor(theme.getColor(ThemeItem.APP_TAB_PANE_BG_COLOR_1));
        
        inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        
        Composite contentArea = getDialogClientArea().getContentsArea();
        
        // Both labels are created before createTabbedView installs the one-column grid, so as the
        // first children they stack above the tab bar.
        statuslabel = new Label(contentArea, SWT.NONE);
        statuslabel.setFont(inputFieldLabelFont);
        statuslabel.setText(Translator.getMessage("maximum.trigger.message"));
        statuslabel.setForeground(theme.getColor(ThemeItem.RED_COLOR));
        
        statuslabel = new Label(contentArea, SWT.NONE);
        statuslabel.setFont(inputFieldLabelFont);
        statuslabel.setText(Translator.getMessage("maximum.trigger.message.continue"));
        statuslabel.setForeground(theme.getColor(ThemeItem.RED_COLOR));
        
        // Must run before createTriggersTab, which adds its tab to tabBar.
        createTabbedView(options);
        
        createTriggersTab();
        
        createButtonAreaWithSetMarginWidth(2, DisplayScaling.scaleToDpiX(100));
        // The button area must exist first because this button is parented on buttonsArea.
        okButton = new DefaultRouteButtonWidget(buttonsArea, SWT.NONE);
        okButton.setText(Translator.getMessage("fdt.continue"));
        setButtonLayout(okButton); 
        
        okButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent me) {
                // Check state is read at click time, and the row order follows selectedSignals, so
                // checkedSignals keeps that order.
                TableItem[] items = triggersTable.getItems();
                for (TableItem item : items) {
                    if (item.getChecked()) {
                        checkedSignals.add((HmiSignal) item.getData());
                    }
                }
                // The result is stored before dispose so that callers reading it after the popup
                // closes see 64.
                setUserSelection(64);
                dispose();
            }
        });
        
        ButtonWidget cancelButton = createButton(SWT.NONE, "fdt.cancel");
        
        cancelButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent me) {
                // Leaves userSelection at 256 and checkedSignals empty.
                dispose();
            }
        });
        
        // Sizes the popup to its content before it is raised and positioned.
        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }
        
    private void createTabbedView(TabOptions options) {
        Composite contentArea = getDialogClientArea().getContentsArea();
        // Single column with no spacing, so the tab bar sits directly on the pane and the pane
        // fills the remaining space.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        contentArea.setLayout(gridLayout);
        tabBar = new TabBar(contentArea, SWT.NONE, options);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        tabBar.setLayoutData(gd);
        TabPane tabPane = new TabPane(contentArea, SWT.NONE, options);
        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = true;
        gd1.horizontalAlignment = SWT.FILL;
        gd1.verticalAlignment = SWT.FILL;
        tabPane.setLayoutData(gd1);
        // Links the bar to the pane so that tabs added to the bar show their content in this pane.
        tabBar.setTabPane(tabPane);
    }
    
    private void createTriggersTab() {
        // The composite returned here holds the tab's content and receives the table below.
        triggersListView = tabBar.addTab(Translator.getMessage("trigger.parameters"), null);
        
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        triggersListView.setLayout(gridLayout);
        
        // CHECK gives each row a checkbox that is independent of the SINGLE row selection; only
        // the checkbox state is read on continue.
        triggersTable = new Table(triggersListView, SWT.BORDER | SWT.V_SCROLL | SWT.CHECK | SWT.SINGLE);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        // The table height is fixed near 300 scaled pixels, and longer lists scroll vertically.
        gd.heightHint = DisplayScaling.scaleToDpiY(300);

        triggersTable.setLayoutData(gd);

        for (HmiSignal signal : selectedSignals) {
            TriggerSettings trigger = signal.getTriggerSettings();
            // For example, three signals where one has NONE and one has null settings give a
            // single row.
            if (trigger != null && trigger.getTriggerType() != RangeLimitsType.NONE) {
                TableItem item = new TableItem(triggersTable, SWT.NONE);
                item.setText(signal.getAcronym() + " - " + signal.getDescription());
                // The signal is stored on the row so the continue handler can recover it with a
                // cast.
                item.setData(signal);
                item.setChecked(true);
            }
        }

    }

    public int getUserSelection() {
        return userSelection;
    }
    
    public final void setUserSelection(int value) {
        userSelection = value;
    }

    /**
     * Returns the field itself, so callers see and share the same list.
     */
    public List<HmiSignal> getCheckedSignals() {
        return checkedSignals;
    }

}
