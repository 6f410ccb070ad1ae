/*
 * Loads theme definitions as class resources and keeps one of them as the current theme. The
 * resource builtin/index.txt lists the theme files, and each file's "$name: value;" lines become a
 * ThemeData. The singleton is built with a Display and Shell and picks its first theme in order:
 * the last-used id from TempPropertyManager, then the id in the user's UI settings, then the
 * default id. setTheme switches the current theme, notifies ThemeEngineListeners, saves the id to
 * user settings and records it as last used. The getters delegate to the current theme and return
 * null or the caller's default while there is none.
 */
package com.melbevan.fdt.hmi.core.theme;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.TempPropertyManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserSettings;
import com.melbevan.otx.services.user.command.SaveUserSettings;
import com.melbevan.otx.services.user.config.UISettings;
import com.melbevan.otx.services.user.config.UserSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThemeEngine 
{
	private static final transient Logger LOG = LoggerFactory.getLogger(ThemeEngine.class);
	
	private static ThemeEngine themeEngineSingleton = null;
	/**
	 * New listeners go to the head of the list. The list is passed whole to
	 * ThemeEngineEvent.notifyThemeChanged.
	 */
	private LinkedList<ThemeEngineListener> listeners = new LinkedList<ThemeEngineListener>();

	private List<ThemeData> themes = new ArrayList<ThemeData>();
	private final static String DEFAULT_THEME_ID = "fordeutheme";

	/**
	 * Null until a setTheme call finds a matching id. Every getter checks it first.
	 */
	private ThemeData currentTheme = null;
	
	/**
	 * Themes must be loaded before any id can match. Listeners are not notified here because none
	 * can be registered before construction ends.
	 */
	private ThemeEngine(Display display, Shell shell){		
		loadThemes(display,shell);
		if (!retrieveLastUsedTheme()) {
			retrieveUserTheme(false);
		}
	}
	
	/**
	 * Only the first call uses display and shell, and later calls return the same engine.
	 */
	public static synchronized ThemeEngine getInstance(Display display, Shell shell) {
		if (themeEngineSingleton == null) {
			themeEngineSingleton = new ThemeEngine(display, shell);
		}
		return themeEngineSingleton;
	}
	
	/**
	 * Returns null until the two-argument getInstance has run.
	 */
	public static synchronized ThemeEngine getInstance() {
		return themeEngineSingleton;
	}
	
	public void addThemeEngineListener(ThemeEngineListener listener) {
		listeners.addFirst(listener);
	}
	
	public void removeThemeEngineListener(ThemeEngineListener listener) {
		listeners.remove(listener);
	}
	
	public Color getColor(final ThemeColor theme){
		Color color = null;
		if (currentTheme != null) {
			color = currentTheme.getColor(theme);
		}
		return color;
	}
	
	public Font getFont(final ThemeFonts theme){
		Font font = null;
		if (currentTheme != null) {
			font = currentTheme.getFont(theme);
		}
		return font;
	}
	
	/**
	 * Builds a font from the control's first FontData only, with the height, style and Arial name
	 * forced. The returned Font is a new SWT resource, so the caller must dispose it.
	 */
	public Font getCustomFont(Control control, int size, int style) {	
	    FontData fontData[] = control.getFont().getFontData();
	    fontData[0].setHeight(size);
	    fontData[0].setStyle(style);
	    fontData[0].setName("Arial");
	    return new Font(control.getDisplay(), fontData[0]);
	}
	
	public Boolean getBooleanAttribute(final ThemeAttribute theme, final Boolean defaultValue){
		Boolean value = defaultValue;
		if (currentTheme != null) {
			value = currentTheme.getBooleanAttribute(theme, defaultValue);
		}
		return value;
	}
	
	public Integer getIntegerAttribute(final ThemeAttribute theme, final Integer defaultValue){
		Integer value = defaultValue;
		if (currentTheme != null) {
			value = currentTheme.getIntegerAttribute(theme, defaultValue);
		}
		return value;
	}
	
	public List<String> getThemeIds() {
		List<String> ids = new ArrayList<String>();
		for (ThemeData data: themes) {
			ids.add(data.getThemeId());
		}
		return ids;
	}
	
	public String getThemeId() {
		String themeId = null;
		if (currentTheme != null) {
			themeId = currentTheme.getThemeId();
		}
		return themeId;
	}
	
	public String getIconSet() {
		String iconSet = null;
		if (currentTheme != null) {
			iconSet = currentTheme.getIconSet();
		}
		return iconSet;
	}
	
	/**
	 * Public switches always save to the user profile and notify listeners.
	 */
	public void setTheme(String themeId) {
		setTheme(themeId, true, true);
	}
	
	/**
	 * Returns whether themeId names a loaded theme, or is already current. When the id differs
	 * from the current one, listeners are notified if asked, even if no theme matched and
	 * currentTheme stays as it was. The profile save stores currentTheme's id whether or not the
	 * lookup succeeded. The last-used property is written only on success.
	 */
	private boolean setTheme(String themeId, boolean saveToUserProperties, boolean notifyListeners) {
		LOG.debug("Setting theme to: " + themeId);
		boolean found = false;
		// Comparing ids first skips the lookup and the notification when the requested theme is
		// already active.
		if ((currentTheme == null) || (! currentTheme.getThemeId().equals(themeId))) {
			for (ThemeData data: themes) {
				if (data.getThemeId().equals(themeId)) {
					currentTheme = data;
					found = true;
					break;
				}
			}
			//
			// A change to the theme data has occurred, notify any listeners
			//
			if (notifyListeners) {
				LOG.debug("Theme is changing...");
				ThemeEngineEvent event = new ThemeEngineEvent(this);
				ThemeEngineEvent.notifyThemeChanged(listeners, event);
			}
		}
		else {
			LOG.debug("Current theme is already: " + themeId);
			found = true;
		}
		
		// saveUserTheme writes whatever currentTheme holds, which is the previous theme if the
		// lookup failed.
		if(saveToUserProperties){
			saveUserTheme();
		}
		if(found){
			setLastUsedTheme(themeId);
		}
		
		return found;
	}
	
	/**
	 * Unlike the constructor's path, this public reload notifies listeners of the change.
	 */
	public void retrieveUserTheme() {
		retrieveUserTheme(true);
	}
	
	/**
	 * Each non-blank, trimmed line of the index names a theme file relative to the same builtin/
	 * path. Files are loaded in index order. An IOException stops reading, but themes added before
	 * it are kept.
	 */
	private void loadThemes(Display display, Shell shell) {
		LOG.debug("Loading theme index file...");
		// The path has no leading slash, so getResourceAsStream resolves it relative to this
		// class's package.
		final String PATH = "builtin/"; 
		final InputStream input = ThemeEngine.class.getResourceAsStream(PATH + "index.txt");
        
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8)))
        {
            String line;
            while( (line = reader.readLine()) != null )
            {
                line = line.trim();
                if( !line.isEmpty() )
                {
                	loadThemeResource(PATH + line, display, shell);
                }
            }
        }
        catch (IOException ex)
        {
            LOG.error("Loading theme failed", ex);
        }
        LOG.debug("Themes loaded.");
	}
	
	/**
	 * A missing resource is logged and skipped. An IOException while reading adds no ThemeData for
	 * that file.
	 */
	private void loadThemeResource(String resourcePath, Display display, Shell shell) {
		LOG.debug("Attempting to load: " + resourcePath);
		final InputStream input = ThemeEngine.class.getResourceAsStream(resourcePath);
		if (input != null) {
	        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8)))
	        {
	        	Map<String, String> propMap = new HashMap<String, String>();
	        	
	            String line;
	            while( (line = reader.readLine()) != null )
	            {
	            	parseThemeLine(propMap, line);
	            }
	            // ThemeData receives every collected property at once, after the whole file is
	            // read.
	            ThemeData data = new ThemeData(propMap, display, shell);
	            themes.add(data);
	        }
	        catch (IOException ex)
	        {
	            LOG.error("Loading theme resource failed", ex);
	        }
		}
		else {
			LOG.error("Theme resource not found: {}", resourcePath);
		}
	}
	
	/**
	 * Drops anything after "//", splits on ':' and ';', and keeps only lines that give exactly two
	 * tokens with a key starting with '$'. For "$fdt-font-small_bold-height: 9; // note" the
	 * tokens are "$fdt-font-small_bold-height" and " 9", stored trimmed as 9. A value that itself
	 * holds ':' gives three tokens and is ignored. A repeated key keeps its last value.
	 */
	private void parseThemeLine(Map<String, String> propMap, String line) {
		String ln = null;
		int commentIndex = line.indexOf("//");
		if (commentIndex != -1) {
			ln = line.substring(0, commentIndex).trim();
		}
		else {
			ln = line.trim();
		}
		StringTokenizer tokenizer = new StringTokenizer(ln, ":;", false);
    	if (tokenizer.countTokens() == 2) {
    		String token = tokenizer.nextToken().trim();
    		
    		//
    		// Only store properties that start with $ (CSS variables)
    		//
    		if (token.startsWith("$")) {
    			String propValue = tokenizer.nextToken().trim();
    			propMap.put(token, propValue);
    		}
    	}
	}
	
	public void dumpTheme(boolean verbose) {
		if (currentTheme != null) {
			currentTheme.dumpTheme(verbose);
		}
	}
	
	/**
	 * When no last-used id is stored the property default is empty, so this returns false and the
	 * constructor falls back to the user profile.
	 */
	private boolean retrieveLastUsedTheme() {
		boolean found = false;
		LOG.debug("Retrieving last used theme...");
		final String lastUsedTheme = getLastUsedTheme();
		if(!lastUsedTheme.isEmpty()) {
			found = setTheme(lastUsedTheme, false, false);
		}
		return found;
	}
	
	/**
	 * initTheme only controls listener notification. Nothing is saved to the profile here.
	 */
	private void retrieveUserTheme(boolean initTheme) {
		LOG.debug("Retrieving theme from user profile...");
		String userTheme = null;
		CommandInvoker invoker = CommandHelper.getCommandInvoker();
		// A missing invoker, a command exception or empty settings all leave userTheme null, which
		// leads to the default id below.
		if (invoker != null) {
			try {
				GetUserSettings getUserSettings = new GetUserSettings();
				UserSettings currentSettings = invoker.invoke(getUserSettings);
				if (currentSettings != null) {
					final UISettings uiSettings = currentSettings.getUISettings();
					if (uiSettings != null) {
						userTheme = uiSettings.getTheme();
					}
				}
			} catch (CommandInvokerException e) {
	            LOG.warn("Exception while trying to execute command - retrieve current user settings", e);
	        } catch (UserServiceException e) {     
	            LOG.warn("Error occurred trying to retrieve current user settings", e);
	        }
		}
		
		// If unable to get theme...or user doesn't have a theme defined, just go with our default
		if ((userTheme == null) || userTheme.isEmpty()) {
			LOG.debug("User has no theme defined, using default.");
		    userTheme = DEFAULT_THEME_ID;
		}
		
		// An unknown profile id falls back to the default id without overwriting the user's stored
		// value.
		if (! setTheme(userTheme, false, initTheme)) {
            // No theme with specified ID was found, default to our known default and
			// do not persist the value
			LOG.warn("User theme \"{}\" not found, using default.", userTheme);
			setTheme(DEFAULT_THEME_ID, false, initTheme);
		}
	}
	
	/**
	 * Reads the full user settings, changes only the theme id, and saves the whole settings object
	 * back through the same invoker. Failures are logged, not thrown.
	 */
	private void saveUserTheme() {
		LOG.debug("Saving theme to user profile...");
		if (currentTheme != null) {
			CommandInvoker invoker = CommandHelper.getCommandInvoker();
			if (invoker != null) {
				try {
					GetUserSettings getUserSettings = new GetUserSettings();
					UserSettings currentSettings = invoker.invoke(getUserSettings);
					if (currentSettings != null) {
						final UISettings uiSettings = currentSettings.getUISettings();
						if (uiSettings != null) {
							uiSettings.setTheme(currentTheme.getThemeId());
					        SaveUserSettings saveUserSettings = new SaveUserSettings(currentSettings);
					        invoker.invoke(saveUserSettings);
						}
					}
				} catch (CommandInvokerException e) {
		            LOG.warn("Exception while trying to execute command - retrieve/save current user settings", e);
		        } catch (UserServiceException e) {     
		            LOG.warn("Error occurred trying to retrieve/save current user settings", e);
		        }
			}			
		}
		else {
			LOG.error("No theme defined!");
		}
	}
	
	/**
	 * Uses a separate TempPropertyManager key from the last-used theme, with an empty default.
	 */
	public String getGlobalChangedTheme() {
		final String PROP_KEY = "ThemeEngine.globalChangedTheme";
		return TempPropertyManager.getProperty(PROP_KEY, "");
	}
	
	public void setGlobalChangedTheme(String themeId) {
		final String PROP_KEY = "ThemeEngine.globalChangedTheme";
		TempPropertyManager.setProperty(PROP_KEY, themeId);
	}
	
	/**
	 * Read by retrieveLastUsedTheme at construction and written by every successful setTheme.
	 */
	public String getLastUsedTheme() {
		final String PROP_KEY = "ThemeEngine.lastUsedTheme";
		return TempPropertyManager.getProperty(PROP_KEY, "");
	}
	
	public void setLastUsedTheme(String themeId) {
		final String PROP_KEY = "ThemeEngine.lastUsedTheme";
		TempPropertyManager.setProperty(PROP_KEY, themeId);
	}
}
