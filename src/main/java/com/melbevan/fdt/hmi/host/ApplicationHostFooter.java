/*
 * Builds the host window footer: a four-column grid holding a read-only VIN field, a vehicle
 * description field, a centred product version field that takes the spare width, and the host
 * status bar at the right edge. Colours come from the shared theme engine when the footer is built
 * and again on every theme change. The footer registers as a theme listener in the constructor and
 * removes itself when it is disposed. The VIN is drawn in red whenever FdtConfiguration reports
 * that analyze logging is disabled. Vehicle text arrives through updateVehicle, while the version
 * text is set once at construction.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostFooter;
import com.melbevan.fdt.hmi.core.product.VersionInformation;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The HOST footer.
 */
public class ApplicationHostFooter extends Composite implements HmiApplicationHostFooter, ThemeEngineListener {

    private static final transient Logger LOG = LoggerFactory.getLogger(ApplicationHostFooter.class);

    /** The default font height for this footer */
    private static final int FONT_HEIGHT = 10;

    /** The footer font */
    private Font footerFont = null;

    /**
     * The {@link ThemeEngine}
     */
    private ThemeEngine themeEngine = null;

    /** The text field showing the VIN */
    private Text vehicleVinTextField;

    /** The text field showing the Vehicle description */
    private Text vehicleDescriptionTextField;

    /** A composite to split up the footer */
    private Composite spacerComposite = null;

    /** Text field describing the version information */
    private Text versionInfoTextField;

    /** bottom status bar for host */
    private ApplicationHostStatusBar applicationHostStatusBar;

    /**
     * Returns Host statusbar.
     *
     * @return statusbar.
     */
    public ApplicationHostStatusBar getStatusBar() {
        // Returns the status bar created in the constructor. It is the same instance for the whole
        // life of the footer.
        return applicationHostStatusBar;
    }

    /**
     * Creates a new application host footer.
     *
     * @param parent The parent composite.
     */
    public ApplicationHostFooter(final Composite parent) {
        super(parent, SWT.NONE);

        // This registration is undone only by the dispose listener added at the end of the
        // constructor.
        themeEngine = ThemeEngine.getInstance();
        themeEngine.addThemeEngineListener(this);

        setBackground(themeEngine.getColor(ThemeColor.HOST_FOOTER_BACKGROUND));
        setForeground(themeEngine.getColor(ThemeColor.HOST_FOOTER_FOREGROUND));

        // The GridLayout places children in the order they are created: VIN, description, version,
        // then status bar. Four columns keep all of them in one row, and reordering the creation
        // code moves the columns.
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 4;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        // The left margin and the gap between columns are 4 logical pixels passed through
        // DisplayScaling.scaleToDpiX. The other margins are zero, so the fields sit flush with the
        // footer's top and bottom.
        gridLayout.marginLeft = DisplayScaling.scaleToDpiX(4);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);

        setLayout(gridLayout);

        // One bold theme font is shared by all three text fields.
        footerFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

        vehicleVinTextField = new Text(this, SWT.NONE);
        vehicleVinTextField.setEditable(false);
        vehicleVinTextField.setFont(footerFont);

        // The VIN and description cells take only their preferred width, which leaves the spare
        // horizontal space to the version field.
        final GridData vehicleVinTextFieldLayoutData = new GridData();
        vehicleVinTextFieldLayoutData.grabExcessHorizontalSpace = false;
        vehicleVinTextFieldLayoutData.horizontalAlignment = SWT.BEGINNING;
        vehicleVinTextFieldLayoutData.grabExcessVerticalSpace = false;
        vehicleVinTextFieldLayoutData.verticalAlignment = SWT.CENTER;

        vehicleVinTextField.setBackground(themeEngine.getColor(ThemeColor.HOST_FOOTER_BACKGROUND));

        // The VIN turns red when FdtConfiguration.isAnalyzeLogDisabled() is true. themeChanged
        // repeats this test, so both places must change together.
        if (FdtConfiguration.isAnalyzeLogDisabled()) {
            vehicleVinTextField.setForeground(themeEngine.getColor(ThemeColor.RED));
        } else {
            vehicleVinTextField.setForeground(themeEngine.getColor(ThemeColor.HOST_FOOTER_FOREGROUND));
        }

        vehicleVinTextField.setLayoutData(vehicleVinTextFieldLayoutData);

        vehicleDescriptionTextField = new Text(this, SWT.NONE);
        vehicleDescriptionTextField.setEditable(false);
        vehicleDescriptionTextField.setFont(footerFont);

        final GridData vehicleDescriptionTextFieldLayoutData = new GridData();
        vehicleDescriptionTextFieldLayoutData.grabExcessHorizontalSpace = false;
        vehicleDescriptionTextFieldLayoutData.horizontalAlignment = SWT.BEGINNING;
        vehicleDescriptionTextFieldLayoutData.grabExcessVerticalSpace = false;
        vehicleDescriptionTextFieldLayoutData.verticalAlignment = SWT.CENTER;

        vehicleDescriptionTextField.setBackground(themeEngine.getColor(ThemeColor.HOST_FOOTER_BACKGROUND));
        vehicleDescriptionTextField.setForeground(themeEngine.getColor(ThemeColor.HOST_FOOTER_FOREGROUND));
        vehicleDescriptionTextField.setLayoutData(vehicleDescriptionTextFieldLayoutData);

