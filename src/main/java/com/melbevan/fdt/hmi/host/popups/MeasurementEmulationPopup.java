/*
 * Lets the user pick which installed measurement device to use and stores the choice in the user
 * preferences. The constructor first loads the preferences and the installed devices, then builds
 * one radio button per device, preselecting the stored one, then adds OK and Cancel. OK writes the
 * selected device id back only when the user clicked a device that differs from the preselected
 * one. Cancel and a failed load leave the preferences untouched.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.etis.runtime.measurement.api.device.MeasurementDevice;
import com.melbevan.etis.runtime.measurement.management.MeasurementManagementException;
import com.melbevan.etis.runtime.measurement.management.command.GetInstalledMeasurementDevices;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.command.SaveUserPreferences;
import com.melbevan.otx.services.user.config.UserPreferences;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeasurementEmulationPopup extends DialogPopup {
    private static final Logger LOG = LoggerFactory.getLogger(MeasurementEmulationPopup.class);

    /**
     * Set in the constructor before populateView, which applies it to each radio button.
     */
    private Font inputFieldLabelFont;

    /**
     * On lookup failure it becomes an empty collection, so populateView creates no buttons instead
     * of iterating a missing value.
     */
    private Collection<MeasurementDevice> devices;
    /**
     * Only set by a radio click. A preselected button does not set it, so pressing OK without
     * clicking saves nothing.
     */
    private MeasurementDevice selectedDevice;
    /**
     * Device that matched the stored preference when the view was built. saveUserPreferences
     * compares against it to skip rewriting an unchanged choice.
     */
    private MeasurementDevice lastSelectedDevice;
    /**
     * Null when loading failed; then no button is preselected and nothing is saved.
     */
    private UserPreferences userPreferences;

    public MeasurementEmulationPopup() {
        super(new MeasurementEmulationPopupOptions());
        // Both lookups must finish before populateView, which iterates devices and compares them
        // with userPreferences.
        retrieveUserPreferences();
        retrieveInstalledDevices();
        inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        populateView();
        addButtons();
        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    private void populateView() {
        Composite contentsArea = getDialogClientArea().getContentsArea();
        if (contentsArea != null) {
            // Set the layout for the contents area
            GridLayout contentLayout = new GridLayout();
            contentLayout.numColumns = 1;
            contentLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            contentLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            contentLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            contentLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            contentsArea.setLayout(contentLayout);

            // Radio buttons sharing a parent are mutually exclusive in SWT, so at most one device
            // appears selected.
            for (MeasurementDevice device : devices) {
                Button radioButton = new Button(contentsArea, SWT.RADIO);
                radioButton.setFont(inputFieldLabelFont);
                radioButton.setText(device.getName());
                radioButton.addSelectionListener(new SelectionListener() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // The enhanced-for variable is effectively final, so each listener keeps
                        // its own device.
                        deviceSelected(device);
                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent e) {
                    }
                });
                // Preselection only updates the display and lastSelectedDevice; it does not call
                // deviceSelected.
                if (userPreferences != null && userPreferences.getMeasurementDeviceId().equals(device.getId())) {
                    lastSelectedDevice = device;
                    radioButton.setSelection(true);
                }
            }
        }
    }

    private void addButtons() {
        createButtonArea(2);
        // Add the button(s) on the button area
        createButton(SWT.NONE, "fdt.ok").addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                LOG.info("User clicked OK button.");
                // Saving happens before dispose so the user's click is recorded before the popup
                // closes.
                saveUserPreferences();
                dispose();
            }
        });
        createButton(SWT.NONE, "fdt.cancel").addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                LOG.info("User clicked cancel button.");
                dispose();
            }
        });
    }

    private void retrieveUserPreferences() {
        try {
            userPreferences = CommandHelper.getCommandInvoker().invoke(new GetUserPreferences());
        } catch (UserServiceException e) {
            LOG.error("There was a problem with user preferences.", e);
        }
    }

    private void saveUserPreferences() {
        // Example: the stored device A is preselected. If the user clicks B, the ids differ and B
        // is saved. If the user clicks A, the ids match and the save is skipped. With no click,
        // selectedDevice is null and the save is skipped.
        if (userPreferences != null && selectedDevice != null
                && (lastSelectedDevice == null || !selectedDevice.getId().equals(lastSelectedDevice.getId()))) {
            try {
                userPreferences.setMeasurementDevice(selectedDevice.getId());
                CommandHelper.getCommandInvoker().invoke(new SaveUserPreferences(userPreferences));
            } catch (CommandInvokerException | UserServiceException e) {
                LOG.error("There was a problem with user preferences.", e);
            }
        }
    }

    private void retrieveInstalledDevices() {
        try {
            devices = CommandHelper.getCommandInvoker().invoke(new GetInstalledMeasurementDevices());
        } catch (MeasurementManagementException e) {
            LOG.error("Could not get installed measurement devices.", e);
            // The values of an empty map give a typed, empty Collection<MeasurementDevice> that
            // matches the field.
            devices = Collections.<Object, MeasurementDevice>emptyMap().values();
        }
    }

    private void deviceSelected(MeasurementDevice selectedDevice) {
        // The parameter shadows the field, so this is needed to assign the field.
        this.selectedDevice = selectedDevice;
    }

    /**
     * Supplies the popup title and makes the header visible.
     */
    private static class MeasurementEmulationPopupOptions extends DialogPopupOptions {

        MeasurementEmulationPopupOptions() {
            this.setTitle(Translator.getMessage("settings.measurement.emulaiton.title"));
            this.setHeaderVisible(true);
        }
    }
}
