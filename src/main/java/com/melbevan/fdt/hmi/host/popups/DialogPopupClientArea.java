/*
 * Lays out a dialog's client area as a one-column grid, with a contents composite taking all spare
 * space above a buttons composite aligned to the row's end, inside DPI-scaled margins. On each
 * resize it paints a vertical gradient between two theme colours into a one-pixel-wide image and
 * sets it as the background. It disposes the previous image then, and the current one when the
 * area is disposed.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Contains the contents area and the buttons area of the dialog.
 */
public class DialogPopupClientArea extends Composite {
	/** The current theme used for styling. */
	private Theme theme = null;
	/** Gradient for the background */
	private Image gradientBackgroundImage = null;

	/**
	 * contentsArea fills every spare pixel, while buttonsArea is only as wide as its buttons.
	 */
	private Composite contentsArea = null;
	private Composite buttonsArea = null;

	public DialogPopupClientArea(Composite parent) {
		super(parent, SWT.NONE);
		theme = ThemeFactory.getDefaultTheme();

		GridLayout dialogClientAreaLayout = new GridLayout();
		dialogClientAreaLayout.numColumns = 1;
		dialogClientAreaLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
		dialogClientAreaLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
		dialogClientAreaLayout.verticalSpacing = 0;
		dialogClientAreaLayout.horizontalSpacing = 0;
		setLayout(dialogClientAreaLayout);

		contentsArea = new Composite(this, SWT.NONE);
		GridData contentsAreaGridData = new GridData();
		contentsAreaGridData.grabExcessHorizontalSpace = true;
		contentsAreaGridData.horizontalAlignment = SWT.FILL;
		contentsAreaGridData.grabExcessVerticalSpace = true;
		contentsAreaGridData.verticalAlignment = SWT.FILL;
		contentsArea.setLayoutData(contentsAreaGridData);
		

		buttonsArea = new Composite(this, SWT.NONE);
		GridData buttonsAreaGridData = new GridData();
		// SWT.END without grabbing space keeps the buttons row at its preferred width at the end
		// of its row, below the contents.
		buttonsAreaGridData.horizontalAlignment = SWT.END;
		buttonsArea.setLayoutData(buttonsAreaGridData);

		this.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				DialogPopupClientArea.this.controlResized();
			}

		});

		this.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				DialogPopupClientArea.this.widgetDisposed();
			}

		});

	}

	public Composite getContentsArea() {
		return contentsArea;
	}

	public Composite getButtonsArea() {
		return buttonsArea;
	}

	/**
	 * The gradient image is created in controlResized and owned by this area.
	 */
	private void widgetDisposed() {
		if (gradientBackgroundImage != null) {
			gradientBackgroundImage.dispose();
		}
	}

	/*
	 * Check for size changes and update gradients for background
	 */
	private void controlResized() {
		Rectangle area = getClientArea();
		// The image is one pixel wide because SWT tiles background images across the width. The
		// max keeps the height at least 1, since SWT rejects zero-sized images, as when the client
		// area is still 0 high.
		Image newBackgroundImage = new Image(getDisplay(), 1, Math.max(1,area.height));
		GC gc = new GC(newBackgroundImage);

		gc.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_1));
		gc.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_2));
		// With vertical true the gradient runs from colour 1 at the top to colour 2 at the bottom,
		// over a height of, for example, 300 for a 300-pixel client area.
		gc.fillGradientRectangle(area.x, area.y, 1, area.height, true);
		gc.dispose();
		
		// The new image is set before the old one is disposed, so the control never holds a
		// disposed background image.
		setBackgroundImage(newBackgroundImage);
		
		// Dispose any resources we were using.
		if (gradientBackgroundImage != null) {
			gradientBackgroundImage.dispose();
		}
		
		// Save the reference to the newly-created image.
		gradientBackgroundImage = newBackgroundImage;
	}
}
