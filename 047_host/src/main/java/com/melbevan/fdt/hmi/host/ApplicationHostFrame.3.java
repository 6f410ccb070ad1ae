package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.commands.ScreenOperation;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.fdt.hmi.host.popups.SelectVciFloatingPopup;
import com.melbevan.otx.services.user.config.UnitTypesSettings;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationHostFrame implements ScreenOperation, ThemeEngineListener, SplashScreenListener,
        HmiApplicationManagerListener, LoginScreenListener {

    private final static Logger LOG = LoggerFactory.getLogger(ApplicationHostFrame.class);

    private Shell appFrameShell;
    private TrayItem trayItem;

    /**
     * Builds the tray menu with Exit and Open. A double click on the tray item runs the same steps
     * as Open instead of showing the menu.
     */
    private void createRightClickMenusInTrayItem() {

        Menu rightClickMenu = new Menu(appFrameShell, SWT.POP_UP);

        MenuItem menuItemExit = new MenuItem(rightClickMenu, SWT.PUSH);
        menuItemExit.setText(Translator.getMessage("fdt.exit"));
        menuItemExit.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                rightClickMenu.setVisible(false);
                ApplicationHostFrame.this.close();
            }
        });

        MenuItem menuItemOpen = new MenuItem(rightClickMenu, SWT.PUSH);
        menuItemOpen.setText(Translator.getMessage("fdt.open"));
        menuItemOpen.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                ApplicationHostFrame.access$200(ApplicationHostFrame.this).setMinimized(false);
                ApplicationHostFrame.access$200(ApplicationHostFrame.this).open();
            }
        });

        trayItem.addSelectionListener(new SelectionListener() {
            // Shared by the click handler and its timer task. "DOUBLE_CLICKED" lasts only until
            // that task runs.
            private String flag = "NO_CLICK";

            // A single click shows the menu only after 500 ms, so a double click in that window
            // can suppress it.
            public void widgetSelected(SelectionEvent e) {
                // Wait briefly so a double click can suppress the menu of the single click
                Executors.newSingleThreadScheduledExecutor().schedule(new Runnable() {
                    @Override
                    public void run() {
                        // The timer fires on a worker thread, so the menu and the flag are touched
                        // only on the display thread.
                        Display.getDefault().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                // The menu shows only if no double click arrived during the wait.
                                // The flag is reset either way, so the next click starts from
                                // "NO_CLICK".
                                if (flag.equals("NO_CLICK")) {
                                    rightClickMenu.setVisible(true);
                                }
                                flag = "NO_CLICK";
                            }
                        });
                    }
                }, 500, TimeUnit.MILLISECONDS);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                ApplicationHostFrame.access$200(ApplicationHostFrame.this).setMinimized(false);
                ApplicationHostFrame.access$200(ApplicationHostFrame.this).open();
                // Marks the click pair as a double click, so the pending timer from its first
                // click skips the menu.
                flag = "DOUBLE_CLICKED";
            }
        });

    }

    private void createLeftClickMenusInTrayItem() {

        Menu leftClickMenu = new Menu(appFrameShell, SWT.POP_UP);

        MenuItem menuItemSelectModule = new MenuItem(leftClickMenu, SWT.PUSH);
        menuItemSelectModule.setText(Translator.getMessage("settings.devicelist"));
        menuItemSelectModule.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                SelectVciFloatingPopup popup = new SelectVciFloatingPopup(
                        ApplicationHostFrame.access$400(ApplicationHostFrame.this),
                        SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
                popup.doModal();
            }
        });

        // MenuDetect opens this menu, separate from the selection-driven tray menu.
        trayItem.addListener(SWT.MenuDetect, new Listener() {
            @Override
            public void handleEvent(Event event) {
                leftClickMenu.setVisible(true);
            }
        });

    }

    public static void selectLastUsedUnitTypesSettings() {
        UserSettingsService userSettingsService = new UserSettingsService();
        String lastUsedUnitTypesSettings = userSettingsService.getLastUsedUnitTypesSettings();
        // Nothing was saved before, so the current settings stay as they are.
        if (lastUsedUnitTypesSettings.isEmpty()) {
            return;
        }

        String globalUnitTypesSettings = userSettingsService.getGlobalChangedUnitTypesSettings();
        // A stored literal "null" or an empty value counts as unset, so the last used settings are
        // applied.
        if (globalUnitTypesSettings.equals("null") || globalUnitTypesSettings.isEmpty()) {
            globalUnitTypesSettings = lastUsedUnitTypesSettings;
        }
        UnitTypesSettings settings = userSettingsService.parseUnitTypesSettings(globalUnitTypesSettings);
        UnitTypesSettings curUnitTypesSettings = userSettingsService.getUnitTypesSettings();

        // If parsing gives no settings or no current settings exist, nothing is changed.
        if ((settings == null) || (curUnitTypesSettings == null)) {
            return;
        }

        // Writes only when the system of units differs. Two null values count as equal, so nothing
        // is written.
        if (org.apache.commons.lang.StringUtils.equals(curUnitTypesSettings.getSelectedSystemOfUnits(),
                settings.getSelectedSystemOfUnits())) {
            return;
        }
        userSettingsService.setUnitTypesSettings(settings);
    }

    public static void selectLastUsedLanguage() {
        UserSettingsService userSettingsService = new UserSettingsService();
        String lastUsedLanguage = userSettingsService.getLastUsedLanguage();
        // Applies the saved language only if it is non-empty and differs from what
        // getLanguageSet("en_US") returns.
        if ((!lastUsedLanguage.isEmpty())
                && (!userSettingsService.getLanguageSet("en_US").equals(lastUsedLanguage))) {
            userSettingsService.setLanguageSet(lastUsedLanguage);
        }
    }

    @Override
    public void onSplashScreenShown(SplashScreenEvent event) {
        LOG.info("Splash screen shown...");
    }

}
