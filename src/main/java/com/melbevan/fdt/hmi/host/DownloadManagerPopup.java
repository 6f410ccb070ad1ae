/*
 * Builds a modal settings popup where the user chooses when downloads run and whether the download
 * manager is on. The constructor loads user preferences through the command invoker and takes
 * their download-manager part. It then builds a strategy combo, an on/off combo and two hour
 * spinners from those preferences, adds the OK and Cancel buttons, and preselects the stored
 * strategy. Changing the on/off combo sends its command at once. The strategy and hours are only
 * written to the shared preferences object and sent when OK is pressed. The font and colour
 * created here are released when the popup is disposed.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.popups.ErrorPopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.resource.command.EnableDownloadManager;
import com.melbevan.otx.resource.command.SetDownloadManagerStrategy;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.config.DownloadManagerPreferences;
import com.melbevan.otx.services.user.config.DownloadStrategy;
import com.melbevan.otx.services.user.config.UserPreferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadManagerPopup extends ErrorPopup {
    private static final Logger LOG = LoggerFactory.getLogger(DownloadManagerPopup.class);

    /**
     * Codes passed to setUserSelection: the OK button records BUTTON_OK and the Cancel button
     * records BUTTON_OK_CLOSE.
     */
    public static final int BUTTON_OK = 0;
    public static final int BUTTON_OK_CLOSE = 1;

    private ButtonWidget okBtn;

    private static final int INPUT_FIELD_WIDTH = 240;
    private static final int FIELD_LABEL_WIDTH = 150;
    private final Font inputFieldLabelFont;
    private Color okButtonColor  ;

    private Combo downloadStrategyCombo;
    private Combo enableDisableDownloadCombo;
    private Composite timeSlotComposite;
    private Spinner startHourSpinner;
    private Spinner endHourSpinner;
    private static final int MAX_HOUR = 23;
    private static final int MIN_HOUR = 0;
    /**
     * Re-entry guard shared by both spinners' modify listeners. Calling setSelection inside a
     * listener fires another modify event, and this flag makes that nested event return at once.
     */
    private boolean isUpdating = false;
    /**
     * Stays null when there is no invoker or GetUserPreferences throws.
     */
    private UserPreferences userPrefs = null;
    /**
     * The object the widgets read their initial values from and the OK handler writes into. When
     * preferences loaded, it is the same instance held by userPrefs.
     */
    private DownloadManagerPreferences downloadManagerPreferences = null;

    // Download strategy options
    private static final DownloadStrategy[] STRATEGIES = {DownloadStrategy.ON_FDRS_CLOSED, DownloadStrategy.ON_FDRS_IDLE,
            DownloadStrategy.ON_TIME_SLOT};


    public DownloadManagerPopup() {
        super("settings.download.manager", getPopupManager().getRootComposite(), false);

        // Preferences must be loaded before any widget is built, because the combos and spinners
        // read their initial values from downloadManagerPreferences.
        getPreferences();
        downloadManagerPreferences = getDownloadManagerPreferences();

        // Created before the widgets that use the font. Both resources are released by
        // widgetDisposed.
        okButtonColor = new Color(getDisplay(), 48, 141, 67);
        inputFieldLabelFont = new Font(getDisplay(), "Arial", 10, SWT.NORMAL);

        // Buttons are created after the fields but before selectCurrentStrategy, because that
        // method enables okBtn. With no stored strategy, OK stays disabled until the user picks
        // one.
        createDownloadStrategyDetails();
        createButtonArea();

        DownloadStrategy downloadStrategy = downloadManagerPreferences.getDownloadStrategy();
        if(downloadStrategy != null) {
            selectCurrentStrategy(downloadStrategy);
        }

        finalisePopup(getPopupManager().getRootComposite());
        // SWT colours and fonts are not released with their widgets, so disposal of the popup has
        // to free the ones built here.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                DownloadManagerPopup.this.widgetDisposed();
            }
        });
    }

    private void createDownloadStrategyDetails() {
        Composite contentsArea = getDialogClientArea().getContentsArea();

        // With no contents area nothing is built, and the combo, spinner and time-slot fields stay
        // null.
        if (contentsArea != null) {

            contentsArea.setLayout(new GridLayout(1, false));

            Composite composite = new Composite(contentsArea, SWT.NONE);
            composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
            // Two columns: a fixed-width label on the left and its input on the right, with
            // margins and spacing scaled to the display DPI.
            GridLayout layout = new GridLayout(2, false);
            layout.marginHeight = DisplayScaling.scaleToDpiY(12);
            layout.marginWidth = DisplayScaling.scaleToDpiX(17);
            layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            layout.makeColumnsEqualWidth = false;
            composite.setLayout(layout);

            addDownloadStrategyListCombo(composite);
            createTimeSlotFields(composite);

        }
    }

    private void addDownloadStrategyListCombo(Composite parent) {
        // Download Strategy
        Label downloadStrategyLabel = new Label(parent, SWT.WRAP);
        downloadStrategyLabel.setText(Translator.getMessage("fdt.download.strategy"));
        downloadStrategyLabel.setFont(fieldLabelFont);
        downloadStrategyLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData labelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        labelData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        downloadStrategyLabel.setLayoutData(labelData);

        // Read-only, so only the listed entries can be chosen and the selection index always maps
        // to a known position.
        downloadStrategyCombo = new Combo(parent, SWT.READ_ONLY);
        downloadStrategyCombo.setFont(inputFieldLabelFont);
        GridData comboData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        comboData.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
        downloadStrategyCombo.setLayoutData(comboData);

        // Labels must stay in the same order as STRATEGIES, because the selection listener and OK
        // handler turn the combo index straight into STRATEGIES[index]. For example, index 2 is
        // the time-slot label and maps to ON_TIME_SLOT.
        String[] strategyItems = {
                Translator.getMessage("fdt.on.fdrs.closed"),
                Translator.getMessage("fdt.on.fdrs.idle"),
                Translator.getMessage("fdt.on.time.slot")
        };

        setupComboSelection(downloadStrategyCombo, strategyItems);

        downloadStrategyCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int selectedIndex = downloadStrategyCombo.getSelectionIndex();

                // An index of -1 means nothing is selected, so the hour fields are hidden and OK
                // is disabled.
                if (selectedIndex == -1) {
                    timeSlotComposite.setVisible(false);
                    okBtn.setEnabled(false);
                    // Recursive relayout so the parent reflows after the time-slot rows change
                    // visibility.
                    timeSlotComposite.getParent().layout(true, true);
                } else {
                    okBtn.setEnabled(true);
                    DownloadStrategy selected = STRATEGIES[selectedIndex];

                    // Only the time-slot strategy shows the start and end hour spinners.
                    if (selected == DownloadStrategy.ON_TIME_SLOT) {
                        timeSlotComposite.setVisible(true);
                    } else {
                        timeSlotComposite.setVisible(false);
                    }
                    timeSlotComposite.getParent().layout(true, true);
                }
            }
        });

        Label enableDisableDownloadLabel = new Label(parent, SWT.WRAP);
        enableDisableDownloadLabel.setText(Translator.getMessage("enable.or.disable.download.label"));
        enableDisableDownloadLabel.setFont(fieldLabelFont);
        enableDisableDownloadLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData labelDataField = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        labelDataField.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        enableDisableDownloadLabel.setLayoutData(labelDataField);

        enableDisableDownloadCombo = new Combo(parent, SWT.READ_ONLY);
        enableDisableDownloadCombo.setFont(inputFieldLabelFont);
        GridData enableComboData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        enableComboData.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
        enableDisableDownloadCombo.setLayoutData(enableComboData);

        String[] enableDisableItems = {
                Translator.getMessage("dealer.server.on"),
                Translator.getMessage("dealer.server.off")
        };

        setupComboSelection(enableDisableDownloadCombo, enableDisableItems);

        boolean isEnable = downloadManagerPreferences.isEnabled();
        // Index 0 is the on entry and index 1 the off entry, matching the order of
        // enableDisableItems.
        enableDisableDownloadCombo.select(isEnable ? 0 : 1);

        // Takes effect immediately through EnableDownloadManager. Neither OK nor Cancel affects
        // it, so cancelling does not undo a change made here.
        enableDisableDownloadCombo.addListener(SWT.Selection, event -> {
            boolean enableDownload = enableDisableDownloadCombo.getSelectionIndex() == 0;
            CommandHelper.getCommandInvoker().invoke(new EnableDownloadManager(enableDownload));
        });

    }

    private void createTimeSlotFields(Composite parent) {
        // Spans both columns of the parent grid and holds its own label/spinner grid. It is hidden
        // until ON_TIME_SLOT is selected.
        timeSlotComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(0);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        gridLayout.makeColumnsEqualWidth = false;
        timeSlotComposite.setLayout(gridLayout);

        GridData compositeData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        compositeData.horizontalSpan = 2;
        timeSlotComposite.setLayoutData(compositeData);

        // Start Hour
        Label startHourLabel = new Label(timeSlotComposite, SWT.WRAP);
        startHourLabel.setText(Translator.getMessage("fdt.start.hour"));
        startHourLabel.setFont(fieldLabelFont);
        startHourLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData startLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        startLabelData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        startHourLabel.setLayoutData(startLabelData);

        startHourSpinner = new Spinner(timeSlotComposite, SWT.NONE);
        configureSpinner(startHourSpinner);
        // Initial hours come from the stored preferences. configureSpinner has already set the 0
        // to 23 range, and SWT clamps the selection into that range.
        startHourSpinner.setSelection(downloadManagerPreferences.getStartHour());

        // End Hour
        Label endHourLabel = new Label(timeSlotComposite, SWT.WRAP);
        endHourLabel.setText(Translator.getMessage("fdt.end.hour"));
        endHourLabel.setFont(fieldLabelFont);
        endHourLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData endLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        endLabelData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        endHourLabel.setLayoutData(endLabelData);

        endHourSpinner = new Spinner(timeSlotComposite, SWT.NONE);
        configureSpinner(endHourSpinner);
        endHourSpinner.setSelection(downloadManagerPreferences.getEndHour());

        timeSlotComposite.setVisible(false);
    }

    /**
     * Replaces the combo's items and applies the theme's foreground and field background colours.
     */
    private void setupComboSelection(Combo comboField, String[] downloadStrategies) {
        comboField.setItems(downloadStrategies);
        comboField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        comboField.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
    }

    /**
     * Selects the entry whose STRATEGIES element equals the stored strategy, enables OK, and shows
     * the hour fields for ON_TIME_SLOT. A strategy not in STRATEGIES leaves the combo empty and OK
     * disabled.
     */
    private void selectCurrentStrategy(DownloadStrategy currentStrategy) {
        for (int i = 0; i < STRATEGIES.length; i++) {
            if (STRATEGIES[i] == currentStrategy) {
                downloadStrategyCombo.select(i);
                okBtn.setEnabled(true);

                if (currentStrategy == DownloadStrategy.ON_TIME_SLOT) {
                    timeSlotComposite.setVisible(true);
                }
                break;
            }
        }
    }

    private void createButtonArea() {
        // Ok/Cancel buttons
        createButtonAreaWithSetMarginWidth(2, 0);

        // Ok button
        okBtn = createButton(SWT.RIGHT, "fdt.ok");
        // Disabled until a strategy is selected, either by selectCurrentStrategy or by the combo
        // listener.
        okBtn.setEnabled(false);
        okBtn.setDefaultStrategy(new DefaultStrategy() {
            @Override
            public void doDefaultStrategy() {
                int selectedIndex = downloadStrategyCombo.getSelectionIndex();

                boolean shouldSaveTimeSlot = false;

                if (selectedIndex == -1) {
                    LOG.warn("No strategy selected");
                    return;
                }

                DownloadStrategy selectedStrategy = STRATEGIES[selectedIndex];
                // Writes into the shared preferences object before saving. For strategies other
                // than ON_TIME_SLOT, the hours already held in that object are left unchanged and
                // are not sent.
                downloadManagerPreferences.setDownloadStrategy(selectedStrategy);

                if (selectedStrategy == DownloadStrategy.ON_TIME_SLOT) {
                    int startHour = startHourSpinner.getSelection();
                    int endHour = endHourSpinner.getSelection();

                    shouldSaveTimeSlot = true;

                    downloadManagerPreferences.setStartHour(startHour);
                    downloadManagerPreferences.setEndHour(endHour);
                }

                // Save failures are only logged inside saveDownloadPreferences, so the popup still
                // records BUTTON_OK and closes.
                saveDownloadPreferences(shouldSaveTimeSlot);
                setUserSelection(BUTTON_OK);
                dispose();
            }
        });

        // Cancel button
        ButtonWidget cancelBtn = createButton(SWT.RIGHT, "fdt.cancel");
        cancelBtn.setDefaultStrategy(new DefaultStrategy() {
            @Override
            public void doDefaultStrategy() {
                // Closes without sending the strategy or the hours.
                setUserSelection(BUTTON_OK_CLOSE);
                dispose();
            }
        });
    }

    /**
     * Sends SetDownloadManagerStrategy with the strategy alone, or with the strategy plus start
     * and end hour when saveWithTimeSlot is true. With no invoker nothing is sent, and any
     * exception from the command is logged and swallowed.
     */
    public void saveDownloadPreferences(boolean saveWithTimeSlot) {
        CommandInvoker invoker = CommandHelper.getCommandInvoker();

        if (invoker != null) {
            try {
                if(!saveWithTimeSlot) {
                    invoker.invoke(new SetDownloadManagerStrategy(downloadManagerPreferences.getDownloadStrategy()));
                } else {
                    invoker.invoke(new SetDownloadManagerStrategy(downloadManagerPreferences.getDownloadStrategy(),
                            downloadManagerPreferences.getStartHour(), downloadManagerPreferences.getEndHour()));
                }
            } catch (Exception eX) {
                LOG.error("Failed to set DownloadManagerStrategy", eX);
            }
        }
    }

    /**
     * Limits the spinner to hours 0 to 23 and at most two typed characters, gives it the same
     * width hint as the combos, and attaches the range check.
     */
    private void configureSpinner(Spinner spinner) {
        spinner.setMinimum(MIN_HOUR);
        spinner.setMaximum(MAX_HOUR);
        spinner.setTextLimit(2);

        GridData spinnerData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        spinnerData.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
        spinner.setLayoutData(spinnerData);

        spinner.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        spinner.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        spinner.setFont(inputFieldLabelFont);

        validateSpinnerInput(spinner);
    }

    /**
     * Clamps typed text back into 0 to 23: for example, "99" becomes 23 and non-numeric text
     * becomes 0. Empty text is left as it is, and the finally block still clears the guard on that
     * early return.
     */
    private void validateSpinnerInput(Spinner spinner) {
        spinner.addModifyListener(e -> {
            if (isUpdating) return;

            try {
                isUpdating = true;
                String text = spinner.getText();

                if (text == null || (text.isEmpty())) return;
                int value = Integer.parseInt(text);
                if (value > MAX_HOUR) {
                    spinner.setSelection(MAX_HOUR);
                } else if (value < MIN_HOUR) {
                    spinner.setSelection(MIN_HOUR);
                }

            } catch (Exception ex) {
                spinner.setSelection(MIN_HOUR);
            } finally {
                isUpdating = false;
            }
        });
    }

    /**
     * Lazily attaches a default DownloadManagerPreferences to userPrefs, so both refer to the same
     * object that is later saved. Without userPrefs, a detached default is returned.
     */
    protected DownloadManagerPreferences getDownloadManagerPreferences() {
        if (userPrefs == null) {
            return new DownloadManagerPreferences();
        }
        if (userPrefs.getDownloadManagerPreferences() == null) {
            userPrefs.setDownloadManagerPreferences(new DownloadManagerPreferences());
        }
        return userPrefs.getDownloadManagerPreferences();
    }

    /**
     * Fills userPrefs through GetUserPreferences. A failure is only logged, so the popup then
     * works on a default DownloadManagerPreferences that is not attached to anything.
     */
    private void getPreferences() {
        CommandInvoker invoker = CommandHelper.getCommandInvoker();

        if (invoker != null) {
            try {
                userPrefs = invoker.invoke(new GetUserPreferences());
            } catch (Exception eX) {
                LOG.error("GetUserPreferences failed", eX);
            }
        }
    }

    /**
     * Releases the colour and font created in the constructor, skipping any that are already
     * disposed.
     */
    private void widgetDisposed() {
        if (this.okButtonColor != null && !this.okButtonColor.isDisposed()) {
            this.okButtonColor.dispose();
        }

        if (this.inputFieldLabelFont != null && !this.inputFieldLabelFont.isDisposed()) {
            this.inputFieldLabelFont.dispose();
        }
    }
}
