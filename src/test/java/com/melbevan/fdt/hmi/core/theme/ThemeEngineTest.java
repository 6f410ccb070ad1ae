/*
 * Starts the core platform, then gets the ThemeEngine for a shell on the default display and
 * checks the loaded theme's id, one resolved color and one font. A listener that appends each
 * event to a list then shows that asking for an unknown theme id still sends one change event
 * whose source is the engine, while the engine keeps its built-in theme.
 */
package com.melbevan.fdt.hmi.core.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.melbevan.fdt.hmi.core.CorePlatform;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The theme engine loads the built-in theme listed in builtin/index.txt and tells its listeners of
 * theme changes. Needs a display (Xvfb).
 */
public class ThemeEngineTest {

    private static Display display;

    @BeforeClass
    public static void createDisplay() throws Exception {
        CorePlatform.start();
        // Display.getDefault creates the display on first use from this thread, so every shell in
        // the test lives on it.
        display = Display.getDefault();
    }

    @Test
    public void loadsBuiltinThemeAndNotifiesListeners() {
        Shell shell = new Shell(display);
        ThemeEngine engine = ThemeEngine.getInstance(display, shell);

        assertEquals("fordeutheme", engine.getThemeId());
        // $fdt-host-header-background refers to $fdt-slate, #425968.
        assertEquals(new RGB(0x42, 0x59, 0x68), engine.getColor(ThemeColor.HOST_HEADER_BACKGROUND).getRGB());
        assertNotNull(engine.getFont(ThemeFonts.REGULAR_BOLD));

        final List<ThemeEngineEvent> events = new ArrayList<ThemeEngineEvent>();
        engine.addThemeEngineListener(events::add);
        // No theme has this id, so the checks below expect the engine to keep its current theme
        // yet still notify its listener once.
        engine.setTheme("no-such-theme");

        assertEquals(1, events.size());
        assertSame(engine, events.get(0).getSource());
        assertEquals("fordeutheme", engine.getThemeId());
        shell.dispose();
    }
}
