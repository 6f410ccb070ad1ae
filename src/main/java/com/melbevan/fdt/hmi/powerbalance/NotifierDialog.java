/*
 * Shows a borderless pop-up message near the bottom-right of the active shell's monitor, fades it
 * in, holds it, fades it out and then disposes it. The notify method builds the shell on the UI
 * thread, and notifyMain queues that work from any thread. Alpha is stepped by chained timerExec
 * callbacks: fadeIn runs into startTimer, then into fadeOut. Each callback stops quietly once the
 * shell is disposed, so hideNotificationPopUp cuts the chain short. The most recent shell is kept
 * in a shared static field, which is what hideNotificationPopUp disposes.
 */
package com.melbevan.fdt.hmi.powerbalance;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to display popup messages
 */
public class NotifierDialog {
	/**
	 * Timings are in milliseconds and alpha values run 0 to 255. With these numbers, fade-in sets
	 * 30, 60 … 210 and then clamps to 225, which is 8 ticks or about 400 ms. Fade-out then steps
	 * down from 225 by 8 per tick and reaches 0 on tick 29, about 1450 ms.
	 */
	private static final int DISPLAY_TIME_VALUE = 4500;
	private static final int FADE_TIMER_VALUE = 50;
	private static final int FADE_IN_STEP_VALUE = 30;
	private static final int FADE_OUT_STEP_VALUE = 8;
	private static final int FINAL_ALPHA_VALUE = 225;

	private static Color titleFgColor;
	private static Font fieldLabelFont;
	private static Font titleLabelFont;
	private static Color bgTopColor;
	private static Color bgBottomColor;
	private static Color borderColor;
	/**
	 * Replaced on each notify call, so only the most recently created popup can be hidden through
	 * this field.
	 */
	private static Shell warningShell;
	
	static private Theme theme = ThemeFactory.getDefaultTheme();

	private final static transient Logger LOG = LoggerFactory
			.getLogger(NotifierDialog.class);
	
	/**
     * Displays a user notification using an async execute on the main thread
     * 
     */
	public static void notifyMain(final String title, final String message){
		// Shell creation and timerExec must run on the UI thread, so the work is queued with
		// asyncExec and this method returns at once.
		final Display display = Display.getDefault();
		if ((display != null) && !display.isDisposed()){
			display.asyncExec(new Runnable() {
	
				@Override
				public void run() {
					NotifierDialog.notify( title,  message);
				}
	
			});
		}
	}
	
