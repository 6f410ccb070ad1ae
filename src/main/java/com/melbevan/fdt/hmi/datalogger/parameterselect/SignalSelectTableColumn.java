package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.datalogger.parameterselect.SignalSelectTable.TableType;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolTip;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom column for use in a SignalSelectTable. These should not be used without being added to a SignalSelectTableHeader.
 *
 */
public class SignalSelectTableColumn extends Canvas implements ThemeEngineListener{
	private static final transient Logger LOG = LoggerFactory.getLogger(SignalSelectTableColumn.class);

	private static final int FONT_HEIGHT = 10;
	private static final int HORIZONTAL_PADDING = 4;
	private static final int SORT_ICON_HORIZONTAL_PADDING = 8;
	private static final int VERTICAL_PADDING = 4;
	private int dpiScaledHorizontalPadding;
	private int dpiScaledSortIconHorizontalPadding;
	private int dpiScaledVerticalPadding;
	private String text = "";
	private Font signalFont = null;
	private ThemeEngine themeEngine = null;
	private Image uncheckedIconImage = null;
	private Image checkedIconImage = null;
	private Image sortUpIconImage = null;
	private Image scaleInfoImg = null;
	private Image resolvationInfoImg = null;
	private Image sortdownIconImage = null;
	private Image sortableColumnIcon = null;
	private boolean isCheckBox = false;
	private boolean selectionState = false;
	private boolean fadeState = false;
	private boolean isSorted = false;
	private int sortUp = SWT.UP;
	private int columnWidth = 0;
	private Rectangle checkboxLocation;
	private Rectangle scaleInformationImageLocation;
	private Rectangle resolvationInfoImgLocation;
	private TableType tableType;
	private boolean isVCMMColumn = false;

	/**
	 * Listeners are notified in the order they were added; a listener added twice is notified
	 * twice.
	 */
	private Vector<SelectionListener> listeners = new Vector<SelectionListener>();

	/**
	 * Constructor
	 * @param parent     The parent container.
	 * @param style      The style.
	 * @param isCheckBox True if a checkbox is desired, false for a string.
	 * @param tableType  The type of the owning table.
	 */
	public SignalSelectTableColumn(Composite parent, int style, boolean isCheckBox, TableType tableType){
		super(parent, style);
		this.isCheckBox = isCheckBox;
		this.tableType = tableType;
		// The paddings are scaled once here and reused for painting and size computation.
		dpiScaledHorizontalPadding = DisplayScaling.scaleToDpiX(HORIZONTAL_PADDING);
		dpiScaledSortIconHorizontalPadding = DisplayScaling.scaleToDpiX(SORT_ICON_HORIZONTAL_PADDING);
		dpiScaledVerticalPadding = DisplayScaling.scaleToDpiY(VERTICAL_PADDING);
		themeEngine = ThemeEngine.getInstance();
		themeEngine.addThemeEngineListener(this);
		setBackground(themeEngine.getColor(ThemeColor.TABLE_BACKGROUND));
		setForeground(themeEngine.getColor(ThemeColor.TABLE_FOREGROUND));
		signalFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);
		setFont(signalFont);
		uncheckedIconImage = ScaledImage.createDpiScaledImage("fdt-general-check-box-unchecked.png");
		checkedIconImage = ScaledImage.createDpiScaledImage("fdt-general-check-box-checked.png");
		sortUpIconImage = ScaledImage.createDpiScaledImage("fdt-sort-up.png");
		sortdownIconImage = ScaledImage.createDpiScaledImage("fdt-sort-down.png");
		sortableColumnIcon = ScaledImage.createDpiScaledImage("fdt-sortable-column.png");
		scaleInfoImg = ScaledImage.createDpiScaledImage("fdt-cmd-bar-information-alt3.png");
		resolvationInfoImg = ScaledImage.createDpiScaledImage("fdt-cmd-bar-information-alt3.png");
		
		// The tooltip belongs to the shell, not to this column, so disposing the column does not
		// take it down. The dispose listener below disposes it explicitly.
		final ToolTip toolTip = new ToolTip (parent.getShell(), SWT.NULL);

