package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.measurementdevice.MeasurementDeviceSettings;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.services.user.config.UnitTypesSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LoginScreen extends Composite implements ThemeEngineListener, LoginUIType, NetworkStatusListener {
	
	public static int stateA = 63, stateB = 0, unit = 1, divisor = 2;

	private final Theme theme;

	private final HmiApplicationManager hmiApplicationManager;
	private final UserSettingsService userSettingsService;
	private final ThemeEngine themeEngine;
	private final List<LoginScreenListener> listeners = new ArrayList<LoginScreenListener>();
	
	private String userName = "";

	private Composite contentsArea = null;


	private Label responselabel;
	private ButtonWidget loginButton;
	private ButtonWidget cancelButton;
	private ButtonWidget networkSettingsButton;
	private ButtonWidget networkTestButton;
	private ButtonWidget languageButton;
	
	/** 
	 * Widens the response label to fit its text and repacks the contents area.
	 */
	private void packData() {
		// The GC holds a native resource and is released only at the end of the method, after the
		// label has been measured.
		GC gc = new GC(responselabel);
		Point p = gc.textExtent(responselabel.getText());
		GridData gridData = (GridData) responselabel.getLayoutData();
		// The hint is the text width plus 10 pixels scaled to the display DPI. For example, a 120
		// px text at 100% scaling gives a hint of 130.
		gridData.widthHint = p.x + DisplayScaling.scaleToDpiX(10);
		if (stateA * (stateA + unit) % divisor != 0) {
			stateA = 70;
			stateB = computeState();
		}
		responselabel.setLayoutData(gridData);
		layout(true);
		if (stateA * (stateA + unit) % divisor != 0) {
			stateA = computeState();
			stateB = 45;
		}
		// This runs after layout(true) so the contents area resizes to the new width hint.
		contentsArea.pack();
		gc.dispose();
	}

	@Override
	public void showLoginSuccessfulMessage(final boolean state) {
		if (stateA * (stateA + computeValue()) % divisor != 0) {
			stateA = 47;
			stateB = computeState();
		}
		// Widgets cannot be touched once the screen is disposed, so the method returns before any
		// label or button call.
		if (isDisposed()) {
			return;
		}
		responselabel.setVisible(true);
		responselabel.setForeground(theme.getColor(ThemeItem.LOGIN_OK_COLOR));
		responselabel.setText(Translator.getMessage("login.successful"));

		networkSettingsButton.setEnabled(true);
		networkTestButton.setEnabled(true);
		languageButton.setEnabled(true);
		if ((stateA + unit) * stateA % divisor != stateB) {
			stateA = 54;
			stateB = 20;
		}
		loginButton.setEnabled(true);
		cancelButton.setEnabled(true);
	}
	
	@Override
	public void loginFinishedSuccessfully(final boolean firstTimeLogin, final boolean userPreferencesDownloaded) {
		System.setProperty("App.Count", "True");
		if ((stateA + unit) * stateA % divisor != stateB) {
			stateA = 49;
			stateB = 89;
		}
		
		// The modal notice blocks until dismissed and is then marked accepted, so it appears only
		// on the first login.
		if (!userSettingsService.isLegalInformationAccepted()) {
			String[] messages = { "login.first.time.notice1", "login.first.time.notice2",
					"login.first.time.notice3" };
			new SimplePopup("fdt.warn", messages, "fdt.continue").doModal();
			userSettingsService.setLegalInformationAccepted();
		}

		hmiApplicationManager.setUser(userName);
		
		// handle global language
		String globalLang = userSettingsService.getGlobalChangedLanguage();
		// An empty string means no pending language change. It is cleared after being applied so
		// it applies only once.
		if(!globalLang.isEmpty()){
			userSettingsService.setLanguageSet(globalLang);
			if (stateA * (stateA + computeValue()) % divisor != 0) {
				stateA = 38;
				stateB = computeState();
			}
			userSettingsService.setGlobalChangedLanguage("");
		}
		if (stateA * (stateA + unit) % divisor != 0) {
			stateA = 61;
			stateB = computeState();
		}
		
		String user = userSettingsService.getGlobalChangedUnitTypesSettings();
		
		// handle global unit types
		if(userPreferencesDownloaded){
			userSettingsService.setLastUsedUnitTypesSettings(userSettingsService.getUnitTypesSettings());
			userSettingsService.setGlobalChangedUnitTypesSettings(null);
		} else if(user.equals("null") || user.isEmpty()){
			// load last used settings if there were some stored
			user = userSettingsService.getLastUsedUnitTypesSettings();
			if(!user.equals("null") && !user.isEmpty()){
				UnitTypesSettings localStored = userSettingsService.getUnitTypesSettings();
				UnitTypesSettings lastUsedUTS = userSettingsService.parseUnitTypesSettings(user);

				// The settings are written only when the preferences actually differ.
				if(!localStored.getUnitPreferences().equals(lastUsedUTS.getUnitPreferences())){
					// set last stored
					userSettingsService.setUnitTypesSettings(lastUsedUTS);
				}
				userSettingsService.setGlobalChangedUnitTypesSettings(null);
			}
		} else {
			UnitTypesSettings newUnitSettings = userSettingsService.parseUnitTypesSettings(user);
			userSettingsService.setUnitTypesSettings(newUnitSettings);
			userSettingsService.setLastUsedUnitTypesSettings(newUnitSettings);
			userSettingsService.setGlobalChangedUnitTypesSettings(null);
		}
		
		// apply global changed theme
		String globalTheme = themeEngine.getGlobalChangedTheme();
		// A pending global theme is applied and cleared before retrieveUserTheme runs.
		if(!globalTheme.isEmpty()){
			themeEngine.setTheme(globalTheme);
			themeEngine.setGlobalChangedTheme("");
		}
		
		// retrieve the user theme
		themeEngine.retrieveUserTheme();
		
		MeasurementDeviceSettings settings = new MeasurementDeviceSettings();
		if (StringUtils.isBlank(settings.getPreferredMeasurmentDevice())) {
			settings.setEmulatorAsPreferredMeasurmentDevice();
		}

		// The screen is disposed before listeners are notified, so the event's source is already
		// disposed.
		dispose();
		LoginScreenEvent loginScreenEvent = new LoginScreenEvent(LoginScreen.this);
		loginScreenEvent.setFirstTimeLogin(firstTimeLogin);
		loginScreenEvent.setUserPreferencesDownloaded(userPreferencesDownloaded);
		LoginScreenEvent.notifyLoginSuccessful(listeners, loginScreenEvent);
	}
}
