package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.images.ImageResource;
import com.melbevan.fdt.hmi.core.product.VersionInformation;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.busyspinner.BusySpinnerWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Startup splash composite showing a logo, the product name and version, a rule, and a loading
 * label with a spinner. It stays hidden until start() runs its worker thread, which shows it and
 * runs the listeners' work. The same thread then disposes it.
 */
public class SplashScreen extends Composite implements ThemeEngineListener
{
	/**
	 * Listeners should be registered before start(). Changing this list while a notify loop
	 * iterates it makes the Vector's fail-fast iterator throw ConcurrentModificationException.
	 */
	private List<SplashScreenListener> listeners = new Vector<>();

	private ThemeEngine themeEngine = null;
	private Label versionlabel;
	private Label statuslabel;
	private Composite horizRuleComposite;
	private BusySpinnerWidget busySpinnerWidget;
	private Image logoImage;
	private Font versionFont = null;
	private Font statusFont = null;

	public SplashScreen(Composite parent, HmiApplicationManager hmiApplicationManager)
	{
		super(parent, SWT.TRANSPARENT);

		// The worker thread started by start() makes the screen visible, so building it and
		// showing it are separate steps.
		setVisible(false);

		themeEngine = ThemeEngine.getInstance();
		// This registration is undone in widgetDisposed(). Otherwise the engine would keep calling
		// themeChanged(), which sets colours on disposed widgets and makes SWT throw.
		themeEngine.addThemeEngineListener(this);

		// Definition of parameters
		GridLayout fillLayout = new GridLayout();
		fillLayout.numColumns = 1;
		fillLayout.marginHeight = DisplayScaling.scaleToDpiY(16);
		fillLayout.marginWidth = DisplayScaling.scaleToDpiX(16);
		setLayout(fillLayout);

		setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));

		// These fonts come from the theme engine and are never disposed by this class.
		versionFont = ThemeEngine.getInstance().getFont(ThemeFonts.XXLARGE_HEADER_BOLD);
		statusFont = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_HEADER_BOLD);

		// Shim to allow the centre composite to be centred on the vertical axis
		Composite shim1Composite = new Composite(this, SWT.TRANSPARENT);
		// A one-column GridLayout stacks children in creation order. This shim must be created
		// before createSplashCentre() so it sits above the content.
		GridData shim1GridData = new GridData();
		shim1GridData.grabExcessHorizontalSpace = true;
		shim1GridData.horizontalAlignment = SWT.FILL;
		shim1GridData.grabExcessVerticalSpace = true;
		shim1GridData.verticalAlignment = SWT.FILL;
		shim1Composite.setLayoutData(shim1GridData);

		// Content composite containing the label items
		createSplashCentre();

		// Shim to allow the centre composite to be centred on the vertical axis
		Composite shim2Composite = new Composite(this, SWT.TRANSPARENT);
		// Created after createSplashCentre() so it sits below the content. Both shims grab spare
		// height, so the content stays vertically centred.
		GridData shim2GridData = new GridData();
		shim2GridData.grabExcessHorizontalSpace = true;
		shim2GridData.horizontalAlignment = SWT.FILL;
		shim2GridData.grabExcessVerticalSpace = true;
		shim2GridData.verticalAlignment = SWT.FILL;
		shim2Composite.setLayoutData(shim2GridData);

		// Disposing the screen releases the logo image and the theme-listener registration.
		addDisposeListener(new DisposeListener()
		{
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				SplashScreen.this.widgetDisposed();
			}
		});
	}

	/**
	 * Method to create the splash screen centre items
	 */
	private void createSplashCentre()
	{
		// Composite containing the image and label items. The entire composite is centred on the vertical axis
		Composite centreComposite = new Composite(this, SWT.TRANSPARENT);
		// The centre column is horizontally centred and fills its row vertically.
		GridData centreCompositeGridData = new GridData();
		centreCompositeGridData.grabExcessHorizontalSpace = true;
		centreCompositeGridData.horizontalAlignment = SWT.CENTER;
		centreCompositeGridData.grabExcessVerticalSpace = true;
		centreCompositeGridData.verticalAlignment = SWT.FILL;
		centreComposite.setLayoutData(centreCompositeGridData);

		GridLayout compGridLayout = new GridLayout();
		compGridLayout.numColumns = 1;
		compGridLayout.marginHeight = DisplayScaling.scaleToDpiY(64);
		compGridLayout.marginWidth = DisplayScaling.scaleToDpiX(64);
		compGridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(64);
		centreComposite.setLayout(compGridLayout);

		// Creates the label to display the company logo
		Label logoImageLabel = new Label(centreComposite, SWT.NONE);
		// This class creates the image, so it must dispose it; a Label never disposes the image it
		// shows. widgetDisposed() does that.
		try (InputStream logoStream = ImageResource.getResourceAsStream("ford-oval-large.png"))
		{
			logoImage = new Image(getDisplay(), logoStream);
		}
		catch (IOException e)
		{
			// The image is already loaded; a failure to close the stream does not affect it.
		}
		logoImageLabel.setImage(logoImage);
		GridData logoImageLabelGridData = new GridData();
		logoImageLabelGridData.grabExcessHorizontalSpace = false;
		logoImageLabelGridData.horizontalAlignment = SWT.LEFT;
		logoImageLabel.setLayoutData(logoImageLabelGridData);

		// Composite containing the version and horizontal rule labels/items
		Composite versionComposite = new Composite(centreComposite, SWT.TRANSPARENT);
		GridData versionCompositeGridData = new GridData();
		versionCompositeGridData.grabExcessHorizontalSpace = true;
		versionCompositeGridData.horizontalAlignment = SWT.CENTER;
		versionComposite.setLayoutData(versionCompositeGridData);

		GridLayout versionCompGridLayout = new GridLayout();
		versionCompGridLayout.numColumns = 1;
		versionCompGridLayout.marginHeight = DisplayScaling.scaleToDpiY(0);
		versionCompGridLayout.marginWidth = DisplayScaling.scaleToDpiX(0);
		versionComposite.setLayout(versionCompGridLayout);

		// Creates the label to display the product name and version details
		versionlabel = new Label(versionComposite, SWT.NONE);
		VersionInformation versionInformation = new VersionInformation();
		// Two lines of text: the translated long product name, then the version string. %n inserts
		// the platform line separator.
		String message = String.format("%s%n%s", Translator.getMessage("fdrs.longProductName"), versionInformation.getVersionString());
		versionlabel.setText(message);
		versionlabel.setFont(versionFont);
		versionlabel.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
		GridData versionlabelGridData = new GridData();
		versionlabelGridData.grabExcessHorizontalSpace = true;
		versionlabelGridData.horizontalAlignment = SWT.LEFT;
		versionlabel.setLayoutData(versionlabelGridData);

		// Horizontal rule beneath version display
		horizRuleComposite = new Composite(versionComposite, SWT.NONE);
		// The line is drawn by this composite's background colour. heightHint sets its thickness
		// and FILL stretches it to the width of the version label.
		horizRuleComposite.setBackground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
		GridData horizRuleCompositeGridData = new GridData();
		horizRuleCompositeGridData.grabExcessHorizontalSpace = true;
		horizRuleCompositeGridData.horizontalAlignment = SWT.FILL;
		horizRuleCompositeGridData.heightHint = DisplayScaling.scaleToDpiY(4);
		horizRuleComposite.setLayoutData(horizRuleCompositeGridData);

		// Composite containing the load progress label and animated spinner
		Composite statusComposite = new Composite(centreComposite, SWT.TRANSPARENT);
		GridData statusCompositeGridData = new GridData();
		statusCompositeGridData.grabExcessHorizontalSpace = true;
		statusCompositeGridData.horizontalAlignment = SWT.LEFT;
		statusComposite.setLayoutData(statusCompositeGridData);

		GridLayout statusGridLayout = new GridLayout();
		// Two columns, filled in creation order: the status label, then the spinner.
		statusGridLayout.numColumns = 2;
		statusGridLayout.marginHeight = DisplayScaling.scaleToDpiY(0);
		statusGridLayout.marginWidth = DisplayScaling.scaleToDpiX(0);
		statusComposite.setLayout(statusGridLayout);

		// The status label (next to the busy spinner)
		statuslabel = new Label(statusComposite, SWT.NONE);
		statuslabel.setText(Translator.getMessage("application.status.loading"));
		statuslabel.setFont(statusFont);
		statuslabel.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
		GridData statuslabelGridData = new GridData();
		statuslabelGridData.grabExcessHorizontalSpace = true;
		statuslabelGridData.horizontalAlignment = SWT.LEFT;
		statuslabel.setLayoutData(statuslabelGridData);

		// The busy spinner
		busySpinnerWidget = new BusySpinnerWidget(statusComposite, SWT.NONE);
		busySpinnerWidget.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));

		GridData busySpinnerWidgetGridData = new GridData();
		busySpinnerWidgetGridData.grabExcessHorizontalSpace = true;
		busySpinnerWidgetGridData.horizontalAlignment = SWT.LEFT;
		busySpinnerWidgetGridData.grabExcessVerticalSpace = false;
		busySpinnerWidgetGridData.verticalAlignment = SWT.CENTER;
		busySpinnerWidgetGridData.heightHint = DisplayScaling.scaleToDpiY(64);
		busySpinnerWidgetGridData.widthHint = DisplayScaling.scaleToDpiX(64);
		busySpinnerWidget.setLayoutData(busySpinnerWidgetGridData);

		// Allows updating of busy status widget, showing motion in splash screen
		busySpinnerWidget.start();
	}

	/**
	 * Called upon disposal of this GUI component
	 */
	private void widgetDisposed()
	{
		// Only the logo image was created here; fonts and colours belong to the theme engine.
		themeEngine.removeThemeEngineListener(this);
		logoImage.dispose();
	}

	/**
	 * Kicks off the thread that manages opening and closing the splashscreen.
	 * This method starts the newly defined thread.
	 */
	public void start()
	{
		// Runs the show, work and close sequence off the UI thread, so blocking work in listeners
		// doesn't freeze the event loop.
		Thread thread = new HmiThread(new Runnable()
		{
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void run()
			{
				threadFunction();
			}
		}, "SPLASH_SCREEN");

		thread.start();
	}

	/**
	 * This method performs the work needed to display the splashscreen: it shows the splash screen, notifies the
	 * listeners, disposes the splash screen and notifies the listeners that it has closed.
	 */
	private void threadFunction()
	{
		// Show the splash screen
		DisplayUtils.syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// Widgets may only be touched on the UI thread, hence syncExec from the worker
				// thread.
				setVisible(true);
			}
		});

		// Notify the listeners that the splash screen is visible
		SplashScreenEvent splashScreenShownEvent = new SplashScreenEvent(this);
		SplashScreenEvent.notifySplashScreenShown(listeners, splashScreenShownEvent);

		SplashScreenEvent splashScreenDoWorkEvent = new SplashScreenEvent(this);
		// The splash stays up until every listener's do-work call has returned. If any listener
		// throws, the screen is still disposed and the closed notification still goes out.
		try
		{
			SplashScreenEvent.notifySplashScreenDoWork(listeners, splashScreenDoWorkEvent);
		}
		finally
		{
			// Hide the splash screen
			DisplayUtils.syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					// dispose() fires the dispose listener, which frees the logo and unregisters from
					// the theme engine.
					dispose();
				}
			});

			// Notify the listeners that the splash screen has been closed.
			SplashScreenEvent splashScreenClosedEvent = new SplashScreenEvent(this);
			// The source of this event is the now disposed composite, so listeners must not touch its
			// widgets.
			SplashScreenEvent.notifySplashScreenClosed(listeners, splashScreenClosedEvent);
		}
	}

	/**
	 * Registers a new listener object which is notified whenever the status of the {@code SplashScreen} changes.
	 * 
	 * @param listener the listener which will be notified (must not be {@code null})
	 */
	public void addSplashScreenListener(SplashScreenListener listener)
	{
		// Duplicates are not checked; a listener added twice is notified twice.
		listeners.add(listener);
	}

	/**
	 * Removes a listener from this object: the listener will no longer be notified when the state of this
	 * {@code SplashScreen} changes.
	 * 
	 * @param listener the listener which is no longer to be notified (must not be {@code null})
	 */
	public void removeSplashScreenListener(SplashScreenListener listener)
	{
		// Vector.remove(Object) removes only the first occurrence.
		listeners.remove(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void themeChanged(ThemeEngineEvent themeEngineEvent)
	{
		// Re-applies the host foreground to the widgets coloured from the theme at construction. A
		// widget added with a theme colour must also be updated here.
		setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
		versionlabel.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
		horizRuleComposite.setBackground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
		statuslabel.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
		busySpinnerWidget.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
	}

}
