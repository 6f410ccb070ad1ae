/*
 * Builds a dialog-style popup on the popup manager's root composite as a one-column grid with an
 * optional header row and a client area below it. The client area sits either inside a vertically
 * scrolling ScrolledComposite or directly in the popup. computeSize takes the size either as
 * fractions of the root size or as the preferred size held between a minimum and the root size.
 * Each root resize re-packs and re-centers the popup. Subclasses call createButtonArea before the
 * createButton helpers. setDraggable and setResizable wire header dragging and tracker resizing,
 * and disposal unhooks the root listener and frees the lazily made cursor.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A base class for various popups that look like dialogs.
 */
public abstract class DialogPopup extends BasePopup {

	/** Logger */
	private static final Logger LOG = LoggerFactory.getLogger(DialogPopup.class);

	/** The min width of Dialog Popups. */
	protected static final int MIN_DIALOG_POPUP_WIDTH = 400;
	/** The min height of Dialog Popups. */
	protected static final int MIN_DIALOG_POPUP_HEIGHT = 200;
	/** The width of buttons in Dialog Popups. */
	protected static final int BUTTON_WIDTH = 100;
	/** The height of field labels in Dialog Popups */
	protected static final int FIELD_LABEL_FONT_HEIGHT = 10;

	/**
	 * Bold regular font from the theme engine, fetched in each full constructor for subclasses to
	 * use on field labels.
	 */
	protected Font fieldLabelFont;
	/** The current theme used for styling. */
	protected Theme theme = null;
	/** The header of this dialog */
	private DialogPopupHeader header = null;
	/** The client area where dialog contents can be added */
	private DialogPopupClientArea dialogClientArea = null;
	/** Button area */
	protected Composite buttonsArea = null;
	/** Listener for the root composite being resized. */
	private ControlListener rootControlListener = null;
	/** The root composite for the scene. */
	protected Composite rootComposite = null;
	/** Customized min width. */
	protected int minDialogWidth = -1;
	/** Customized min height. */
	protected int minDialogHeight = -1;
	/**
	 * Scrolling wrapper around the client area. It stays null in the ratio constructor and when
	 * hasScroll is false, which is why pack checks it before use.
	 */
	private ScrolledComposite scrolledClientArea;
	/**
	 * Fractions of the root composite's size. Both stay -1 until the ratio constructor sets them,
	 * and computeSize uses them only when both are zero or more.
	 */
	private double widthRatio = -1;
	private double heightRatio = -1;
	/** Drag listener */
	private final Listener dragListener = new DragAndMoveListener(this);
	/**
	 * Created on the first MouseEnter over the header and disposed together with the popup.
	 */
	private Cursor sizeAllCursor;

	/**
	 * This and headerFontSize stay false and null unless the options make the header visible,
	 * because only that branch copies them.
	 */
	private boolean isCloseVisible = false;
	private ThemeFonts headerFontSize;

	/**
	 * Moves the popup while the mouse button is held after a press inside the header. It is
	 * registered only by setDraggable, and only when a header exists, so the unguarded header
	 * calls below have a header to work on.
	 */
	private class DragAndMoveListener implements Listener {
		private final Composite popup;
		private boolean isMoving;
		/**
		 * Popup location and display cursor position captured at MouseDown. Each move offsets the
		 * popup from origin by how far the cursor has travelled since then.
		 */
		private Point origin;
		private Point cursor;

		public DragAndMoveListener(Composite popup) {
			this.popup = popup;
			isMoving = false;
		}

