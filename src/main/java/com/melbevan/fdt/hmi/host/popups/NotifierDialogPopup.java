/*
 * Every public entry point hands its work to the SWT UI thread through asyncExec, so callers may
 * be on any thread. show disposes the previous shell, builds a borderless, non-focusing, on-top
 * shell, places it and starts fadeIn. fadeIn raises alpha on a timer and, for a non-negative
 * display time, schedules fadeOut, which lowers alpha and disposes the shell. Each timer tick
 * checks isDisposed, so replacing or hiding a notification ends the old shell's animation.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A notification that fades in at the bottom right of the screen without taking the focus, stays
 * for a while and fades out. A persistent one stays until {@link #fadeOutDataloggerPidsSelect()}.
 * Only the newest notification is kept; a new one replaces it.
 */
public final class NotifierDialogPopup {

    private static final Logger LOG = LoggerFactory.getLogger(NotifierDialogPopup.class);

    private static final int DEFAULT_WIDTH = 600;
    private static final int DEFAULT_HEIGHT = 100;
    private static final int DEFAULT_DISPLAY_SECONDS = 5;
    /**
     * Tick interval for both fades. Fading in from 0 by 30 gives 30, 60 … 210 and then 240, which
     * is clamped to 225: 8 ticks, about 400 ms.
     */
    private static final int FADE_TIMER_MS = 50;
    private static final int FADE_IN_STEP = 30;
    /**
     * Fading out from 225 by 8 reaches 1 after 28 ticks and disposes on the 29th, about 1.45 s.
     */
    private static final int FADE_OUT_STEP = 8;
    /**
     * Full strength is 225 out of SWT's 255, so the notification stays slightly see-through.
     */
    private static final int FINAL_ALPHA = 225;
    /** Distance from the bottom right corner of the screen. */
    private static final int SCREEN_MARGIN = 20;

    /**
     * The newest shell. It is not cleared on disposal, so the checks use isDisposed as well as
     * null.
     */
    private static Shell notificationShell;

    private NotifierDialogPopup() {
    }

