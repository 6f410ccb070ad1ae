/*
 * Builds the clickable header row for one submenu: a two-column grid holding a plus or minus icon
 * and the bold menu name, coloured from the owning widget's theme. Each entry loads its own icon
 * images and disposes them with itself. Mouse listeners are also added to both labels, so a click
 * anywhere on the row reaches the same handler. The enclosing panel flips the icon through setIcon
 * when it expands or collapses its children.
 */
package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.images.ImageResource;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class CascadeMenuEntry extends Composite {

	private Label displayNameLabel;
	private Font displayNameFont;
	private Label iconLabel;
	private Image plusImage;
	private Image minusImage;
	private Color bgCol;
	private Color fgCol;

	private static final int FONT_HEIGHT = 10;

	/**
	 * The colours are read once here, and the menu data is used only for its display name.
	 */
	public CascadeMenuEntry(CascadeMenuWidget cascadeMenuWidget, Composite parent, CascadeMenuData menuData) {
		super(parent, SWT.NONE);

		this.bgCol = cascadeMenuWidget.theme.getColor(ThemeItem.WIDGET_CAS_MENU_ENTRY_MENU_BG_COLOR);
		this.fgCol = cascadeMenuWidget.theme.getColor(ThemeItem.WIDGET_CAS_MENU_ENTRY_MENU_FG_COLOR);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = DisplayScaling.scaleToDpiY(2);
		gridLayout.marginWidth = DisplayScaling.scaleToDpiX(2);
		// Margins and spacing are in DPI-scaled pixels, with extra room on the right and between
		// the icon and the name.
		gridLayout.marginRight = DisplayScaling.scaleToDpiX(16);
		gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(16);
		gridLayout.verticalSpacing = 0;
		this.setLayout(gridLayout);

		// Init font
		displayNameFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

		Display display = Display.getDefault();

		iconLabel = new Label(this, SWT.NONE);
		// Try-with-resources closes both streams, and a failed read aborts construction with an
		// unchecked exception.
		try (InputStream minusStream = ImageResource.getResourceAsStream("minus-32x32.png");
				InputStream plusStream = ImageResource.getResourceAsStream("plus-32x32.png")) {
			minusImage = new Image(display, minusStream);
			plusImage = new Image(display, plusStream);
		} catch (IOException e) {
			throw new RuntimeException("Failed to load image", e);
		}
		// The two images belong to this entry alone, so they go with it.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				minusImage.dispose();
				plusImage.dispose();
			}
		});
		// New entries show plus, which matches the collapsed state that non-root panels start in.
		iconLabel.setImage(plusImage);
		GridData iconLbLayoutData = new GridData();
		iconLbLayoutData.horizontalAlignment = GridData.BEGINNING;
		iconLabel.setLayoutData(iconLbLayoutData);

		String displayName = menuData.getDisplayName();
		// A menu without a name is labelled as the root menu.
		if (displayName == null) {
			displayName = "ROOT MENU";
		}

		displayNameLabel = new Label(this, SWT.CENTER);
		displayNameLabel.setText(displayName);
		displayNameLabel.setFont(displayNameFont);

		GridData lblLayoutData = new GridData();
		lblLayoutData.grabExcessHorizontalSpace = true;
		lblLayoutData.verticalAlignment = GridData.CENTER;
		displayNameLabel.setLayoutData(lblLayoutData);

		updateColors();
	}

	/**
	 * Registers the listener on the composite and on both labels, because in SWT a click on a
	 * child label is not delivered to its parent composite.
	 */
	public void addMouseListener(MouseListener ml) {
		super.addMouseListener(ml);
		displayNameLabel.addMouseListener(ml);
		iconLabel.addMouseListener(ml);
	}

	public void removeMouseListener(MouseListener ml) {
		super.removeMouseListener(ml);
		displayNameLabel.removeMouseListener(ml);
		iconLabel.removeMouseListener(ml);
	}

	/**
	 * True shows plus and false shows minus; the panel passes true when its children are
	 * collapsed.
	 */
	public void setIcon(boolean plusIcon) {
		if (plusIcon) {
			iconLabel.setImage(plusImage);
		} else {
			iconLabel.setImage(minusImage);
		}
	}
	
	/**
	 * Reapplies the fixed theme colours to the row and both labels.
	 */
	public void updateColors() {
		this.setBackground(bgCol);
		this.setForeground(fgCol);
		displayNameLabel.setBackground(bgCol);
		displayNameLabel.setForeground(fgCol);
		iconLabel.setBackground(bgCol);
		iconLabel.setForeground(fgCol);
	}
}