		@Override
		public void handleEvent(Event e) {
			switch (e.type) {
			case SWT.MouseDown: {
				// A press whose point falls outside the header's bounds leaves isMoving false, so
				// later MouseMove events are ignored until a press lands inside.
				if (!header.isDisposed() && header.getBounds().contains(e.x, e.y)) {
					isMoving = true;
					origin = popup.getLocation();
					cursor = Display.getDefault().getCursorLocation();
				}
				break;
			}
			case SWT.MouseUp:
				isMoving = false;
				break;
			case SWT.MouseMove:
				if (isMoving) {
					Point cursorLoc = Display.getDefault().getCursorLocation();
					// Both cursor points go through the same conversion, so only their difference
					// matters. Example: origin (50, 40), cursor pressed at (300, 200) and now at
					// (330, 190) gives (80, 30).
					Point position = rootComposite.toControl(cursorLoc);
					Point originCursor = rootComposite.toControl(cursor);
					int x = position.x - originCursor.x + origin.x;
					int y = position.y - originCursor.y + origin.y;

					// Prevent moving outside the parent frame
					Point parentSize = rootComposite.getSize();
					Point parentDialogSize = popup.getSize();
					
					// Clamps x to 0..rootWidth - popupWidth. Example: root 1000 wide, popup 400
					// wide, x 700 becomes 600. If the popup is wider than the root, the upper
					// bound is negative and the outer max pins x to 0.
					x = Math.max(0, Math.min(x, parentSize.x - Math.max(parentDialogSize.x, 1)));
					y = Math.max(0, Math.min(y, parentSize.y - Math.max(parentDialogSize.y, 1)));

					popup.setLocation(x, y);
				}
				break;
			case SWT.MouseEnter: {
				if (sizeAllCursor == null) {
					// The cursor is made once and reused instead of allocating a native cursor on
					// every enter. MouseExit leaves it set, since it is set on the header alone.
					sizeAllCursor = new Cursor(header.getDisplay(), SWT.CURSOR_SIZEALL);
				}
				header.setCursor(sizeAllCursor);
				break;
			}
			case SWT.MouseExit:
				break;
			default:
				break;
			}
		}
	}
	
	
	
	/**
	 * Width and height -1 make computeSize fall back to the DPI-scaled default minimums.
	 */
	public DialogPopup(DialogPopupOptions options) {
		this(options, -1);
	}
	
	public DialogPopup(DialogPopupOptions options, int width) {
		this(options, width, -1);
	}
	
	/**
	 * Height -1 keeps the default scaled minimum height.
	 */
	public DialogPopup(DialogPopupOptions options, int width,boolean hasScroll) {
		this(options, width, -1, hasScroll);
	}
	
