/*
 * Builds a CascadeMenuEntry inside a CascadeMenuWidget on a fresh shell and reads its private plus
 * and minus images by reflection. It then disposes the shell and checks that both images were
 * disposed with it.
 */
package com.melbevan.fdt.hmi.core.widgets;

import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.hmi.core.CorePlatform;

import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * A cascade menu entry (needs a display, Xvfb): when its window is disposed, the entry's plus and
 * minus images go with it.
 */
public class CascadeMenuEntryTest {

    @Test
    public void disposingTheEntryDisposesItsImages() throws Exception {
        Display display = CorePlatform.startDisplay();
        Shell shell = new Shell(display);
        CascadeMenuData root = new CascadeMenuData();
        CascadeMenuWidget menu = new CascadeMenuWidget(shell, SWT.NONE, root, new CascadeMenuOptions());
        CascadeMenuEntry entry = new CascadeMenuEntry(menu, shell, root);
        Image plus = image(entry, "plusImage");
        Image minus = image(entry, "minusImage");

        shell.dispose();

        assertTrue(plus.isDisposed());
        assertTrue(minus.isDisposed());
    }

    /**
     * Reflection reaches the private image fields; if a field is renamed, getDeclaredField throws
     * NoSuchFieldException and the test fails.
     */
    private static Image image(CascadeMenuEntry entry, String name) throws Exception {
        Field field = CascadeMenuEntry.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Image) field.get(entry);
    }
}
