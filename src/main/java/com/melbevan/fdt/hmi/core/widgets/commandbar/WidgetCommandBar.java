package com.melbevan.fdt.hmi.core.widgets.commandbar;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Command bar composite that lays out its children in a single row and shows a selected or unselected color.
 * 
 */
public class WidgetCommandBar extends Composite
{
	/**
	 * Object used to hold theme, so we can query each color we need to change widget display as user selects or
	 * unselects it.
	 */
	private Theme theme = null;

	/**
	 * Background color for widget when not selected.
	 */
	private Color bgCol;

	/**
	 * Background color for widget when selected.
	 */
	private Color bgSelCol;

	/**
	 * Foreground color for widget when not selected.
	 */
	private Color fgCol;

	/**
	 * Foreground color for widget when selected.
	 */
	private Color fgSelCol;

	/**
	 * Sets the selection colors of the command bar.
	 * 
	 * @param bSelect
	 *            <code>true</code> to show the selected colors, <code>false</code> to show the regular colors
	 */
	public void setSelection(boolean bSelect)
	{
		// Background and foreground always change together so the text colour matches the
		// selection state.
		if (bSelect)
		{
			setBackground(bgSelCol);
			setForeground(fgSelCol);
		}
		else
		{
			setBackground(bgCol);
			setForeground(fgCol);
		}
	}

	/**
	 * Instantiates a new widget Command Bar.
	 * 
	 * @param parent
	 *            the parent
	 * @param style
	 *            the style
	 */
	public WidgetCommandBar(Composite parent, int style)
	{
		super(parent, style);

		// Get these right away, they are used internally for the widget to show selection
		theme = ThemeFactory.getDefaultTheme();
		// All four colours are fetched before the first setBackground below, which needs the
		// unselected ones.
		bgCol = theme.getColor(ThemeItem.WIDGET_DEFAULT_BG_COLOR);
		bgSelCol = theme.getColor(ThemeItem.WIDGET_DEFAULT_SEL_BG_COLOR);
		fgCol = theme.getColor(ThemeItem.WIDGET_DEFAULT_FG_COLOR);
		fgSelCol = theme.getColor(ThemeItem.WIDGET_DEFAULT_SEL_FG_COLOR);

		// Start out with regular color
		setBackground(bgCol);
		setForeground(fgCol);

		// Use a row layout for single row
		RowLayout layout = new RowLayout();

		// Keep the margins small
		layout.marginHeight = DisplayScaling.scaleToDpiY(1);
		// RowLayout adds marginWidth to marginLeft and marginHeight to marginTop and marginBottom,
		// so the sides get one scaled pixel and top and bottom get two.
		layout.marginWidth = DisplayScaling.scaleToDpiX(1);
		layout.marginTop = DisplayScaling.scaleToDpiY(1);
		layout.marginBottom = DisplayScaling.scaleToDpiY(1);
		layout.marginLeft = 0;
		layout.marginRight = 0;

		// Spacing between buttons is 2 pixels, scaled to the display.
		layout.spacing = DisplayScaling.scaleToDpiX(2);
		// Each child keeps its own preferred size instead of being stretched to a common size.
		layout.pack = true;

		setLayout(layout);

		addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				WidgetCommandBar.this.widgetDisposed(e);
			}
		});
	}

	/**
	 * Widget disposed.
	 * 
	 * @param e
	 *            the event to handle
	 */
	private void widgetDisposed(DisposeEvent e)
	{
		// Colors are owned by the theme and are not disposed here.
	}
}
