/*
 * Shows a popup that lists each module from moduleNetworkMap as a table row with its network,
 * module name and a status that starts as PENDING. Callers then push progress through
 * updatePopulatedData, updateElapsedTime and enableSaveButton. Each of these queues its change
 * with DisplayUtils.asyncExec and skips it once the widgetDisposed flag is set. The OK, Cancel and
 * header close buttons and the dispose listener all set that flag, so queued updates that run
 * after the popup closes do nothing. The constructor builds the whole layout, then packs and
 * repositions the popup, so it is ready before doModal is called.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * This popup shows the progress of the automated pid requests per module
 */
public class AutomatedPidRequest extends DialogPopup {

    private static final Logger LOG = LoggerFactory.getLogger(AutomatedPidRequest.class);

    protected TabBar tabBar;
    private final String selectedChoice;
    private Table retrieveTable;
    private TableColumn retrieveNetworkColumn;
    private TableColumn retrieveModuleColumn;
    private TableColumn retrieveModuleStatusColumn;

    private final Map<String, List<Module>> networkModuleMap;
    /**
     * Theme key that the constructor registers the completed-row green under, and that
     * updatePopulatedData looks up when a module reaches COMPLETED.
     */
    private final ThemeItem completedColorItem = null;
    private Text timeElapsed;
    /**
     * Close-requested flag, separate from SWT's own isDisposed; it is read by doModal,
     * addTimeElapsed and every queued UI update.
     */
    private boolean widgetDisposed = false;
    /**
     * Selects the remote-diagnostics wording for the description label; the options object makes
     * the same choice for the title.
     */
    private boolean remoteDiag = false;
    private List<Module> modulesList;
    private ButtonWidget saveButton = null;
    private ButtonWidget cancelButton = null;
    /**
     * Keys are module names and values are network names; populateData shows the value in column 0
     * and the key in column 1, and updatePopulatedData matches on column 1.
     */
    private final Map<String, String> moduleNetworkMap;

