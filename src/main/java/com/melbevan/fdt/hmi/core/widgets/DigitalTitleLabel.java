/*
 * Paints one title string on a canvas in a bold font whose size comes from a property, aligned
 * left, center or right inside a padded client area. Each paint measures the text with
 * getTotalSize. When the text is wider than the padded width, shortenText cuts out its middle and
 * puts an ellipsis there, and validateOffset keeps those cuts on character cluster boundaries.
 * After the text is drawn, the first case-insensitive match of the search string is drawn again in
 * the theme's found colours. computeSize reports the same measured text plus padding, and the font
 * is disposed together with the widget.
 */
package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**It used to show Title String.
 */
public class DigitalTitleLabel extends Canvas {

	private static final String ELLIPSIS = "..."; //$NON-NLS-1$
	/**
	 * Used on each side horizontally and above the text; computeSize adds it twice per axis.
	 */
	private static final int PADDING = 3;
	private static final int DEFAULT_TITLE_FONT_SIZE = 8;//The font size of digital widget title name. 
	/**
	 * The same flags are used to measure and to draw, so measured widths match what is painted.
	 */
	private static final int DRAW_FLAGS = SWT.DRAW_TRANSPARENT | SWT.DRAW_MNEMONIC | SWT.DRAW_TAB | SWT.DRAW_DELIMITER;
	private int align = SWT.LEFT 	;
	private String titleString;
	private String searchString;
	private Theme theme = null;
	private Color legendSearchMatchedBgCol;
	private Color legendSearchMatchedFgCol;
	/*The font used for digital widget title name*/
	private Font legendFont = null;

