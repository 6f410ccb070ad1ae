/*
 * Builds the horizontal header row of a VCMM signal table from title columns, checkbox columns and
 * vertical separators, placed left to right in the order they are added. Title and checkbox
 * columns are kept in a list. That list sets the header height and lets callers change the
 * selection or fade state of every checkbox column at once. The header registers with the theme
 * engine instance when built, unregisters when disposed, and refreshes its background on each
 * theme change.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Table Header class
 *
 */
public class VCMMTableHeader extends Composite implements ThemeEngineListener {

    private static final transient Logger LOG = LoggerFactory.getLogger(SignalSelectTableHeader.class);

    private ThemeEngine themeEngine = null;

    private VCMMTable vcmmtable;

    /**
     * Holds title and checkbox columns in insertion order; separators are not added here, so they
     * play no part in the height computation or in checkbox updates.
     */
    private List<SignalSelectTableColumn> columns = new ArrayList<SignalSelectTableColumn>();

    public VCMMTableHeader(Composite parent, int style, VCMMTable vcmmTable) {
        super(parent, style);
        themeEngine = ThemeEngine.getInstance();
        themeEngine.addThemeEngineListener(this);
        setBackground(themeEngine.getColor(ThemeColor.TABLE_BACKGROUND));

        vcmmtable = vcmmTable;

        // Zero margins and spacing with wrapping off keep the header cells flush in one row, and
        // fill makes every child as tall as the row so separators span the full header.
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.marginLeft = 0;
        rowLayout.marginTop = 0;
        rowLayout.marginRight = 0;
        rowLayout.marginBottom = 0;
        rowLayout.spacing = 0;
        rowLayout.wrap = false;
        rowLayout.fill = true;
        this.setLayout(rowLayout);

        // Unregistering on dispose stops the theme engine from calling themeChanged on this widget
        // after it has been disposed.
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                VCMMTableHeader.this.widgetDisposed(e);
            }
        });
    }

    private void widgetDisposed(DisposeEvent e) {
        themeEngine.removeThemeEngineListener(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.widgets.Composite#computeSize(int, int, boolean)
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {

        // compute the height required among all columns in the header
        int height = 0;
        // The caller's height hint is replaced by the tallest column's preferred height, so
        // columns of 18 and 24 pixels give a 24-pixel header; with no columns the hint passed on
        // is 0.
        for (SignalSelectTableColumn column : columns) {
            int columnHeight = column.computeSize(wHint, hHint).y;
            height = Math.max(height, columnHeight);
        }

        return super.computeSize(wHint, height, changed);
    }

    /**
     * add a title to the table header
     * 
     * @param title
     */
    public SignalSelectTableColumn addTitleColumn(String title) {
        // The third argument is false here and true in addCheckboxColumn, which is how the two
        // column kinds are created; both take the table type from the VCMM table given to the
        // constructor.
        SignalSelectTableColumn column = new SignalSelectTableColumn(this, SWT.NONE, false, vcmmtable.getVCMMTableType());
        column.setText(title);
        column.setLayoutData(new RowData());
        columns.add(column);
        return column;
    }

    /**
     * add a seperator to the table header
     */
    public void addSeparator() {
        Label separatorLabel = new Label(this, SWT.VERTICAL | SWT.SEPARATOR);
        separatorLabel.setLayoutData(new RowData());
        separatorLabel.setSize(1, 100);
    }

    /**
     * add checkbox to the columns
     */
    public SignalSelectTableColumn addCheckboxColumn() {
        SignalSelectTableColumn column = new SignalSelectTableColumn(this, SWT.NONE, true, vcmmtable.getVCMMTableType());
        column.setLayoutData(new RowData());
        columns.add(column);
        return column;
    }

    /**
     * Applies the state only to columns reporting isCheckbox and leaves title columns unchanged;
     * does nothing when no checkbox column has been added.
     */
    public void setCheckBoxState(boolean state) {
        for (SignalSelectTableColumn column : columns) {
            if (column.isCheckbox()) {
                column.setSelectionState(state);
            }
        }
    }

    
    public void setCheckBoxfadeState(boolean state) {
        for (SignalSelectTableColumn column : columns) {
            if (column.isCheckbox()) {
                column.setFadeState(state);
            }
        }
    }
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.melbevan.fdt.hmi.core.theme.ThemeEngineListener#themeChanged(com.melbevan.fdt
     * .hmi.core.theme.ThemeEngineEvent)
     */
    @Override
    public void themeChanged(ThemeEngineEvent e) {
        setBackground(themeEngine.getColor(ThemeColor.TABLE_BACKGROUND));
        // Re-lays out the parent with all its descendants flagged as changed, so the header and
        // its siblings recompute their sizes under the new theme.
        getParent().layout(true, true);
    }
}