	/**
	 * Explicit minimum width and height, with a vertically scrolling client area. The scrolled
	 * composite expands both ways, so the content fills the viewport until its min size is larger
	 * than the viewport.
	 */
	public DialogPopup(DialogPopupOptions options, int width, int height) {
		super();
		theme = ThemeFactory.getDefaultTheme();
		minDialogWidth = width;
		minDialogHeight = height;
		fieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

		GridLayout dialogLayout = new GridLayout();
		dialogLayout.numColumns = 1;
		dialogLayout.marginHeight = 0;
		dialogLayout.marginWidth = 0;
		dialogLayout.verticalSpacing = 0;
		dialogLayout.horizontalSpacing = 0;
		setLayout(dialogLayout);

		if (options.isHeaderVisible()) {
			String title = options.getTitle();
			isCloseVisible = options.isCloseVisible();
			headerFontSize = options.getHeaderFontSize();
			// The header is created before the client area, so it takes the first row of the
			// one-column grid.
			header = new DialogPopupHeader(this, title);
			GridData headerGridData = new GridData();
			headerGridData.grabExcessHorizontalSpace = true;
			headerGridData.horizontalAlignment = SWT.FILL;
			header.setLayoutData(headerGridData);
		}
		scrolledClientArea =  new ScrolledComposite(this, SWT.V_SCROLL);
		scrolledClientArea.setExpandHorizontal(true);
		scrolledClientArea.setExpandVertical(true);
		
		GridData clientAreaGridData = new GridData();
		clientAreaGridData.grabExcessHorizontalSpace = true;
		clientAreaGridData.horizontalAlignment = SWT.FILL;
		clientAreaGridData.grabExcessVerticalSpace = true;
		clientAreaGridData.verticalAlignment = SWT.FILL;
		scrolledClientArea.setLayoutData(clientAreaGridData);
		
		scrolledClientArea.getVerticalBar().setIncrement(30);
		scrolledClientArea.getVerticalBar().setPageIncrement(100);
		
		dialogClientArea = new DialogPopupClientArea(scrolledClientArea);
		scrolledClientArea.setContent(dialogClientArea);
		
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				DialogPopup.this.widgetDisposed();
			}
		});

		// Have to listen to root resize events, as the popup may get added
		// before the root composite has the correct size.
		rootControlListener = new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				rootCompositeResized();
			}
		};
		// Hooking the root's resizes keeps re-packing and re-centering this popup until disposal
		// removes the listener.
		rootComposite = getPopupManager().getRootComposite();
		rootComposite.addControlListener(rootControlListener);
	}
	
	/**
	 * Same as the three-int constructor, except that with hasScroll false no client area is built,
	 * leaving dialogClientArea and scrolledClientArea null.
	 */
	public DialogPopup(DialogPopupOptions options, int width, int height, boolean hasScroll) {
		super();
		theme = ThemeFactory.getDefaultTheme();
		minDialogWidth = width;
		minDialogHeight = height;
		fieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

		GridLayout dialogLayout = new GridLayout();
		dialogLayout.numColumns = 1;
		dialogLayout.marginHeight = 0;
		dialogLayout.marginWidth = 0;
		dialogLayout.verticalSpacing = 0;
		dialogLayout.horizontalSpacing = 0;
		setLayout(dialogLayout);

		if (options.isHeaderVisible()) {
			String title = options.getTitle();
			isCloseVisible = options.isCloseVisible();
			headerFontSize = options.getHeaderFontSize();
			header = new DialogPopupHeader(this, title);
			GridData headerGridData = new GridData();
			headerGridData.grabExcessHorizontalSpace = true;
			headerGridData.horizontalAlignment = SWT.FILL;
			header.setLayoutData(headerGridData);
		}
		if(hasScroll){
		scrolledClientArea =  new ScrolledComposite(this, SWT.V_SCROLL);
		scrolledClientArea.setExpandHorizontal(true);
		scrolledClientArea.setExpandVertical(true);
		
		GridData clientAreaGridData = new GridData();
		clientAreaGridData.grabExcessHorizontalSpace = true;
		clientAreaGridData.horizontalAlignment = SWT.FILL;
		clientAreaGridData.grabExcessVerticalSpace = true;
		clientAreaGridData.verticalAlignment = SWT.FILL;
		scrolledClientArea.setLayoutData(clientAreaGridData);
		
		scrolledClientArea.getVerticalBar().setIncrement(30);
		scrolledClientArea.getVerticalBar().setPageIncrement(100);
		
		dialogClientArea = new DialogPopupClientArea(scrolledClientArea);
		scrolledClientArea.setContent(dialogClientArea);
		}
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				DialogPopup.this.widgetDisposed();
			}
		});

		// Have to listen to root resize events, as the popup may get added
		// before the root composite has the correct size.
		rootControlListener = new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				rootCompositeResized();
			}
		};
		rootComposite = getPopupManager().getRootComposite();
		rootComposite.addControlListener(rootControlListener);
	}

	/**
	 * Ratio mode puts the client area directly in the popup without scrolling, and computeSize
	 * then sizes the popup from the root's size.
	 */
	public DialogPopup(DialogPopupOptions options, double widthRatio, double heightRatio) {
		super();
		theme = ThemeFactory.getDefaultTheme();
		this.widthRatio = widthRatio;
		this.heightRatio = heightRatio;
		fieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

		GridLayout dialogLayout = new GridLayout();
		dialogLayout.numColumns = 1;
		dialogLayout.marginHeight = 0;
		dialogLayout.marginWidth = 0;
		dialogLayout.verticalSpacing = 0;
		dialogLayout.horizontalSpacing = 0;
		setLayout(dialogLayout);

		if (options.isHeaderVisible()) {
			String title = options.getTitle();
			isCloseVisible = options.isCloseVisible();
			headerFontSize = options.getHeaderFontSize();
			header = new DialogPopupHeader(this, title);
			GridData headerGridData = new GridData();
			headerGridData.grabExcessHorizontalSpace = true;
			headerGridData.horizontalAlignment = SWT.FILL;
			header.setLayoutData(headerGridData);
		}

		dialogClientArea = new DialogPopupClientArea(this);
		GridData clientAreaGridData = new GridData();
		clientAreaGridData.grabExcessHorizontalSpace = true;
		clientAreaGridData.horizontalAlignment = SWT.FILL;
		clientAreaGridData.grabExcessVerticalSpace = true;
		clientAreaGridData.verticalAlignment = SWT.FILL;
		dialogClientArea.setLayoutData(clientAreaGridData);

		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				DialogPopup.this.widgetDisposed();
			}
		});

		// Have to listen to root resize events, as the popup may get added
		// before the root composite has the correct size.
		rootControlListener = new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				rootCompositeResized();
			}
		};
		rootComposite = getPopupManager().getRootComposite();
		rootComposite.addControlListener(rootControlListener);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The root's current size bounds both branches, so a resize of the root changes the result
		// on the next pack.
		final int rootWidth = rootComposite.getSize().x;
		final int rootHeight = rootComposite.getSize().y;
		int width = -1;
		int height = -1;
		if (widthRatio >= 0 && heightRatio >= 0) {
			// The ratio branch ignores the hints and the content. Example: root 1200x800 with
			// ratios 0.5 and 0.75 gives 600x600, with any fraction dropped by the int cast.
			width = (int) (rootWidth * widthRatio);
			height = (int) (rootHeight * heightRatio);
		} else {
			Point preferred = super.computeSize(wHint, hHint, changed);
			int currentMinDialogWidth = minDialogWidth != -1 ? minDialogWidth : DisplayScaling
					.scaleToDpiX(MIN_DIALOG_POPUP_WIDTH);
			int currentMinDialogHeight = minDialogHeight != -1 ? minDialogHeight : DisplayScaling
					.scaleToDpiY(MIN_DIALOG_POPUP_HEIGHT);
			// The minimum is applied first and the root size caps it afterwards, so the root wins.
			// Example: with min 450 and root 1000, preferred 300 gives 450 and 1200 gives 1000;
			// with root 420 it is 420 despite the minimum.
			width = Math.min(Math.max(preferred.x, currentMinDialogWidth), rootWidth);
			height = Math.min(Math.max(preferred.y, currentMinDialogHeight), rootHeight);
		}
		return new Point(width, height);
	}

	private void rootCompositeResized() {
		// Packing comes first because reposition centers using the size that pack has just set.
		pack();
		reposition();
	}
	
	@Override
	public void pack() {
	    if (scrolledClientArea != null) {
	        // Clearing the min size first stops a min size left from an earlier pack from
	        // inflating the scrolled composite's preferred size, which would keep the popup from
	        // shrinking.
	        scrolledClientArea.setMinSize(new Point(0,0));
	    }
	    super.pack();
	    if (scrolledClientArea != null) {
	        // Once pack has fixed the viewport width, the content's height at that width becomes
	        // the min size, so the vertical bar appears only when the content is taller than the
	        // viewport.
	        final Rectangle area = scrolledClientArea .getClientArea();
	        scrolledClientArea.setMinSize(dialogClientArea.computeSize(area.width, SWT.DEFAULT));
	    }
	}

	/**
	 * Reposition this popup, presumably to the middle of the screen(due to a
	 * parent or popup size change).
	 */
	protected void reposition() {
		Point thisSize = this.getSize();
		Point parentComSize = this.getPopupManager().getRootComposite().getSize();

		// Integer centering. Example: root 1000x800 and popup 400x300 give (300, 250); a popup
		// larger than the root gets a negative coordinate.
		this.setLocation(new Point(((parentComSize.x / 2) - (thisSize.x / 2)), ((parentComSize.y / 2)
				- (thisSize.y / 2))));
	}

	public DialogPopupHeader getHeader() {
		return header;
	}

	public DialogPopupClientArea getDialogClientArea() {
		return dialogClientArea;
	}

	/**
	 * Without removing the listener, each later resize of the popup manager's root would still
	 * call pack on this disposed popup. The drag cursor is a native resource created here, so it
	 * is freed here.
	 */
	private void widgetDisposed() {
		if (rootControlListener != null) {
			rootComposite.removeControlListener(rootControlListener);
		}
		if (sizeAllCursor != null) {
			sizeAllCursor.dispose();
		}
		if (header != null) {
			header.dispose();
		}
	}

	public void createButtonArea(int numColumns) {		
		// Uses a DPI-scaled 12 as the default side margin.
		createButtonAreaWithSetMarginWidth(numColumns, DisplayScaling.scaleToDpiX(12));		
	}
	public void createButtonAreaWithSetMarginWidth(int numColumns, int marginWidth) {
		// Only this sets buttonsArea, which the createButton methods use as the parent, so it must
		// run first. If the client area has no buttons area, the field stays null and no layout is
		// set.
		buttonsArea = getDialogClientArea().getButtonsArea();
		if (buttonsArea != null) {
			GridLayout buttons = new GridLayout();
			// Each button or tooltip wrapper fills one cell, so numColumns buttons share a row
			// before the grid wraps to the next.
			buttons.numColumns = numColumns;
			buttons.marginHeight = DisplayScaling.scaleToDpiY(12);
			buttons.marginWidth = marginWidth;
			buttons.verticalSpacing = DisplayScaling.scaleToDpiY(12);
			buttons.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
			buttonsArea.setLayout(buttons);
		}
	}

	public ButtonWidget createTooltipEnabledButton(int buttonType, String messageKey) {
		// The button sits in a zero-margin wrapper that fills its grid cell. The wrapper, not the
		// button, is the buttons area's child and takes one column.
		Composite tooltipCom = new Composite(buttonsArea, SWT.NONE);

		GridLayout tooltipLayout = new GridLayout(1, false);
		tooltipLayout.marginHeight = 0;
		tooltipLayout.marginWidth = 0;
		tooltipLayout.marginTop = 0;
		tooltipLayout.marginBottom = 0;
		tooltipLayout.horizontalSpacing = 0;
		tooltipLayout.verticalSpacing = 0;
		tooltipCom.setLayout(tooltipLayout);
		GridData tooltipGD = new GridData();
		tooltipGD.grabExcessHorizontalSpace = true;
		tooltipGD.horizontalAlignment = SWT.FILL;
		tooltipCom.setLayoutData(tooltipGD);

		ButtonWidget button = new ButtonWidget(tooltipCom, buttonType);
		button.setText(Translator.getMessage(messageKey));
		// The width hint here applies inside the wrapper's own one-column grid.
		setButtonLayout(button);
		return button;
	}
	
	public ButtonWidget createButton(int buttonType, String messageKey) {
		ButtonWidget button = new ButtonWidget(buttonsArea, buttonType);
		// Translator resolves the message key into the button's displayed text.
		button.setText(Translator.getMessage(messageKey));
		setButtonLayout(button);
		return button;
	}
	
	public ButtonWidget createButton(int buttonType, String messageKey, boolean enabled) {
		ButtonWidget button = new ButtonWidget(buttonsArea, buttonType);
		button.setText(Translator.getMessage(messageKey));
		button.setEnabled(enabled);
		setButtonLayout(button);
		return button;
	}

	public void setButtonLayout(ButtonWidget button) {
		// Only a width hint is set, so buttons share one scaled width while their height comes
		// from their preferred size. Any earlier layout data is replaced.
		GridData gridData = new GridData();
		gridData.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
		button.setLayoutData(gridData);
	}

	

	@Override
	public void flashPopup() {
		// Without a header, flashing does nothing.
		if(header!=null)
		header.flashHeader();
	}

	/**
	 * SWT delivers mouse events to the control under the pointer, not to its parents. So each
	 * descendant of the header needs the listener for a press on its labels to start a drag. The
	 * recursion is depth-first and skips the parent itself; MouseEnter goes to the header only.
	 */
	private void addListenerToChildren(Composite parent, Listener listener) {
		if(parent==null){
			return;
		}
		Control[] children = parent.getChildren();
		for (Control control : children) {
			if (control instanceof Composite) {
				addListenerToChildren((Composite)control, listener);
			}
			control.addListener(SWT.MouseMove , listener);
			control.addListener(SWT.MouseUp , listener);
			control.addListener(SWT.MouseDown , listener);
		}
	}

	@Override
	protected void setDraggable() {
		// Without a header the popup cannot be dragged.
		if(header!=null){
			header.addListener(SWT.MouseMove, dragListener);
			header.addListener(SWT.MouseUp, dragListener);
			header.addListener(SWT.MouseDown, dragListener);
			header.addListener(SWT.MouseEnter, dragListener);
			addListenerToChildren(header, dragListener);
		}
	}

	@Override
	protected void setResizable() {
		final Listener resizeListener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MouseDown: {
					// The tracker opens on the popup's parent with the current bounds. open blocks
					// until the user finishes, and it returns false on cancel, leaving the bounds
					// unchanged.
					Tracker tracker = new Tracker(DialogPopup.this.getParent(), SWT.RESIZE);
					tracker.setStippled(true);
					Rectangle rect = DialogPopup.this.getBounds();
					tracker.setRectangles(new Rectangle[] { rect });

					if (tracker.open()) {
						rect = tracker.getRectangles()[0];
						
						// Width and height get a scaled floor of 100 each, while the position from
						// the tracker is kept.
						if(rect.width < DisplayScaling.scaleToDpiX(100))
							rect.width = DisplayScaling.scaleToDpiX(100);
						
						if(rect.height < DisplayScaling.scaleToDpiY(100))
							rect.height = DisplayScaling.scaleToDpiY(100);
						
						Rectangle rect_new = new Rectangle(rect.x, rect.y, rect.width, rect.height);
						DialogPopup.this.setBounds(rect_new);
					}
					
					// The tracker is disposed whether or not the resize was accepted.
					tracker.dispose();
					
					break;
				}
				}
			}
		};
		
		// The listener sits on the client area itself, so only presses on its own surface, such as
		// its margins, start a resize; presses on child composites go to those children.
		if (dialogClientArea != null) {
			dialogClientArea.addListener(SWT.MouseDown , resizeListener);
		}
	}

	public boolean isCloseVisible() {
		return isCloseVisible;
	}
	public ThemeFonts getHeaderFontSize() {
		return headerFontSize;
	}

}
