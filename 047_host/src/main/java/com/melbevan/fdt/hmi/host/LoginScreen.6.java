package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.WidgetDataHelper;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This class represents a login screen.
 * 
 **/
public class LoginScreen extends Composite implements ThemeEngineListener, LoginUIType, NetworkStatusListener {
    /** The theme engine used for looking up theme-specific colors. */
    private final ThemeEngine themeEngine;

    /** The area used to place the labels and controls. */
    private Composite contentsArea = null;

    /** The instructionsArea to contain the instructions label. */
    private Composite instructionsArea = null;

    /** The buttons area. */
    private Composite buttonsArea = null;

    /** The heading font. */
    private Font headingFont = null;

    /** The field label font. */
    private Font fieldLabelFont;

    /** The labels. */
    private final List<Label> labels = new ArrayList<Label>();

    /** The Web Browser View control. */
    private WebBrowserView infoWebBrowserView;

    /** The service that monitors network status */
    private final NetworkStatusMonitor networkStatusMonitor;

    /**
     * Creates a label using the specified string.
     * 
     * @param label
     *            The text of the label.
     */
    private void addLabel(final String label) {
        // contentsArea and fieldLabelFont must already be set, so call this only after
        // createScreenLayout has run.
        Label fieldLabel = new Label(contentsArea, SWT.NONE);
        fieldLabel.setText(label);
        fieldLabel.setFont(fieldLabelFont);
        fieldLabel.setForeground(themeEngine
                .getColor(ThemeColor.HOST_FOREGROUND));

        GridData labelGridData = new GridData();
        // In the two-column contents grid, each call fills one cell, and END pushes the text
        // against the right edge of that cell.
        labelGridData.horizontalAlignment = GridData.END;
        fieldLabel.setLayoutData(labelGridData);

        labels.add(fieldLabel);
    }

    /**
     * Adds the login instructions label.
     * 
     */
    private void addLoginInstructionsLabel() {
        // instructionsArea is created in createScreenLayout, so this must run after it. WRAP lets
        // the text break across lines within the filled width.
        Label instructionsLabel = new Label(instructionsArea, SWT.WRAP);
        instructionsLabel.setText(Translator.getMessage("login.instructions"));
        instructionsLabel.setFont(fieldLabelFont);
        instructionsLabel.setForeground(themeEngine
                .getColor(ThemeColor.HOST_FOREGROUND));
        GridData labelGridData = new GridData();
        // The instructions area has two columns, so spanning both lets the wrapped text use the
        // whole row instead of a single cell.
        labelGridData.horizontalSpan = 2;
        labelGridData.grabExcessHorizontalSpace = true;
        labelGridData.horizontalAlignment = GridData.FILL;
        instructionsLabel.setLayoutData(labelGridData);
        labels.add(instructionsLabel);
    }

    /**
     * Creates the subpanels of the dialog. The instructionsArea contains the instructions label.
     * The contentsArea contains the labels and controls.
     * 
     */
    private void createScreenLayout() {
        // Create the layout for this panel. Create a single-column
        // layout with no spacing.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        // 12 is the base margin before DPI scaling, so the spacing keeps its physical size on
        // high-DPI displays.
        layout.marginHeight = DisplayScaling.scaleToDpiY(12);
        layout.marginWidth = DisplayScaling.scaleToDpiX(12);
        // With zero spacing the children sit flush, and only the outer margin separates them from
        // the panel edges.
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;

        // Set this panel's layout.
        this.setLayout(layout);

        // Children of this single-column panel stack in the order they are created: heading,
        // instructions, contents, buttons.
        Label fieldLabel = new Label(this, SWT.NONE);
        fieldLabel.setText(Translator.getMessage("login.login"));
        fieldLabel.setFont(headingFont);
        fieldLabel.setForeground(themeEngine
                .getColor(ThemeColor.HOST_FOREGROUND));
        GridData labelGridData = new GridData();
        labelGridData.grabExcessHorizontalSpace = true;
        // The cell grabs the full width, so CENTER places the heading in the middle of the screen.
        labelGridData.horizontalAlignment = SWT.CENTER;
        fieldLabel.setLayoutData(labelGridData);
        labels.add(fieldLabel);

        // Create the instructionsArea and format it so that it can contain the instructions label.
        instructionsArea = new Composite(this, 1073741824);
        GridData instructionsAreaGridData = new GridData();
        instructionsAreaGridData.grabExcessHorizontalSpace = true;
        instructionsAreaGridData.horizontalAlignment = SWT.CENTER;
        instructionsAreaGridData.grabExcessVerticalSpace = false;
        instructionsAreaGridData.verticalAlignment = SWT.FILL;
        instructionsArea.setLayoutData(instructionsAreaGridData);

        // Create the contentsArea and format it so that it can
        // contain the labels and controls.
        contentsArea = new Composite(this, 1073741824);
        GridData shellGridData = new GridData();
        shellGridData.grabExcessHorizontalSpace = true;
        shellGridData.horizontalAlignment = SWT.CENTER;
        shellGridData.grabExcessVerticalSpace = false;
        shellGridData.verticalAlignment = SWT.FILL;
        contentsArea.setLayoutData(shellGridData);

        // Create the buttonsArea and format it.
        buttonsArea = new Composite(this, 1073741824);
        GridData buttonAreaGridData = new GridData();
        buttonAreaGridData.horizontalAlignment = SWT.CENTER;
        buttonsArea.setLayoutData(buttonAreaGridData);

        // Create the layout for the contentsArea and
        // instructionsArea.
        GridLayout dialogLayout = new GridLayout();
        dialogLayout.numColumns = 2;
        dialogLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        dialogLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        dialogLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        dialogLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);

        // Set the layouts of the two composites.
        contentsArea.setLayout(dialogLayout);
        // contentsArea and instructionsArea share this one GridLayout object, so any later change
        // to dialogLayout changes both areas at once.
        instructionsArea.setLayout(dialogLayout);
    }

    /**
     * Adds the InfoWebBrowserView control to this screen and starts listening for network status changes.
     * 
     **/
    private void addInfoWebBrowserView() {
        // The view is created after the three areas, so it sits below the buttons. It is the only
        // child here that grabs extra vertical space, so it takes whatever height is left.
        infoWebBrowserView = new WebBrowserView(this, SWT.NONE);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.FILL;
        infoWebBrowserView.setLayoutData(gridData);
        WidgetDataHelper.setNameData(infoWebBrowserView, "InfoWebBrowserView");
        networkStatusMonitor.addNetworkStatusListener(this);

    }

}