		addDisposeListener(new DisposeListener(){
			public void widgetDisposed(final DisposeEvent e){
				SignalSelectTableColumn.this.widgetDisposed(e);
				if(toolTip != null){
					toolTip.dispose();
				}
			}
		});

		addPaintListener(new PaintListener(){
			public void paintControl(final PaintEvent e){
				SignalSelectTableColumn.this.paintControl(e);
			}
		});

		addMouseTrackListener(new MouseTrackListener(){
			public void mouseEnter(MouseEvent event) {

			}

			@Override
			public void mouseExit(MouseEvent event) {
				toolTip.setVisible(false);
			}

			@Override
			public void mouseHover(MouseEvent me) {
				if(isCheckBox && !fadeState){
					int startX = me.x;
					int startY = me.y;
					// Hover shows a tooltip only inside the checkbox rectangle from the last
					// paint, edges included. The text names what a click would do, so a checked
					// box offers "Deselect All".
					if(startX <= (checkboxLocation.x + checkboxLocation.width) && startX >= checkboxLocation.x && startY <= (checkboxLocation.y + checkboxLocation.height) && startY >= checkboxLocation.y ){
						if(selectionState){
							toolTip.setText(" " + "Deselect All" + " ");
						} else {
							toolTip.setText(" " + "Select All" + " ");
						}
						toolTip.setLocation(me.display.getCursorLocation().x,   me.display.getCursorLocation().y);
						toolTip.setVisible(true);
					}
				}
			}
		});

		addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e){

			}

			public void mouseDown(MouseEvent me){
				if(isCheckBox){
					if(!fadeState){
						int startX = me.x;
						int startY = me.y;

						// A click toggles only when the column is not faded and its parent is a
						// SignalSelectTableHeader. The state is flipped before the header is
						// called, so the header receives the new value.
						if(startX <= (checkboxLocation.x + checkboxLocation.width) && startX >= checkboxLocation.x && startY <= (checkboxLocation.y + checkboxLocation.height) && startY >= checkboxLocation.y && parent instanceof SignalSelectTableHeader){
							SignalSelectTableHeader header = (SignalSelectTableHeader) parent;
							selectionState = !selectionState;
							header.selectAllCheckBox(selectionState);
						}
					}
				}else{
					int startX = me.x;
					int startY = me.y;
					// The info icon hit areas come from the last paint. A popup opens only when
					// the label equals "Scale" or "Resolution", ignoring case.
					if (startX <= (scaleInformationImageLocation.x + scaleInformationImageLocation.width) && startX >= scaleInformationImageLocation.x && startY <= (scaleInformationImageLocation.y + scaleInformationImageLocation.height) && startY >= scaleInformationImageLocation.y && (text.equalsIgnoreCase("Scale"))) {
						String[] messages = {"scale.is.range.probes.take.measurements",":\n","scale.note"};
						SimplePopupRunnable.showPopup("vcmmTable.scale", messages, "fdt.ok");
					} else if ( (startX <= (resolvationInfoImgLocation.x + resolvationInfoImgLocation.width) && startX >= resolvationInfoImgLocation.x && startY <= (resolvationInfoImgLocation.y + resolvationInfoImgLocation.height) && startY >= resolvationInfoImgLocation.y) && (text.equalsIgnoreCase("Resolution"))) {
						String[] messages = {"resolution.frequency.of.measurements",":\n","resolution.note"};
						SimplePopupRunnable.showPopup("vcmmTable.sampleRate", messages, "fdt.ok");

					}
					// Every click on a text column is reported to the listeners, including a click
					// that just opened an info popup.
					notifySelection(me);
				}
				SignalSelectTableColumn.this.redraw();
			}

			public void mouseUp(MouseEvent e){

			}
		});
	}

	/**
	 * Only the button and the widget are filled in, so listeners identify the clicked column
	 * through the event's widget.
	 */
	private void notifySelection(MouseEvent me){
		Event e = new Event();
		e.button = me.button;
		e.widget = this;
		SelectionEvent se = new SelectionEvent(e);
		for(SelectionListener listener : listeners){
			listener.widgetSelected(se);
		}
	}

	/**
	 * The column owns the images created in its constructor and disposes them here. Unregistering
	 * stops the shared theme engine from calling back into a disposed widget.
	 */
	private void widgetDisposed(DisposeEvent e){
		themeEngine.removeThemeEngineListener(this);
		uncheckedIconImage.dispose();
		checkedIconImage.dispose();
		sortUpIconImage.dispose();
		sortdownIconImage.dispose();
		sortableColumnIcon.dispose();
		scaleInfoImg.dispose();
		resolvationInfoImg.dispose();
	}

	/**
	 * Gets the selection state of this header column (if applicable).
	 * @return True for checked, false for unchecked.
	 */
	public boolean getSelectionState(){
		return selectionState;
	}

	/**
	 * Sets the selection state of this header column (if applicable).
	 * @param selectionState True for checked, false for unchecked.
	 */
	public void setSelectionState(boolean selectionState){
		this.selectionState = selectionState;
		redraw();
	}

	public void setFadeState(boolean fadeState){
		this.fadeState = fadeState;
		redraw();
	}


	public boolean getFadeState(){
		return fadeState;
	}


	/**
	 * Only the colours follow the theme; the font and the images stay as set in the constructor.
	 */
	public void themeChanged(ThemeEngineEvent e){
		setBackground(themeEngine.getColor(ThemeColor.TABLE_BACKGROUND));
		setForeground(themeEngine.getColor(ThemeColor.TABLE_FOREGROUND));

		// mark all descendants as needing layout update
		getParent().layout(true, true);
	}

	/**
	 * Gets the text label of this header column (if applicable).
	 * @return The text label, or an empty string if none/not applicable.
	 */
	public String getText(){
		return text;
	}

	/**
	 * Sets the text label of this header column (if applicable).
	 * @param text The text label.
	 */
	public void setText(String text){
		this.text = text;
		redraw();
	}

	private void paintControl(PaintEvent e){

		Rectangle clientRect = getClientArea();

		// get graphics context
		GC gc = e.gc;
		gc.setAntialias(SWT.OFF);
		// The label width is measured before drawing and fixes the x position of the sort icon.
		// Example at 100% scaling: a 50 px label gives an icon at x 58.
		int stringWidth = gc.stringExtent(getText()).x;

		// save old settings
		Color oldBgCol = gc.getBackground();
		Color oldFgCol = gc.getForeground();
		int oldAlpha = gc.getAlpha();

		int contentXOffset = dpiScaledHorizontalPadding;
		int contentYOffset = dpiScaledVerticalPadding;

		// The hit rectangles are rebuilt on every paint at scaled x 87 and 97, with their bottom at
		// scaled y 29. They must match the draw positions used for the info icons further down.
		scaleInformationImageLocation = new Rectangle(DisplayScaling.scaleToDpiX(87), DisplayScaling.scaleToDpiY(29) - scaleInfoImg.getBounds().height, scaleInfoImg.getBounds().width, scaleInfoImg.getBounds().height);
		resolvationInfoImgLocation = new Rectangle(DisplayScaling.scaleToDpiX(97), DisplayScaling.scaleToDpiY(29) - resolvationInfoImg.getBounds().height, resolvationInfoImg.getBounds().width, resolvationInfoImg.getBounds().height);

		if(isCheckBox){
			// draw faded when the checkbox is in fade state
			if(fadeState){
				// An alpha of 75 out of 255 draws the checkbox at about 30% opacity.
				gc.setAlpha(75);
			}
			// draw the checkbox
			int checkBoxOffset = tableType == TableType.SELECTED ? dpiScaledHorizontalPadding : 0;
			if(selectionState){
				gc.drawImage(checkedIconImage, checkBoxOffset, contentYOffset);
			}else{
				gc.drawImage(uncheckedIconImage, checkBoxOffset, contentYOffset);
			}
			// The hit rectangle is recorded here, after drawing, and the mouse handlers read it.
			// Its size is taken from the checked image.
			checkboxLocation = new Rectangle(checkBoxOffset,  contentYOffset, checkedIconImage.getBounds().width, checkedIconImage.getBounds().height);
		}else if (text != null){
			gc.setForeground(oldFgCol);

			if(!isVCMMColumn){
				// draw up/down sort arrow first to protect clipping
				int sortXOffset = stringWidth + dpiScaledSortIconHorizontalPadding;
				// This centres the sorted arrow just above the middle. Example: height 30, icon
				// 16, padding 4 gives 15 - 16 + 4 = 3.
				int sortYOffset = (clientRect.height / 2) - sortUpIconImage.getBounds().height + dpiScaledVerticalPadding;
				if(isSorted){
					if(isSortUp()){
						gc.drawImage(sortUpIconImage, sortXOffset, sortYOffset);
					}else{
						gc.drawImage(sortdownIconImage, sortXOffset, sortYOffset);
					}
				}else{
					// The unsorted icon is drawn with its bottom edge at the middle plus the
					// vertical padding.
					sortYOffset = (clientRect.height / 2) + dpiScaledVerticalPadding;
					gc.drawImage(sortableColumnIcon, sortXOffset, sortYOffset - sortableColumnIcon.getBounds().height);
				}
				// Clip the column so the text doesn't bleed into the icon space
				gc.setClipping(0, 0, sortXOffset - dpiScaledHorizontalPadding, clientRect.height);
			}
			// draw the text label
			gc.drawString(text, contentXOffset, contentYOffset, true);

			if(text.equalsIgnoreCase("Scale")){
				gc.drawImage(scaleInfoImg, DisplayScaling.scaleToDpiX(87), DisplayScaling.scaleToDpiY(29) - scaleInfoImg.getBounds().height);
			} else if (text.equalsIgnoreCase("Resolution")){
				gc.drawImage(resolvationInfoImg, DisplayScaling.scaleToDpiX(97),DisplayScaling.scaleToDpiY(29) - resolvationInfoImg.getBounds().height);
			}
		}

		// reset the old settings
		gc.setBackground(oldBgCol);
		gc.setForeground(oldFgCol);
		gc.setAlpha(oldAlpha);
	}

	/**
	 * Sets the width of the column - used by table header to keep columns aligned
	 * @param buttonColumnWidth
	 */
	public void setWidth(int buttonColumnWidth){
		this.columnWidth = buttonColumnWidth;
	}

	/**
	 * Computes the size of the header column.
	 * @param wHint Width hint.
	 * @param hHint Height hint.
	 * @param changed Compute dynamically?
	 * @return The computed size.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed){
		int height = 0;

		if(isCheckBox){
			Rectangle imageRect = uncheckedIconImage.getBounds();
			height = Math.max(height, imageRect.height);
		}else{
			GC gc = new GC(this);
			Point extent = gc.stringExtent(text);
			gc.dispose();
			height = extent.y;
		}

		// Padding is added above and below. Example: 16 px text plus 2 * 4 gives 24.
		height += (2 * dpiScaledVerticalPadding);

		// A height hint can only raise the computed height, never lower it.
		if(hHint != SWT.DEFAULT){
			height = Math.max(height, hHint);
		}

		// The width is always the value from setWidth and ignores wHint. It stays 0 until setWidth
		// is called.
		return new Point(columnWidth, height);
	}

	/**
	 * Add a selection listener for this header column.
	 * @param listener The listener.
	 */
	public void addListener(SelectionListener listener){
		listeners.add(listener);
	}

	/**
	 * Remove a selection listener from this header column.
	 * @param listener The listener.
	 */
	public void removeListener(SelectionListener listener){
		listeners.remove(listener);
	}

	public final boolean isSortUp(){
		return SWT.UP == this.sortUp;
	}

	public final void setSortUp(boolean sortUp){
		this.sortUp = sortUp ? SWT.UP : SWT.DOWN;
	}

	public boolean isCheckbox(){
		return isCheckBox;
	}

	/**
	 * Unsorting also resets the direction to up, so the next sort starts from a known state.
	 */
	public void unsortColumn(){
		isSorted = false;
		sortUp = SWT.UP;
		redraw();
	}

	/**
	 * The direction is expected to be SWT.UP or SWT.DOWN; isSortUp treats any other value as down.
	 */
	public void sortColumn(int sortDirection){
		isSorted = true;
		sortUp = sortDirection;
		redraw();
	}

	/**
	 * No redraw is triggered here. The flag, which hides the sort icons and the label clipping,
	 * takes effect at the next paint.
	 */
	public void setVCMMColumnFlag(boolean isVCMMColumn){
		this.isVCMMColumn = isVCMMColumn;
	}
}
