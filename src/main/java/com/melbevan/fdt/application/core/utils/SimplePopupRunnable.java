package com.melbevan.fdt.application.core.utils;

import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;

import org.eclipse.swt.SWT;

/**
 * Shows a SimplePopup on the display thread. As a Runnable it shows a one-button popup; the static
 * showPopup forms wait for the user and give back the choice.
 */
public class SimplePopupRunnable implements Runnable {

    private final String[] messages;
    private final String title;
    private final String button;

    public SimplePopupRunnable(final String[] messages, final String title, final String button) {
        this.messages = messages;
        this.title = title;
        this.button = button;
    }

    @Override
    public void run() {
        new SimplePopup(title, messages, button).doModal();
    }

    /** A popup built on the display thread, shown modal, and read once closed. */
    private interface PopupFactory {
        SimplePopup create();
    }

    private static SimplePopup show(final PopupFactory factory) {
        final SimplePopup[] popup = new SimplePopup[1];
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                popup[0] = factory.create();
                popup[0].doModal();
            }
        });
        return popup[0];
    }

    private static boolean yes(final SimplePopup popup) {
        return popup != null && popup.getUserSelection() == SWT.YES;
    }

    /** One button; true when it was pressed. */
    public static boolean showPopup(final String title, final String[] messages, final String button) {
        return yes(show(() -> new SimplePopup(title, messages, button)));
    }

    public static boolean showPopup(final String title, final String[] messages, final String button,
            final boolean isTranslated) {
        return yes(show(() -> new SimplePopup(title, messages, button, isTranslated)));
    }

    public static boolean showPopup(final String title, final String[] messages, final String button,
            final boolean isTranslated, final String urlString, final String stringUrl) {
        return yes(show(() -> new SimplePopup(title, messages, button, isTranslated, urlString, stringUrl)));
    }

    /** An option button and a main button; true when the main button was pressed. */
    public static boolean showPopup(final String title, final String[] messages, final String option,
            final String button) {
        return yes(show(() -> new SimplePopup(title, messages, option, button)));
    }

    public static boolean showPopup(final String title, final String[] messages, final String option,
            final String button, final boolean isTranslated) {
        return yes(show(() -> new SimplePopup(title, messages, option, button, isTranslated)));
    }

    /**
     * Three choices; gives the user action: 1 for the main button, 2 for the third choice, 0 for
     * the option button or the close button.
     */
    public static int showPopup(final String title, final String[] messages, final String option,
            final String button, final String optionButtonText, final boolean isTranslated,
            final boolean resizable) {
        final SimplePopup popup = show(
                () -> new SimplePopup(title, messages, option, button, optionButtonText, isTranslated, resizable));
        return popup == null ? 0 : popup.getUserAction();
    }

    /** Two buttons without a default; true when the second (button) was pressed. */
    public static boolean showPopup(final String title, final String[] messages, final String option,
            final String button, final boolean isTranslated, final boolean resizable,
            final boolean disableOption) {
        final SimplePopup popup = show(() -> new SimplePopup(title, messages, option, button, isTranslated,
                resizable, disableOption, false));
        return popup != null && popup.getUserAction() == 0;
    }
}