    public static void notifyMain(String title, String message) {
        notifyMain(title, message, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public static void notifyMain(String title, String message, int width, int height) {
        notifyMain(title, message, width, height, DEFAULT_DISPLAY_SECONDS);
    }

    /**
     * @param displaySeconds how long the notification stays at full strength
     */
    public static void notifyMain(String title, String message, int width, int height, int displaySeconds) {
        // A negative count gives a negative delay, which fadeIn treats as persistent. Zero starts
        // the fade-out as soon as the fade-in ends.
        show(title, message, width, height, displaySeconds * 1000);
    }

    /**
     * @param persistent true keeps the notification until {@link #fadeOutDataloggerPidsSelect()}
     */
    public static void notifyMain(String title, String message, int width, int height, boolean persistent) {
        // -1 is the persistent marker tested in fadeIn.
        show(title, message, width, height, persistent ? -1 : DEFAULT_DISPLAY_SECONDS * 1000);
    }

    public static void notifyMain(String title, String message, boolean persistent, int width, int height) {
        notifyMain(title, message, width, height, persistent);
    }

    /**
     * @param messageKeys translation keys, joined into one message
     */
    public static void notifyMain(String title, String[] messageKeys, int width, int height, int displaySeconds) {
        StringBuilder message = new StringBuilder();
        // Translations are joined with no separator; an empty array gives an empty message.
        for (String key : messageKeys) {
            message.append(Translator.getMessage(key));
        }
        notifyMain(title, message.toString(), width, height, displaySeconds);
    }

    public static boolean isNotificationPresent() {
        // Copied to a local so the null and disposed checks test the same reference.
        Shell shell = notificationShell;
        return shell != null && !shell.isDisposed();
    }

    /**
     * Fades out the current notification, persistent or not.
     */
    public static void fadeOutDataloggerPidsSelect() {
        asyncExec(() -> {
            if (isNotificationPresent()) {
                fadeOut(notificationShell);
            }
        });
    }

    public static void hideNotificationPopUp() {
        asyncExec(() -> {
            if (isNotificationPresent()) {
                // Disposes at once, with no fade; the pending timers see the disposed shell and
                // stop.
                notificationShell.dispose();
            }
        });
    }

    private static void show(final String title, final String message, final int width, final int height,
            final int displayMs) {
        asyncExec(() -> {
            // Runs before the new shell is built, so only one notification is up at a time.
            if (isNotificationPresent()) {
                notificationShell.dispose();
            }
            Display display = Display.getDefault();
            // May be null; the shell is then top level and is placed on the primary monitor.
            Shell parent = display.getActiveShell();
            Theme theme = ThemeFactory.getDefaultTheme();
            Shell shell = new Shell(parent, SWT.NO_FOCUS | SWT.NO_TRIM | SWT.ON_TOP);
            shell.setLayout(new FillLayout());
            shell.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_1));
            // Lets the labels show the shell's background instead of their own.
            shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
            Composite inner = new Composite(shell, SWT.NONE);
            GridLayout layout = new GridLayout(1, false);
            layout.marginWidth = DisplayScaling.scaleToDpiX(5);
            layout.marginHeight = DisplayScaling.scaleToDpiY(5);
            inner.setLayout(layout);

            CLabel titleLabel = new CLabel(inner, SWT.NONE);
            titleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            titleLabel.setText(title);
            titleLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            titleLabel.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_HEADER_BOLD));
            Label text = new Label(inner, SWT.WRAP);
            text.setLayoutData(new GridData(GridData.FILL_BOTH));
            text.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            text.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_BOLD));
            text.setText(message);

            int scaledWidth = DisplayScaling.scaleToDpiX(width);
            int scaledHeight = DisplayScaling.scaleToDpiY(height);
            Rectangle area = (parent != null ? parent.getMonitor() : display.getPrimaryMonitor()).getClientArea();
            // Example at 100% scaling on a 1920×1040 client area at 0,0: x = 1920 − 600 − 20 =
            // 1300, y = 1040 − 100 − 20 = 920. The margin is not scaled.
            shell.setBounds(area.x + area.width - scaledWidth - SCREEN_MARGIN,
                    area.y + area.height - scaledHeight - SCREEN_MARGIN, scaledWidth, scaledHeight);
            // Transparent before it is shown, so it never flashes at full strength.
            shell.setAlpha(0);
            shell.setVisible(true);
            notificationShell = shell;
            fadeIn(shell, displayMs);
        });
    }

    private static void fadeIn(final Shell shell, final int displayMs) {
        Display.getDefault().timerExec(FADE_TIMER_MS, new Runnable() {
            @Override
            public void run() {
                if (shell.isDisposed()) {
                    return;
                }
                // Where getAlpha always reads 255, the sum passes 225 on the first tick and the
                // fade-in ends at once.
                int alpha = shell.getAlpha() + FADE_IN_STEP;
                if (alpha < FINAL_ALPHA) {
                    shell.setAlpha(alpha);
                    // Reschedules this same Runnable for the next step.
                    Display.getDefault().timerExec(FADE_TIMER_MS, this);
                    return;
                }
                shell.setAlpha(FINAL_ALPHA);
                // A negative display time keeps the notification until it is faded out on request.
                if (displayMs >= 0) {
                    // The display time is counted from the end of the fade-in, so the lifetime is
                    // fade-in plus display plus fade-out.
                    Display.getDefault().timerExec(displayMs, () -> {
                        if (!shell.isDisposed()) {
                            fadeOut(shell);
                        }
                    });
                }
            }
        });
    }

    private static void fadeOut(final Shell shell) {
        Display.getDefault().timerExec(FADE_TIMER_MS, new Runnable() {
            // Counted here: without a compositing window manager getAlpha always reads 255.
            private int alpha = shell.getAlpha();

            @Override
            public void run() {
                if (shell.isDisposed()) {
                    return;
                }
                alpha -= FADE_OUT_STEP;
                if (alpha <= 0) {
                    // notificationShell still points here, but isNotificationPresent now returns
                    // false.
                    shell.dispose();
                } else {
                    shell.setAlpha(alpha);
                    Display.getDefault().timerExec(FADE_TIMER_MS, this);
                }
            }
        });
    }

    private static void asyncExec(Runnable runnable) {
        Display display = Display.getDefault();
        // Requests made while the display is disposed are dropped silently.
        if (display != null && !display.isDisposed()) {
            display.asyncExec(() -> {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    LOG.info("Notification failed", e);
                }
            });
        }
    }
}
