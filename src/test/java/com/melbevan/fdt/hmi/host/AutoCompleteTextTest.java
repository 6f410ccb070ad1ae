/*
 * Opens the field in a packed shell and types by setting its text and posting synthetic KeyDown
 * events to its inner text widget. Between keys it pumps the display until the suggestion shell
 * has appeared, then vanished, before pressing Enter.
 */
package com.melbevan.fdt.hmi.host;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.hmi.core.CorePlatform;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The login screen's user name field with its suggestion popup (needs a display, Xvfb).
 */
public class AutoCompleteTextTest {

    @Test
    public void enterAfterTheSuggestionsWereHiddenKeepsTheTypedText() throws Exception {
        Display display = CorePlatform.startDisplay();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        try {
            AutoCompleteText field = new AutoCompleteText(shell, SWT.NONE, 200);
            field.setItems(Arrays.asList("alice", "alina"));
            shell.pack();
            shell.open();
            // Each text change is followed by a synthetic key press, as typing produces both.
            field.setText("al");
            press(field, 'l');
            // The suggestions count as showing once any child shell of the window is visible.
            CorePlatform.runUntil(display, () -> Arrays.stream(shell.getShells()).anyMatch(Shell::isVisible));
            // nothing matches "alx", so the suggestions are hidden
            field.setText("alx");
            press(field, 'x');
            CorePlatform.runUntil(display, () -> Arrays.stream(shell.getShells()).noneMatch(Shell::isVisible));

            press(field, SWT.CR);

            assertEquals("alx", field.getText());
        } finally {
            shell.dispose();
        }
    }

    /**
     * The key code doubles as the character. That holds for letters and for SWT.CR, whose value is
     * the carriage return character.
     */
    private static void press(AutoCompleteText field, int keyCode) {
        Event event = new Event();
        event.keyCode = keyCode;
        event.character = (char) keyCode;
        field.getTextField().notifyListeners(SWT.KeyDown, event);
    }
}