	/**
	 * Constructor
	 * @param parent
	 * @param style
	 */
	public DigitalTitleLabel(final Composite parent, final int style) {
		// SWT.CENTER is the bit of SWT.EMBEDDED, and on GTK an embedded composite never paints;
		// the alignment below reads it from style.
		super(parent, style & ~SWT.EMBEDDED);

		// These checks run in this order, so when several alignment bits are set LEFT wins over
		// RIGHT and RIGHT wins over CENTER; with none set the field stays LEFT.
		if ((style & SWT.CENTER) != 0) {
			this.align = SWT.CENTER;
		}
		if ((style & SWT.RIGHT) != 0) {
			this.align = SWT.RIGHT;
		}
		if ((style & SWT.LEFT) != 0) {
			this.align = SWT.LEFT;
		}
		this.theme = ThemeFactory.getDefaultTheme();
		legendSearchMatchedBgCol = theme.getColor(ThemeItem.WIDGET_FOUND_BG_COLOR);
		legendSearchMatchedFgCol = theme.getColor(ThemeItem.WIDGET_FOUND_FG_COLOR);
		final int font=PropertyManager.getIntProperty("DigitalWidget.titlefontsize", DEFAULT_TITLE_FONT_SIZE);
		// The label keeps this font and disposes it itself in widgetDisposed.
		legendFont = ThemeEngine.getInstance().getCustomFont(this, font, SWT.BOLD);
		setFont(legendFont);
		this.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				DigitalTitleLabel.this.widgetDisposed();
			}
		});
		this.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(final PaintEvent e) {
				DigitalTitleLabel.this.paintControl(e);
			}
		});
	}

	/**Dispose the font, as no need for it.*/
	private void widgetDisposed() {
		if (legendFont != null) {
			legendFont.dispose();
		}
	}

	/**Set the text
	 * @param text 
	 */
	public void setText(final String text) {
		this.titleString = text;
	}

	/**Get the text
	 * @return the text*/
	public String getText() {
		return this.titleString;
	}

	/**Do the paint operation.
	 * @param event
	 */
	private void paintControl(final PaintEvent event) {
		final GC gc = event.gc;
		if (this.titleString != null) {
			// Calculate the dimensions of client area & text
			final Rectangle clientArea = getClientArea();
			// Clamped at zero so a client area narrower than the two paddings gives no negative
			// width.
			final int clientWidth = Math.max(0, clientArea.width - PADDING * 2);
			final Point totalSize = getTotalSize(gc, this.titleString);
			final boolean shouldShorten = (totalSize.x > clientWidth);

			// Shorten the text with ellipses appended if it will not fit.
			String drawString = this.titleString;
			// After shortening, totalSize.x holds the width of the string actually drawn, and the
			// alignment below uses that width.
			if (shouldShorten) {
				totalSize.x = 0;
				final Point partialSize = gc.textExtent(drawString, DRAW_FLAGS);
				if (partialSize.x > clientWidth) {
					drawString = shortenText(gc, drawString, clientWidth);
					totalSize.x = Math.max(totalSize.x, getTotalSize(gc, drawString).x);
				} else {
					totalSize.x = Math.max(totalSize.x, partialSize.x);
				}
			}

			int x = clientArea.x + PADDING;
			if (align == SWT.CENTER) {
				// Example: a client width of 100 and a text width of 40 give x = 30 here, and x =
				// 57 for RIGHT (100 - 3 - 40).
				x = (clientArea.width - totalSize.x) / 2;
			}
			if (align == SWT.RIGHT) {
				x = clientArea.width - PADDING - totalSize.x;
			}
			gc.setForeground(getForeground());
			// The text is always drawn PADDING pixels from the top, whatever the client height.
			int y = PADDING;
			gc.drawText(drawString, x, y, DRAW_FLAGS);
			// The highlight is searched for in the possibly shortened string, so a match that the
			// ellipsis removed is not highlighted.
			if (searchString != null && !searchString.isEmpty()) {
				getSearchStringEmptyShortenCheck(gc, drawString, x, y);
			}
		}

	}

	/**
	 * Highlights the first case-insensitive match of the search string
	 * within the drawn text.
	 * @param gc
	 * @param drawString
	 * @param x
	 * @param y
	 * */
	private void getSearchStringEmptyShortenCheck(final GC gc, final String drawString, final int x, final int y) {
		final Color bgcolor = gc.getBackground();
		final Color fgColor = gc.getForeground();
		// Both strings are lowercased in the default locale so the match ignores case; only the
		// first occurrence is used.
		final int ind = drawString.toLowerCase(Locale.getDefault()).indexOf(searchString.toLowerCase(Locale.getDefault()));
		if (ind > -1) {
			gc.setForeground(legendSearchMatchedFgCol);
			gc.setBackground(legendSearchMatchedBgCol);
			// This drawText overload fills the background, so the match shows on the found
			// background colour; its x is the text's x plus the width of the text before the
			// match.
			gc.drawText(drawString.substring(ind, ind + searchString.length()),
					x + gc.stringExtent(drawString.substring(0, ind)).x, y);
		}
		// Restoring the colours keeps any later drawing with this GC in the original colours.
		gc.setBackground(bgcolor);
		gc.setForeground(fgColor);
	}


	private Point getTotalSize(final GC gc, final String drawString) {
		final Point totalSize = new Point(0, 0);
		// With no GC the size is 0 by 0; a null or empty text still gets one line of font height,
		// so the label keeps its height.
		if (gc != null) {
			if (drawString != null && drawString.length() > 0) {
				final Point curSize = gc.textExtent(drawString, DRAW_FLAGS);
				totalSize.x += curSize.x;
				totalSize.y = Math.max(totalSize.y, curSize.y);
			} else {
				totalSize.y = Math.max(totalSize.y, gc.getFontMetrics().getHeight());
			}
		}
		return totalSize;
	}

	protected String shortenText(final GC gc, final String text, final int width) {

		if (text == null) {
			return null;
		}
		// If the target width is no wider than the ellipsis alone, the text is returned
		// unshortened.
		final int w = gc.textExtent(ELLIPSIS, DRAW_FLAGS).x;
		if (width <= w) {
			return text;
		}
		final int l = text.length();
		int max = l / 2;
		int min = 0;
		// Example: a 20-character text gives max = 10 and a first guess of 4 characters kept at
		// each end; texts shorter than 8 characters give mid <= 0 and come back whole.
		int mid = (max + min) / 2 - 1;
		if (mid <= 0) {
			return text;
		}
		final TextLayout layout = new TextLayout(getDisplay());
		layout.setText(text);
		mid = validateOffset(layout, mid);
		// Binary search on how many characters to keep from each end: too wide lowers max, too
		// narrow raises min, and an exact fit sets min to max to end the loop.
		while (min < mid && mid < max) {
			final String s1 = text.substring(0, mid);
			final String s2 = text.substring(validateOffset(layout, l - mid), l);
			final int l1 = gc.textExtent(s1, DRAW_FLAGS).x;
			final int l2 = gc.textExtent(s2, DRAW_FLAGS).x;
			if (l1 + w + l2 > width) {
				max = mid;
				mid = validateOffset(layout, (max + min) / 2);
			} else if (l1 + w + l2 < width) {
				min = mid;
				mid = validateOffset(layout, (max + min) / 2);
			} else {
				min = max;
			}
		}
		// The result keeps mid characters from the start and mid characters from the end around
		// the ellipsis; a mid of 0 returns the original text.
		final String result = mid == 0 ? text : text.substring(0, mid) + ELLIPSIS
				+ text.substring(validateOffset(layout, l - mid), l);
		layout.dispose();
		return result;

	}

	// Moves the offset back to the start of the character cluster containing it.
	int validateOffset(final TextLayout layout, final int offset) {
		// At a boundary the next offset is one cluster ahead and stepping back returns the same
		// offset, so only offsets inside a cluster change.
		final int nextOffset = layout.getNextOffset(offset, SWT.MOVEMENT_CLUSTER);
		if (nextOffset != offset) {
			return layout.getPreviousOffset(nextOffset, SWT.MOVEMENT_CLUSTER);
		}
		return offset;
	}

	@Override
	public Point computeSize(final int widthHint, final int heightHint, final boolean changed) {
		this.checkWidget();
		final GC gc = new GC(this);
		final Point totalSize = getTotalSize(gc, this.titleString);
		// -1 is SWT.DEFAULT: without a hint, the text extent plus padding on both sides is used,
		// while a hint replaces that dimension outright.
		if (widthHint == -1) {
			totalSize.x += 2 * PADDING;
		} else {
			totalSize.x = widthHint;
		}
		if (heightHint == -1) {
			totalSize.y += 2 * PADDING;
		} else {
			totalSize.y = heightHint;
		}
		// The temporary GC was created only for measuring, so it is disposed before returning.
		gc.dispose();
		return totalSize;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(final String searchTerm) {
		searchString = searchTerm;
		// Repainting makes the highlight follow the new term at once; setText only stores its text
		// for the next paint.
		redraw();
	}
}