        versionInfoTextField = new Text(this, SWT.NONE);
        versionInfoTextField.setEditable(false);
        versionInfoTextField.setFont(footerFont);

        // This is the only cell that grabs extra horizontal space, so the version text is centred
        // in whatever width the other three columns leave.
        final GridData versionInfoTextFieldLayoutData = new GridData();
        versionInfoTextFieldLayoutData.grabExcessHorizontalSpace = true;
        versionInfoTextFieldLayoutData.horizontalAlignment = SWT.CENTER;
        versionInfoTextFieldLayoutData.grabExcessVerticalSpace = false;
        versionInfoTextFieldLayoutData.verticalAlignment = SWT.CENTER;

        versionInfoTextField.setBackground(themeEngine.getColor(ThemeColor.HOST_FOOTER_BACKGROUND));
        versionInfoTextField.setForeground(themeEngine.getColor(ThemeColor.HOST_FOOTER_FOREGROUND));

        versionInfoTextField.setLayoutData(versionInfoTextFieldLayoutData);

        // Created after the three text fields, so it lands in the fourth column. END horizontal
        // alignment with FILL vertical alignment pins it to the right edge at full row height.
        applicationHostStatusBar = new ApplicationHostStatusBar(this);
        final GridData statusBarPanelLayoutData = new GridData();
        statusBarPanelLayoutData.grabExcessHorizontalSpace = false;
        statusBarPanelLayoutData.horizontalAlignment = SWT.END;
        statusBarPanelLayoutData.grabExcessVerticalSpace = false;
        statusBarPanelLayoutData.verticalAlignment = SWT.FILL;
        applicationHostStatusBar.setLayoutData(statusBarPanelLayoutData);

        // The version text is filled in only here. Theme changes and vehicle updates do not
        // refresh it.
        updateVersionInformation();

        // Stop listening for theme changes once the footer is disposed
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent event) {
                ApplicationHostFooter.this.widgetDisposed(event);
            }
        });
    }

    /**
     * Listener for the disposal of the widget
     *
     * @param event The SWT disposal event.
     */
    private void widgetDisposed(final DisposeEvent event) {
        // The theme engine field was set in the constructor, so it is non-null by the time the
        // dispose listener calls this.
        themeEngine.removeThemeEngineListener(this);
    }

    /**
     * Updates the version information from the HMI core.
     */
    private void updateVersionInformation() {
        // The text is the translated short product name, a space, then the version string. For
        // example, a name "X" and a version "1.2" give "X 1.2".
        final VersionInformation versionInformation = new VersionInformation();
        versionInfoTextField.setText(Translator.getMessage("fdrs.shortproductName") + " "
                + versionInformation.getVersionString());
    }

    /**
     * Updates the vehicle information.
     *
     * @param vin The VIN.
     * @param vehicleDescription The description, if available
     */
    @Override
    public void updateVehicle(final String vin, final String vehicleDescription) {
        // Updates made after disposal are ignored. Both arguments must be non-null, because SWT's
        // Text.setText rejects null.
        if (!isDisposed()) {
            vehicleVinTextField.setText(vin);
            vehicleDescriptionTextField.setText(vehicleDescription);
            // Both fields have this footer as their parent, so the two calls re-lay out the same
            // composite and let the columns resize to the new text widths.
            vehicleVinTextField.getParent().layout();
            vehicleDescriptionTextField.getParent().layout();
        }
    }

    /**
     * Triggered when the application theme changes.
     *
     * @param event An object describing the event data.
     * @see com.melbevan.fdt.hmi.core.theme.ThemeEngineListener#themeChanged(com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent)
     */
    @Override
    public void themeChanged(final ThemeEngineEvent event) {
        // Reads every colour from the engine again instead of caching it, applies the same red-VIN
        // rule as the constructor, then redraws. The font is not applied again here.
        setBackground(themeEngine.getColor(ThemeColor.HOST_FOOTER_BACKGROUND));
        setForeground(themeEngine.getColor(ThemeColor.HOST_FOOTER_FOREGROUND));

        vehicleVinTextField.setBackground(themeEngine.getColor(ThemeColor.HOST_FOOTER_BACKGROUND));
        if (FdtConfiguration.isAnalyzeLogDisabled()) {
            vehicleVinTextField.setForeground(themeEngine.getColor(ThemeColor.RED));
        } else {
            vehicleVinTextField.setForeground(themeEngine.getColor(ThemeColor.HOST_FOOTER_FOREGROUND));
        }

        vehicleDescriptionTextField.setBackground(themeEngine.getColor(ThemeColor.HOST_FOOTER_BACKGROUND));
        vehicleDescriptionTextField.setForeground(themeEngine.getColor(ThemeColor.HOST_FOOTER_FOREGROUND));

        versionInfoTextField.setBackground(themeEngine.getColor(ThemeColor.HOST_FOOTER_BACKGROUND));
        versionInfoTextField.setForeground(themeEngine.getColor(ThemeColor.HOST_FOOTER_FOREGROUND));
        redraw();
    }

}