	public static void hideNotificationPopUp(){
		final Display display = Display.getDefault();
		if ((display != null) && !display.isDisposed()) {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					// The popup may already have faded out and disposed itself, so it is only
					// disposed while still alive.
					if (NotifierDialog.warningShell != null
							&& !NotifierDialog.warningShell.isDisposed()) {
						NotifierDialog.warningShell.dispose();
					}
				}
			});
		}
	}
	
	
	/**
	 * Displays a user notification
	 * 
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 */
	public static void notify(final String title, final String message) {
		// create a borderless/titleless shell (no shell decoration like normal
		// MessageBox)
		titleFgColor = theme
				.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1);

		// NO_FOCUS keeps the popup from taking keyboard focus away from the shell the user is
		// working in.
		warningShell = new Shell(Display.getDefault().getActiveShell(),
				SWT.NO_FOCUS | SWT.NO_TRIM);
		warningShell.setLayout(new FillLayout());
		warningShell.setForeground(NotifierDialog.titleFgColor);
		// Makes the child widgets inherit the shell background, so the gradient image painted on
		// resize shows behind the labels.
		warningShell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Composite inner = new Composite(warningShell, SWT.NONE);
		GridLayout gridlayout = new GridLayout(2, false);
		gridlayout.marginLeft = DisplayScaling.scaleToDpiX(5);
		gridlayout.marginTop = 0;
		gridlayout.marginRight = DisplayScaling.scaleToDpiX(5);
		gridlayout.marginBottom = DisplayScaling.scaleToDpiY(5);
		inner.setLayout(gridlayout);
		// Each resize creates a new background image, so the last one is released here when the
		// shell goes away.
		warningShell.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				Image bg = ((Shell) e.widget).getBackgroundImage();
				if (bg != null && !bg.isDisposed()) {
					bg.dispose();
				}
			}
		});
		// Repaints the gradient on every resize, since the image has to match the current client
		// area size.
		warningShell.addListener(SWT.Resize, new Listener() {
			// paints a gradient and a border
			@Override
			public void handleEvent(Event e) {
				try {
					Rectangle rect = warningShell.getClientArea();
					// Width is clamped to at least 1 because an SWT Image cannot have a zero size.
					final Image newImage = new Image(Display.getDefault(),
							Math.max(1, rect.width), rect.height);
					GC gc = new GC(newImage);
					bgTopColor = theme
							.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_1);
					bgBottomColor = theme
							.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1);
					borderColor = theme
							.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_1);

					gc.setForeground(bgTopColor);
					gc.setBackground(bgBottomColor);
					// The true flag makes the gradient run vertically, from the top colour into
					// the bottom colour.
					gc.fillGradientRectangle(rect.x, rect.y, rect.width,
							rect.height, true);
					// With a 2-pixel pen, insetting by 1 keeps the whole border stroke inside the
					// image edges.
					gc.setLineWidth(2);
					gc.setForeground(borderColor);
					gc.drawRectangle(rect.x + 1, rect.y + 1, rect.width - 2,
							rect.height - 2);
					gc.dispose();
					// The new image is set before the old one is disposed, so the shell never
					// points at a disposed image.
					Image oldImage = warningShell.getBackgroundImage();
					warningShell.setBackgroundImage(newImage);
					if (oldImage != null && !oldImage.isDisposed()) {
						oldImage.dispose();
					}
				} catch (Exception err) {
					LOG.info("Failed to handle a resuize event", err);
				}

			}
		});

		GC gc = new GC(warningShell);
		Point longest = null;
		final String[] lines = message.split("\n");
		for (String line : lines) {
			Point extent = gc.stringExtent(line);
			if (longest == null) {
				longest = extent;
			} else if (extent.x > longest.x) {
				longest = extent;
			}
		}
		gc.dispose();

		// title
		CLabel titleLabel = new CLabel(inner, SWT.NONE);
		// fills the width, vertically centered
		titleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_CENTER));
		titleLabel.setText(title);
		titleLabel.setForeground(titleFgColor);
		titleLabelFont = ThemeEngine.getInstance().getFont(
				ThemeFonts.REGULAR_HEADER_BOLD);
		titleLabel.setFont(titleLabelFont);

		// text
		Label text = new Label(inner, SWT.WRAP);
		fieldLabelFont = ThemeEngine.getInstance()
		.getFont(ThemeFonts.LARGE_BOLD);
		text.setFont(fieldLabelFont);
		// Spanning both grid columns puts the message on its own row under the title, at full
		// width.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		gd.horizontalSpan = 2;
		text.setLayoutData(gd);
		text.setForeground(titleFgColor);
		text.setText(message);

		// create the shell and animate it in
		int minHeight = 100;

		// The width of 600 matches the 600 taken off the monitor's right edge below, so the popup
		// sits flush with that edge.
		warningShell.setSize(600, 100);

		// don't show this while loading the splash screen

		if(Display.getDefault().getActiveShell() == null || Display.getDefault().getActiveShell().getMonitor() == null){
			// The shell is never shown and has no fade timers, so it is disposed here.
			warningShell.dispose();
			return;// don't care we have no shells yet
		}
		Rectangle clientArea = Display.getDefault().getActiveShell().getMonitor().getClientArea();
		// For example, a monitor client area of 0,0,1920,1040 gives a location of (1320, 690).
		// That places the 100-pixel-high popup 250 pixels above the bottom edge.
		int startX = clientArea.x + clientArea.width - 600;
		int startY = clientArea.y + clientArea.height - 350;
		warningShell.setLocation(startX, startY);
		// Starting at alpha 0 hides the shell until the first fade-in tick raises its alpha.
		warningShell.setAlpha(0);
		warningShell.setVisible(true);

		fadeIn(warningShell);

	}
	
	/**
	 * Each tick adds one step and reschedules itself. Once the next value would pass the final
	 * alpha, it clamps to that value and hands over to the display-hold timer.
	 */
	private static void fadeIn(final Shell warningShell){
        // GUI thread work
        Runnable run = new Runnable() {
            public void run() {
            	try{
	                // Stops the chain if the popup was hidden or disposed while it was fading in.
	                if (warningShell == null ||
	                              warningShell.isDisposed()) {return;}
	                int cur = warningShell.getAlpha();
	                cur = cur + FADE_IN_STEP_VALUE;
	                if (cur > FINAL_ALPHA_VALUE) {
	                    warningShell.setAlpha(FINAL_ALPHA_VALUE);
	                    startTimer(warningShell);
	                } else {
	                    warningShell.setAlpha(cur);
	                    Display.getDefault().timerExec(FADE_TIMER_VALUE, this);
	                }
                }catch(Exception err){
                	LOG.info("fadeIn failed", err);
                }
            }
        };
        Display.getDefault().timerExec(FADE_TIMER_VALUE, run);
    }
	
	/**
	 * A single delayed callback holds the popup at full alpha before fading out, unless the popup
	 * has been disposed by then.
	 */
	private static void startTimer(final Shell warningShell){
		// GUI thread work
        Runnable run = new Runnable() {
            public void run() {
            	try{
	                if (warningShell == null ||
	                              warningShell.isDisposed()) {return;}
	                fadeOut(warningShell);
                }catch(Exception err){
                	LOG.info("fadeOut failed", err);
                }
            }
        };
        Display.getDefault().timerExec(DISPLAY_TIME_VALUE, run);
	}
	
	/**
	 * Each tick removes one step. The first time the value would reach zero or go below it, alpha
	 * is set to 0 and the shell is disposed, which ends the chain.
	 */
	private static void fadeOut(final Shell warningShell){
		// GUI thread work
        Runnable run = new Runnable() {
            public void run() {
            	try{
	                if (warningShell == null || warningShell.isDisposed()) {
	                    return;}
	                int cur = warningShell.getAlpha();
	                cur = cur - FADE_OUT_STEP_VALUE;
	                if (cur <= 0) {
	                    warningShell.setAlpha(0);
	                    warningShell.dispose();
	                } else {                    
	                    warningShell.setAlpha(cur);
	                    Display.getDefault().timerExec(FADE_TIMER_VALUE, this);
	                }
                }catch(Exception err){
                	LOG.info("fadeOut failed", err);
                }
            }
        };
        Display.getDefault().timerExec(FADE_TIMER_VALUE, run);
	}
	
}
