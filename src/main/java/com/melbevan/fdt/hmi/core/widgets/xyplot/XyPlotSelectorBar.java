package com.melbevan.fdt.hmi.core.widgets.xyplot;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One single-column strip holding a selector button per series. The toggle states are kept here so
 * that buttons added later start with the same settings. A mouse-down on any button is re-sent to
 * the bar's own selection listeners.
 */
public class XyPlotSelectorBar extends Composite {

	private final static transient Logger LOG = LoggerFactory.getLogger(XyPlotSelectorBar.class);

	private Theme theme = null;

	private Color bgCol;
	private Color fgCol;

	private List<XyPlotSelectorButton> xyPlotSelectorButtons = new ArrayList<XyPlotSelectorButton>();
	private List<XyPlotDragAnchor> xyPlotDragAnchors = new ArrayList<XyPlotDragAnchor>();

	private int deferredDisplayedValueUpdateCountLimit;

	private XyPlotSeries activeXyPlot = null;

	private List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();
	private MouseListener mouseListener = null;
	private boolean xIndicatorEnabled = false;
	private double xIndicatorPosition = 0.0;
	private boolean showSeriesDragAnchors = true;
	private boolean showModuleAcronym = true;

	private Composite highlighter = null;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            The parent container.
	 * @param style
	 * @param deferredDisplayedValueUpdateCountLimit
	 */
	public XyPlotSelectorBar(Composite parent, int style, int deferredDisplayedValueUpdateCountLimit) {
		super(parent, style);

		// Passed unchanged to every button. A button rebuilds its value text once every limit + 1
		// update calls.
		this.deferredDisplayedValueUpdateCountLimit = deferredDisplayedValueUpdateCountLimit;

		theme = ThemeFactory.getDefaultTheme();

		// Set colors.
		bgCol = theme.getColor(ThemeItem.WIDGET_XY_PLOT_AREA_BG_COLOR);
		fgCol = theme.getColor(ThemeItem.WIDGET_XY_PLOT_AREA_FG_COLOR);

		this.setBackground(this.bgCol);
		this.setForeground(this.fgCol);

		// Set root layout parameters.
		GridData rootGridData = new GridData();
		rootGridData.verticalAlignment = GridData.CENTER;
		rootGridData.horizontalAlignment = GridData.CENTER;
		this.setLayoutData(rootGridData);

		// Set up the layout.
		GridLayout rootLayout = new GridLayout();
		rootLayout.numColumns = 1;
		rootLayout.marginHeight = DisplayScaling.scaleToDpiY(2);
		rootLayout.marginWidth = DisplayScaling.scaleToDpiX(2);
		rootLayout.verticalSpacing = DisplayScaling.scaleToDpiY(5);
		rootLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(2);
		rootLayout.verticalSpacing = DisplayScaling.scaleToDpiY(3);

		this.setLayout(rootLayout);

		// One listener instance is shared by all buttons. event.widget is the button that was
		// pressed, which is how listeners tell the buttons apart.
		mouseListener = new MouseAdapter() {
		    @Override
		    public void mouseDown(MouseEvent event) {
		        notifySelection(event);
		    }
		};

		// Add dispose listeners.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				XyPlotSelectorBar.this.widgetDisposed();
			}
		});
	}

	private void widgetDisposed() {
	}

	/**
	 * Reports to the child selector buttons if X-Indicator is enabled.
	 * 
	 * @param xIndicatorEnabled
	 */
	public void setXIndicatorEnabled(boolean xIndicatorEnabled) {
		this.xIndicatorEnabled = xIndicatorEnabled;
		for (XyPlotSelectorButton button : xyPlotSelectorButtons) {
			button.setXIndicatorEnabled(xIndicatorEnabled);
		}
	}

	/**
	 * Reports x-indicator position.
	 * 
	 * @param xIndicatorPosition
	 */
	public void setXIndicatorPosition(double xIndicatorPosition) {
		this.xIndicatorPosition = xIndicatorPosition;
		for (XyPlotSelectorButton button : xyPlotSelectorButtons) {
			button.setXIndicatorPosition(xIndicatorPosition);
		}
	}

	/**
	 * Sets if series drag anchors are to be shown.
	 * 
	 * @param showSeriesDragAnchors
	 */
	public void showSeriesDragAnchors(boolean showSeriesDragAnchors) {
		this.showSeriesDragAnchors = showSeriesDragAnchors;
		for (XyPlotSelectorButton button : xyPlotSelectorButtons) {
			button.showSeriesDragAnchor(showSeriesDragAnchors);
		}
	}

	/**
	 * Sets if module acronyms are to be shown on series buttons.
	 * 
	 * @param showModuleAcronym
	 */
	public void showModuleAcronym(boolean showModuleAcronym) {
		this.showModuleAcronym = showModuleAcronym;
		for (XyPlotSelectorButton button : xyPlotSelectorButtons) {
			button.showModuleAcronym(showModuleAcronym);
		}
	}

	/**
	 * Adds a selection listener.
	 * 
	 * @param selectionListener
	 *            the listener.
	 */
	public void addSelectionListener(SelectionListener selectionListener) {
		// Duplicates are not filtered, so a listener added twice is called twice. Removal drops
		// only its first occurrence.
		this.selectionListeners.add(selectionListener);
	}

	/**
	 * Removes a selection listener.
	 * 
	 * @param selectionListener
	 *            the listener.
	 */
	public void removeSelectionListener(SelectionListener selectionListener) {
		this.selectionListeners.remove(selectionListener);
	}

	/**
	 * Calls all registered selection listeners.
	 * 
	 * @param event
	 */
	protected void notifySelection(MouseEvent event) {
		// Construct selection event.
		if (event.widget != null) {
			// The bar is reported as the widget and the pressed button as the item. The mouse
			// button number is copied so listeners can tell which mouse button was used. An event
			// with no widget notifies nobody.
			Event widgetEvent = new Event();
			widgetEvent.button = event.button;
			widgetEvent.widget = this;
			widgetEvent.item = event.widget;

			SelectionEvent selectionEvent = new SelectionEvent(widgetEvent);

			// The listener list is iterated directly, so a listener must not add or remove
			// selection listeners from inside widgetSelected.
			for (SelectionListener listener : this.selectionListeners) {
				listener.widgetSelected(selectionEvent);
			}
		}
	}

	/**
	 * Adds an XY plot to the bar.
	 * 
	 * @param xyPlotSeries
	 */
	public void addXyPlotSeries(XyPlotSeries xyPlotSeries) {
	    LOG.trace("Adding " + xyPlotSeries);

		XyPlotSelectorButton xyPlotSelectorButton = new XyPlotSelectorButton(this, SWT.NONE, xyPlotSeries, deferredDisplayedValueUpdateCountLimit);
		xyPlotSelectorButton.addMouseListener(mouseListener);
		
		// Series with HSS data drop the move cursor that the button constructor set. The
		// drag-anchor setting applied below can still replace it with an arrow.
		if (xyPlotSeries.getXyPlotSeriesHSS() != null) {
			xyPlotSelectorButton.setCursor(null);
		}
		
		this.xyPlotSelectorButtons.add(xyPlotSelectorButton);

		// The new button takes on the bar's current settings so it matches the buttons already
		// present.
		xyPlotSelectorButton.setXIndicatorEnabled(xIndicatorEnabled);
		xyPlotSelectorButton.setXIndicatorPosition(xIndicatorPosition);
		xyPlotSelectorButton.showSeriesDragAnchor(showSeriesDragAnchors);
		xyPlotSelectorButton.showModuleAcronym(showModuleAcronym);

		XyPlotDragAnchor dragAnchor = new XyPlotDragAnchor(xyPlotSelectorButton, xyPlotSeries);
		this.xyPlotDragAnchors.add(dragAnchor);

		// Report to the buttons if there is only one of them.
		for (XyPlotSelectorButton selectorButton : this.xyPlotSelectorButtons) {
			selectorButton.setSinglePlot(xyPlotSelectorButtons.size() == 1);
		}
	}

	/**
	 * Removes a xy plot series at runtime, without disposing the bar.
	 */
	public void removeXyPlotSeries(XyPlotSeries xyPlotSeries) {
		LOG.info("Removing " + xyPlotSeries);

		// The break right after remove is required: continuing this for-each over the modified
		// list would throw ConcurrentModificationException. Only the first button whose series is
		// equal is removed.
		for (XyPlotSelectorButton selectorButton : this.xyPlotSelectorButtons) {
			if (selectorButton.getXyPlotSeries().equals(xyPlotSeries)) {
				this.xyPlotSelectorButtons.remove(selectorButton);
				// Disposing the button releases its own cursor and image through its dispose
				// listener.
				selectorButton.dispose();
				break;
			}
		}
		// Same first-match rule as above. The anchor is only dropped from the list, not disposed.
		for (XyPlotDragAnchor dragAnchor : this.xyPlotDragAnchors) {
			if (dragAnchor.getXyPlotSeries().equals(xyPlotSeries)) {
				this.xyPlotDragAnchors.remove(dragAnchor);
				break;
			}
		}

		// Report to the buttons if there is only one of them.
		for (XyPlotSelectorButton selectorButton : this.xyPlotSelectorButtons) {
			selectorButton.setSinglePlot(xyPlotSelectorButtons.size() == 1);
		}
	}

	/**
	 * Updates display values of all contained selector buttons.
	 */
	public void updateCurrentValues() {
		for (XyPlotSelectorButton selectorButton : this.xyPlotSelectorButtons) {
			// Skips buttons that are already disposed but still in the list.
			if (selectorButton.isDisposed() == false) {
				selectorButton.updateCurrentValue();
			}
		}
	}

	/**
	 * Sets one of the contained group as the one whose y-axis is currently
	 * active.
	 * 
	 * @param activeXyPlot
	 */
	public void setActiveXyPlotSeries(XyPlotSeries activeXyPlot) {
		this.activeXyPlot = activeXyPlot;
		for (XyPlotSelectorButton selectorButton : this.xyPlotSelectorButtons) {
			// A null series leaves every button deselected, because equals(null) is false.
			if (selectorButton.getXyPlotSeries().equals(activeXyPlot)) {
				selectorButton.setSelected(true);
			} else {
				selectorButton.setSelected(false);
			}
		}
	}

	/**
	 * @return the list of drag anchors for the series.
	 */
	public List<XyPlotDragAnchor> getSeriesDragAnchors() {
		// This is the live list, not a copy. Changes made through it alter the bar's own anchor
		// list.
		return this.xyPlotDragAnchors;
	}

	public void addDragHighlight() {
		// At most one highlighter exists, and repeated calls do nothing. It is added as the last
		// child, so the grid places it below the buttons.
		if (this.highlighter == null) {
			// Create the layout widget.
			this.highlighter = new Composite(this, SWT.NULL);
			this.highlighter.setBackground(theme.getColor(ThemeItem.YELLOW_COLOR));

			// Set the layout parameters.
			GridData detailData = new GridData();
			detailData.grabExcessHorizontalSpace = true;
			detailData.horizontalAlignment = GridData.FILL;
			detailData.widthHint = DisplayScaling.scaleToDpiX(180);
			detailData.heightHint = DisplayScaling.scaleToDpiY(20);
			this.highlighter.setLayoutData(detailData);

			// Request re-layout
			this.layout(true, true);
		}
	}

	public void removeDragHighlight() {
		if (this.highlighter != null) {
			this.highlighter.dispose();
			this.highlighter = null;
		}
	}

}
