package com.melbevan.fdt.hmi.core.theme;

/**
 * ThemeEngine calls this through ThemeEngineEvent when setTheme switches to a different id.
 */
public interface ThemeEngineListener {

		public void themeChanged(final ThemeEngineEvent event);

}
