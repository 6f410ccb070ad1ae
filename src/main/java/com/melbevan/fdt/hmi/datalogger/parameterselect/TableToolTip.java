/*
 * Shows a small popup over a hovered table cell, with text chosen by column: the signal's
 * description in column 1, its units in the units column, and, in the selected-signals table only,
 * column 0 shows a snapshot or freeze-frame source message for static signals or the module title
 * for others. The table sends dispose, key-down, mouse-move and hover events to handleEvent; the
 * first three close any open popup, and hover builds a new one. A separate label listener lets a
 * click on the popup select the row underneath, while leaving the label closes the popup.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.otx.services.vehicle.model.Module;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class provides Tooltips for Table Control
 */
public class TableToolTip implements Listener
{
    private Table table;
    private Listener labelListener;
    /**
     * The popup shell currently shown, or null when none has been shown or a table event closed
     * it; reset together with labelValue.
     */
    private Shell toolTip = null;
    private Label labelValue = null;
    /**
     * Decides the units column (3 for MAIN, 2 otherwise) and whether column 0 can get a tooltip
     * (SELECTED only).
     */
    private SignalSelectTable.TableType tableType;

    /**
     * constructor method
     * @param table reference to the PLC1 table/PLC2 Table
     */
    public TableToolTip(Table table, SignalSelectTable.TableType tableType)
    {
        this.table = table;
        this.tableType = tableType;
        // The Dispose registration makes an open popup close along with the table.
        table.addListener(SWT.Dispose, this);
        table.addListener(SWT.KeyDown, this);
        table.addListener(SWT.MouseMove, this);
        table.addListener(SWT.MouseHover, this);
        // Built once and attached to each new popup label, so every popup shares the same click
        // and exit handling.
        labelListener = new Listener()
        {
            public void handleEvent(Event event)
            {
                handleLabelEvent(event);
            }
        };
    }