    /*
     * This constructor builds the popup for the given modules and their networks
     */
    public AutomatedPidRequest(String selectedChoice, Map<String, String> moduleNetworkMap, Map<String, List<Module>> networkModuleMap,
            boolean remoteDiag) {
        // The options pick the title text from remoteDiag and turn on the header and its close
        // button.
        super(new AutomatedPidRequestOptions(remoteDiag));
        this.moduleNetworkMap = moduleNetworkMap;
        this.networkModuleMap = networkModuleMap;
        this.selectedChoice = selectedChoice;
        this.remoteDiag = remoteDiag;
        // CHECKSTYLE:OFF MagicNumber

        Composite clientArea = getDialogClientArea();
        // Forces the client area to a single column so the contents and the buttons area stack
        // vertically.
        GridLayout layout = (GridLayout) clientArea.getLayout();
        if (layout != null) {
            layout.numColumns = 1;
            clientArea.setLayout(layout);
        }

        // Gives the buttons area a 150-pixel width, aligns it right and lets it fill vertically;
        // its one-column layout stacks its buttons on top of each other.
        buttonsArea = getDialogClientArea().getButtonsArea();
        if (buttonsArea != null) {
            GridData gd = (GridData) buttonsArea.getLayoutData();
            gd.grabExcessHorizontalSpace = false;
            gd.horizontalAlignment = SWT.RIGHT;
            gd.grabExcessVerticalSpace = true;
            gd.verticalAlignment = SWT.FILL;
            gd.widthHint = 150;
            buttonsArea.setLayoutData(gd);
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            buttonsArea.setLayout(gridLayout);
        }
        // Hooks the header X before the contents are built; like OK and Cancel, it sets the flag
        // and then disposes.
        createCloseButton();

        // Main content of the popup
        createDisplayArea();

        // Builds the green used to mark completed rows and stores it in the theme under
        // completedColorItem.
        Display d = Display.getCurrent();
        RGB completedColor = new RGB(0x7B, 0xC7, 0x42);

        theme.setColor(completedColorItem, new Color(d, completedColor));

        // On disposal, clears the rows and sets the flag, so runnables still queued through
        // asyncExec see the popup as closed.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                retrieveTable.removeAll();
                setWidgetDisposed(true);
                // Calls the private no-argument widgetDisposed method, which sets the same flag
                // again.
                AutomatedPidRequest.this.widgetDisposed();
            }
        });

        // Pack before setting location.
        pack();

        // Runs after pack, so the final size is known when the popup is placed above the root
        // composite and repositioned.
        moveAbove(getPopupManager().getRootComposite());
        reposition();

    }



    /**
     * Builds the content area top to bottom: the description label, then a framed container
     * holding a three-column grid. The grid's first row holds the modules caption, the
     * elapsed-time caption and the elapsed-time value, and its second row holds the table.
     */
    private void createDisplayArea() {
        Composite contentArea = getDialogClientArea().getContentsArea();

        // single column grid layout scaled to the display
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        contentArea.setLayout(gridLayout);

        // Description label, worded for remote or local diagnostics.
        Label readLabel = new Label(contentArea, SWT.NONE);
        // Local and remote sessions use different message keys for the same description text.
        if (remoteDiag) {
            readLabel.setText(Translator.getMessage("rd.pid.read"));
        } else {
            readLabel.setText(Translator.getMessage("pid.read"));
        }
        readLabel.setFont(fieldLabelFont);
        readLabel.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
        GridData labelGridData = new GridData();
        labelGridData.widthHint = DisplayScaling.scaleToDpiX(500); // setting the width of label.
        readLabel.setLayoutData(labelGridData);

        // Creates OK and Cancel before the module container is added to the content area.
        createButtons();

        // Container for the module details.
        Composite innerContentArea = new Composite(contentArea, SWT.NONE);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        gd.widthHint = DisplayScaling.scaleToDpiX(550);
        innerContentArea.setLayoutData(gd);
        innerContentArea.setBackground(theme.getColor(ThemeItem.APP_TITLE_FG_COLOR));
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(6);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(6);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
        innerContentArea.setLayout(gridLayout);

        // This container has the module names and the table container and the time elapsed details.
        Composite innerContentAreaModule = new Composite(innerContentArea, SWT.NONE);
        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = true;
        gd1.horizontalAlignment = SWT.FILL;
        gd1.verticalAlignment = SWT.FILL;
        innerContentAreaModule.setLayoutData(gd1);
        innerContentAreaModule.setBackground(theme.getColor(ThemeItem.APP_TITLE_FG_COLOR));
        gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.makeColumnsEqualWidth = true;
        innerContentAreaModule.setLayout(gridLayout);

        // This label is just for the module text.
        addTextField(innerContentAreaModule, Translator.getMessage("fdt.modules"));

        // time elapsed label
        addTextFieldModule(innerContentAreaModule, Translator.getMessage("rd.elapsed.time"));

        // Placeholder shown until the first updateElapsedTime call replaces it.
        addTimeElapsed(innerContentAreaModule, "00:00:00");
        addModuleSelectedTable(innerContentAreaModule);
        // CHECKSTYLE:ON MagicNumber
    }

    // setting the ok and cancel buttons
    private void createButtons() {
        // OK stays disabled until enableSaveButton runs; Cancel is usable from the start.
        saveButton = createButton(SWT.NONE, "fdt.ok");
        cancelButton = createButton(SWT.NONE, "fdt.cancel");
        saveButton.setEnabled(false);
        cancelButton.setEnabled(true);
        saveButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                // The flag is set before dispose so that queued updates stop even if they run
                // before the dispose listener fires.
                setWidgetDisposed(true);
                dispose();
            }
        });
        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                setWidgetDisposed(true);
                dispose();
            }
        });

    }

    // this closes the popup from the header close button
    private void createCloseButton() {
        Button closeButtonX = getHeader().getCloseButton();
        closeButtonX.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                setWidgetDisposed(true);
                dispose();
            }
        });
    }

    /*
     * Override the computeSize method to check for maximum bounds
     * @see org.eclipse.swt.widgets.Composite#computeSize(int, int, boolean)
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        Point computedSize;
        // Raises the packed size to the minimum, adds 100 to each side, then clamps it to the root
        // composite. For example, computed 350x150 with unset minimums at 400x200 and a 1024x768 root
        // gives 500x300.
        int rootCompositeWidth = rootComposite.getSize().x;
        int rootCompositeHeight = rootComposite.getSize().y;
        computedSize = super.computeSize(wHint, hHint, changed);

        // A minimum of -1 counts as unset and falls back to 400 by 200, scaled to the display.
        int minWidth = (minDialogWidth != -1) ? minDialogWidth : DisplayScaling.scaleToDpiX(400);
        int minHeight = (minDialogHeight != -1) ? minDialogHeight : DisplayScaling.scaleToDpiY(200);

        int width = Math.max(computedSize.x, minWidth);
        // The 100-pixel padding is added after the minimum is applied, so a computed width of 1000
        // with a 1024 root gives min(1100, 1024) = 1024.
        width = Math.min(width + 100, rootCompositeWidth);
        int height = Math.max(computedSize.y, minHeight);
        height = Math.min(height + 100, rootCompositeHeight);
        return new Point(width, height);
    }

    @Override
    public void doModal() {
        // If the popup was already closed before doModal, nothing is shown. Otherwise the root
        // composite stays disabled until runModalLoop returns, and then it is enabled again.
        if (!isWidgetDisposed()) {
            getPopupManager().getRootComposite().setEnabled(false);
            this.setVisible(true);

            DisplayUtils.runModalLoop(this);
            getPopupManager().getRootComposite().setEnabled(true);
        }
    }

    /**
     * Bordered black-on-white caption with a 30-pixel unscaled indent, the same indent the table
     * uses, so the caption lines up with the table's left edge.
     */
    private Text addTextField(Composite contentsArea, String labelText) {
        Text textField = new Text(contentsArea, SWT.BORDER);
        textField.setFont(fieldLabelFont);
        textField.setText(labelText);
        textField.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
        textField.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
        GridData textGridData = new GridData();
        textGridData.widthHint = DisplayScaling.scaleToDpiX(55);
        textGridData.heightHint = DisplayScaling.scaleToDpiY(16);
        textGridData.horizontalIndent = 30;
        textField.setLayoutData(textGridData);
        return textField;
    }

    /**
     * Borderless red caption, 170 pixels wide when scaled, used for the elapsed-time heading.
     */
    private Text addTextFieldModule(Composite contentsArea, String labelText) {
        Text textField = new Text(contentsArea, SWT.NONE);
        textField.setFont(fieldLabelFont);
        textField.setText(labelText);
        textField.setForeground(theme.getColor(ThemeItem.PRB_LEAD_RED_COLOR));
        textField.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
        GridData textGridData = new GridData();
        textGridData.widthHint = DisplayScaling.scaleToDpiX(170);
        textGridData.heightHint = DisplayScaling.scaleToDpiY(16);
        textGridData.horizontalIndent = 10;
        textField.setLayoutData(textGridData);
        return textField;
    }

    /**
     * Only the dispose listener calls this; it sets the same flag as the buttons.
     */
    private void widgetDisposed() {
        setWidgetDisposed(true);
    }

    private void addModuleSelectedTable(Composite parent) {
        // Single selection with a border; the table holds columns for network, module and status,
        // in that order.
        retrieveTable = new Table(parent, (SWT.SINGLE | SWT.BORDER));
        retrieveTable.setLinesVisible(true);
        retrieveTable.setHeaderVisible(true);
        retrieveTable.setFont(fieldLabelFont);
        retrieveNetworkColumn = new TableColumn(retrieveTable, SWT.NONE);
        retrieveNetworkColumn.setText(Translator.getMessage("fdt.network"));
        retrieveNetworkColumn.setAlignment(SWT.CENTER);
        retrieveNetworkColumn.setResizable(false);
        retrieveModuleColumn = new TableColumn(retrieveTable, SWT.NONE);
        retrieveModuleColumn.setText(Translator.getMessage("eventViewer.sessions.event.vehicle.evis.module"));
        retrieveModuleColumn.setAlignment(SWT.CENTER);
        retrieveModuleColumn.setResizable(false);
        retrieveModuleStatusColumn = new TableColumn(retrieveTable, SWT.NONE);
        retrieveModuleStatusColumn.setText(Translator.getMessage("fdt.status"));
        retrieveModuleStatusColumn.setAlignment(SWT.CENTER);
        retrieveModuleStatusColumn.setResizable(false);
        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = true;
        gd1.verticalAlignment = SWT.FILL;
        gd1.horizontalIndent = 30;
        gd1.heightHint = DisplayScaling.scaleToDpiY(210);
        gd1.widthHint = DisplayScaling.scaleToDpiX(300);
        // Spans the first two of the three grid columns in the row below the captions.
        gd1.horizontalSpan = 2;
        retrieveTable.setLayoutData(gd1);
        // Every resize resets the three columns to fixed widths, so column widths set by packing
        // do not last once the table is resized.
        retrieveTable.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                resizeTableColumns();
            }
        });
        // Packs only the network and module columns, and only to their header text, because
        // populateData adds rows afterwards.
        for (int i = 0; i < 2; i++) {

            retrieveTable.getColumn(i).pack();
        }

        // Rows are filled while the popup is being built, so every module appears as PENDING
        // before the first update arrives.
        populateData();
    }

    // This method sets the widths of the table columns.
    private void resizeTableColumns() {
        // Three columns of 100 scaled pixels add up to the table's 300-pixel width hint.
        int networkColumnWidth = DisplayScaling.scaleToDpiX(100);
        int moduleColumnWidth = DisplayScaling.scaleToDpiX(100);
        int retrieveModuleWidth = DisplayScaling.scaleToDpiX(100);

        retrieveNetworkColumn.setWidth(networkColumnWidth);
        retrieveModuleColumn.setWidth(moduleColumnWidth);
        retrieveModuleStatusColumn.setWidth(retrieveModuleWidth);

    }

    // the below method will display the time elapsed details of the popup window
    private Text addTimeElapsed(Composite contentsArea, String labelText) {
        // When the flag is already set, no field is created and whatever timeElapsed holds is
        // returned unchanged.
        if (!isWidgetDisposed()) {
            timeElapsed = new Text(contentsArea, SWT.NONE);
            timeElapsed.setFont(fieldLabelFont);
            timeElapsed.setText(labelText);
            timeElapsed.setForeground(theme.getColor(ThemeItem.PRB_LEAD_RED_COLOR));
            timeElapsed.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
            GridData textGridData = new GridData();
            textGridData.widthHint = DisplayScaling.scaleToDpiX(170);
            textGridData.heightHint = DisplayScaling.scaleToDpiY(16);
            textGridData.horizontalIndent = 10;
            timeElapsed.setLayoutData(textGridData);
        }
        return timeElapsed;
    }

    // This method fills the table with every module in pending status.
    public void populateData() {
        // Clearing first means a repeated call rebuilds the rows instead of adding duplicates;
        // rows follow the map's iteration order.
        retrieveTable.removeAll();
        for (Map.Entry<String, String> entry : moduleNetworkMap.entrySet()) {
            TableItem item = new TableItem(retrieveTable, SWT.NONE);
            item.setText(0, entry.getValue());
            item.setText(1, entry.getKey());
            item.setText(2, "PENDING");
            retrieveTable.redraw();
        }

    }

    // This is to update the status of a module from pending to its new status
    public void updatePopulatedData(final String moduleName, final String moduleStatus) {
        // Queues the change on the UI thread, so this can be called from another thread. It
        // changes the first row whose module column equals moduleName and stops there, and an
        // unknown name changes nothing. moduleName must not be null, because the runnable calls
        // equals on it.
        DisplayUtils.asyncExec(new Runnable() {

            @Override
            public void run() {
                if (!isWidgetDisposed()) {
                    int itemCount = retrieveTable.getItemCount();
                    for (int i = 0; i < itemCount; i++) {
                        // The flag is checked again on each row, and the loop ends as soon as it
                        // is seen.
                        if (!isWidgetDisposed()) {
                            TableItem item = retrieveTable.getItem(i);
                            if (moduleName.equals(item.getText(1))) {
                                // Objects.equals accepts a null status. Only COMPLETED also
                                // colours the status cell; any other value just replaces the text.
                                if (Objects.equals(moduleStatus, "COMPLETED")) {
                                    item.setText(2, moduleStatus);
                                    item.setBackground(2, theme.getColor(completedColorItem));
                                    break;
                                } else {
                                    item.setText(2, moduleStatus);
                                    break;
                                }
                            }
                        } else {
                            break;
                        }

                    }
                }
            }
        });
    }

    // This is to change the time elapsed during the testing period using this method.
    public void updateElapsedTime(final String result) {
        // The text is replaced verbatim, and update forces an immediate repaint instead of waiting
        // for the next paint cycle.
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                if (!isWidgetDisposed()) {
                    timeElapsed.setText(result);
                    timeElapsed.update();
                }
            }
        });
    }

    /**
     * Tells callers whether the popup was closed by a button or disposed; no code here clears the
     * flag once it is set.
     */
    public boolean isWidgetDisposed() {
        return widgetDisposed;
    }

    private void setWidgetDisposed(boolean widgetDisposed) {
        this.widgetDisposed = widgetDisposed;
    }

    // To enable the save button.
    public void enableSaveButton() {
        // Queued like the other updates, so it has no effect if the popup closes before the
        // runnable runs.
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                if (!isWidgetDisposed()) {
                    saveButton.setEnabled(true);
                }
            }
        });
    }

}
