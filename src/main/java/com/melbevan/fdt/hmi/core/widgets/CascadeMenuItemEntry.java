/*
 * Shows one selectable menu item as a single bold italic label with an acronym tooltip. The
 * selected flag lives in the item's data object, not in this widget. setSelected writes the flag
 * there, repaints with the selected or normal theme colours, and tells the owning widget that the
 * selection changed. toggleSelection flips the flag through that same path.
 */
package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CascadeMenuItemEntry extends Composite {

	private CascadeMenuWidget cascadeMenuWidget;
	private CascadeMenuItemData menuItemData;
	private Label displayNameLabel;
	private Font displayNameFont;
	private Color normalBgCol;
	private Color normalFgCol;
	private Color selectedBgCol;
	private Color selectedFgCol;

	private static final int FONT_HEIGHT = 10;

	/**
	 * Reads all four colours once; which pair is shown is decided later from the data's selected
	 * flag.
	 */
	public CascadeMenuItemEntry(CascadeMenuWidget cascadeMenuWidget, Composite parent, CascadeMenuItemData menuItemData) {
		super(parent, SWT.NONE);

		this.cascadeMenuWidget = cascadeMenuWidget;
		this.menuItemData = menuItemData;
		this.normalBgCol = cascadeMenuWidget.theme.getColor(ThemeItem.WIDGET_CAS_MENU_ENTRY_ITEM_BG_COLOR);
		this.normalFgCol = cascadeMenuWidget.theme.getColor(ThemeItem.WIDGET_CAS_MENU_ENTRY_ITEM_FG_COLOR);
		this.selectedBgCol = cascadeMenuWidget.theme.getColor(ThemeItem.WIDGET_CAS_MENU_ENTRY_ITEM_SEL_BG_COLOR);
		this.selectedFgCol = cascadeMenuWidget.theme.getColor(ThemeItem.WIDGET_CAS_MENU_ENTRY_ITEM_SEL_FG_COLOR);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = DisplayScaling.scaleToDpiY(7);
		gridLayout.marginWidth = DisplayScaling.scaleToDpiX(7);
		gridLayout.marginRight = DisplayScaling.scaleToDpiX(16);
		gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(1);
		gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(1);
		this.setLayout(gridLayout);

		// Init font
		displayNameFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD_ITALIC);

		String displayName = menuItemData.getDisplayName();

		displayNameLabel = new Label(this, SWT.CENTER);
		displayNameLabel.setText(displayName);
		displayNameLabel.setFont(displayNameFont);
		// The tooltip is the translator's acronym description of the name.
		displayNameLabel.setToolTipText(Translator.getAcronymDescription(displayName, null));
		
		GridData lblLayoutData = new GridData();
		lblLayoutData.grabExcessHorizontalSpace = true;
		lblLayoutData.verticalAlignment = GridData.CENTER;
		displayNameLabel.setLayoutData(lblLayoutData);

		updateColors();
	}
	
	public boolean isSelected() {
		return menuItemData.isSelected();
	}

	/**
	 * Writes the data first so that the repaint and the widget notification both read the new
	 * state; it notifies even when the value does not change.
	 */
	public void setSelected(boolean selected) {
		this.menuItemData.setSelected(selected);
		this.updateColors();
		cascadeMenuWidget.notifySelectionChanged();
	}

	/**
	 * Flips the stored flag, so selected becomes unselected and the reverse, through setSelected,
	 * so the repaint and notification still happen.
	 */
	public void toggleSelection() {
		boolean newSelection = !isSelected();
		setSelected(newSelection);
	}

	/**
	 * Also registers on the label, so a click on the text counts as a click on the entry.
	 */
	public void addMouseListener(MouseListener ml) {
		super.addMouseListener(ml);
		displayNameLabel.addMouseListener(ml);
	}

	public void removeMouseListener(MouseListener ml) {
		super.removeMouseListener(ml);
		displayNameLabel.removeMouseListener(ml);
	}
	
	/**
	 * Picks the selected or normal colour pair from the data's flag and applies it to both the
	 * composite and the label.
	 */
	public void updateColors() {
		Color bgCol;
		Color fgCol;
		if (isSelected()) {
			bgCol = selectedBgCol;
			fgCol = selectedFgCol;
		} else {
			bgCol = normalBgCol;
			fgCol = normalFgCol;
		}
		this.setBackground(bgCol);
		this.setForeground(fgCol);
		displayNameLabel.setBackground(bgCol);
		displayNameLabel.setForeground(fgCol);
	}

	public final CascadeMenuItemData getMenuItemData() {
		return menuItemData;
	}

}