    @Override
    public void handleEvent(Event event)
    {
        // Dispose, KeyDown and MouseMove fall through to one block, so any of them removes the
        // popup.
        switch (event.type)
        {
        case SWT.Dispose:
        case SWT.KeyDown:
        case SWT.MouseMove:
        {
            if (toolTip == null)
                break;
            toolTip.dispose();
            toolTip = null;
            labelValue = null;
            break;
        }
        case SWT.MouseHover:
        {
            Point pt = new Point(event.x, event.y);
            // Hovering outside any row gives null, and then no popup is built.
            TableItem item = table.getItem(pt);
            if (item != null)
            {
                // The isDisposed check is needed because the label listener may already have
                // disposed the shell without clearing toolTip.
                if (toolTip != null && !toolTip.isDisposed())
                {
                    toolTip.dispose();
                }
                String tooltipText = "";
                // column records which cell the popup is placed against; it only matters once
                // tooltipText is non-empty, which sets it too.
                int column = 0, acroColumn = 1;
                int unitsColumn = tableType == SignalSelectTable.TableType.MAIN ? 3 : 2;

                // Scans cells to find the one containing the pointer; for example, hovering column
                // 3 of a MAIN table yields the signal's units.
                for (int col = 0; col < table.getColumnCount(); col++)
                {

                    Rectangle rect = item.getBounds(col);

                    if (rect.contains(pt))
                    {
                        /* ToolTip is created for signal description retrieving data from the column-1 Signal Description */
                        if (col == acroColumn)
                        {

                            HmiSignal hmiSignal = (HmiSignal) item.getData();
                            if (hmiSignal != null)
                            {
                                tooltipText = hmiSignal.getDescription().trim();
                                column = col;
                                break;
                            }

                        }
                        else if (col == unitsColumn)
                        {
                            HmiSignal hmiSignal = (HmiSignal) item.getData();
                            if (hmiSignal != null)
                            {
                                tooltipText = hmiSignal.getUnits(hmiSignal.getApplication()).trim();
                                column = col;
                                break;
                            }
                        }
                        else if (tableType == SignalSelectTable.TableType.SELECTED && col == 0)
                        {
                            HmiSignal hmiSignal = (HmiSignal) item.getData();
                            // Static signals typed "SS" or "FF" get a translated message; any
                            // other non-null type still ends the scan but leaves the text empty,
                            // so no popup appears.
                            if (hmiSignal != null && hmiSignal instanceof HmiStaticSignal)
                            {
                                HmiStaticSignal hmiStaticSignal = (HmiStaticSignal) hmiSignal;
                                String title = hmiStaticSignal.getType();
                                if (title != null)
                                {
                                    if (title.equals("SS"))
                                    {
                                        tooltipText = Translator.getMessage("snapshot.data.from.st");
                                    }
                                    else if (title.equals("FF"))
                                    {
                                        tooltipText = Translator.getMessage("ff.data.from.st");
                                    }
                                    column = col;
                                    break;
                                }
                            }
                            else if (hmiSignal != null)
                            {
                                // For other signals, a null module, runtime module or title
                                // anywhere in the chain leaves the text empty.
                                HmiModule hmiModule = hmiSignal.getHmiModule();
                                if (hmiModule != null)
                                {
                                    Module runtimeModule = hmiModule.getRuntimeModule();
                                    if (runtimeModule != null)
                                    {
                                        String title = runtimeModule.getTitle();
                                        if (title != null)
                                        {
                                            tooltipText = title;
                                            column = col;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Empty text means no matching cell or no data, so no popup is created.
                if (!tooltipText.isEmpty())
                {
                    Display display = Display.getDefault();
                    // ON_TOP and NO_FOCUS keep the popup above other windows without taking
                    // keyboard focus from the table.
                    toolTip = new Shell(display.getActiveShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
                    toolTip.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                    FillLayout layout = new FillLayout();
                    layout.marginWidth = DisplayScaling.scaleToDpiX(2);
                    toolTip.setLayout(layout);
                    labelValue = new Label(toolTip, SWT.NONE);
                    labelValue.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                    labelValue.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                    // The row is stored on the label so a click on the popup can select that row.
                    labelValue.setData("_TABLEITEM", item);
                    labelValue.setText(tooltipText);
                    labelValue.addListener(SWT.MouseExit, labelListener);
                    labelValue.addListener(SWT.MouseDown, labelListener);
                    Point size = toolTip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                    Rectangle rect = item.getBounds(column);
                    // Converts the cell's top-left corner from table coordinates to screen
                    // coordinates for placing the shell.
                    Point point = table.toDisplay(rect.x, rect.y);

                    /* Getting the Display Bounds to keep the Tooltip on the primary monitor */
                    Rectangle screenBounds = display.getPrimaryMonitor().getBounds();

                    int x = point.x;
                    int y = point.y;

                    // A popup that would run past the primary monitor's right edge is moved left
                    // of the cell; e.g. cell x 1800, popup width 300, screen 0 to 1920: 2100 >
                    // 1920, so x becomes 1500, then it is clamped to the monitor's left edge.
                    if ((x + size.x) > (screenBounds.x + screenBounds.width))
                    {
                        x = point.x - size.x;
                    }
                    if (x < screenBounds.x)
                    {
                        x = screenBounds.x;
                    }

                    toolTip.setBounds(x, y, size.x, size.y);
                    toolTip.setVisible(true);
                }
            }
        }
        }
    }

    /**
     * Implementation of MouseDown and MouseExit Listener
     * @param event object of Event
     */
    private void handleLabelEvent(Event event)
    {
        Label label = (Label) event.widget;
        Shell shell = label.getShell();
        switch (event.type)
        {
        case SWT.MouseDown:
            Event e = new Event();
            // A Selection event carrying the stored row lets table listeners react as if the row
            // itself had been clicked.
            e.item = (TableItem) label.getData("_TABLEITEM");
            table.setSelection(new TableItem[]
            { (TableItem) e.item });
            table.notifyListeners(SWT.Selection, e);
            shell.dispose();
            // Focus goes back to the table so keyboard navigation continues from the selected row.
            table.setFocus();
            break;
        case SWT.MouseExit:
            shell.dispose();
            break;
        }
    }

}
