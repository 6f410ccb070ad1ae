/*
 * Shows a hookup screen and reports the user's choice. showScreen starts a new thread that loads
 * HookupData for the hookup id and turns its title, free-form text, graphic and info link into
 * screen arguments. That thread adds the subclass's arguments and a two-way USER_ACTION variable,
 * opens the screen named getScreenPrefix plus the id, and waits for it to close. The action left
 * in USER_ACTION then picks which listener callback fires, and waitForThread lets a caller block
 * until that is done.
 */
package com.melbevan.fdt.application.core.hookup;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.InboundArgument;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The general hookup screen: opens "GeneralHookupScreen@&lt;id&gt;" with the hookup's content, waits
 * for the user and tells the listeners whether to continue, cancel or abort.
 */
public class GeneralHookup implements Hookup {

    private static final Logger LOG = LoggerFactory.getLogger(GeneralHookup.class);

    /** The actions the hookup screens report in USER_ACTION. */
    public static final String ACTION_CONTINUE = "CONTINUE";
    public static final String ACTION_ABORT = "APPLICATION_ABORT";

    protected final HmiComplexToolApplication<?> complexToolApplication;
    protected final String applicationTag;
    protected final String hookupId;
    private final boolean showContinue;
    /**
     * Read on the screen thread without locking, so listeners should be added before showScreen.
     */
    private final List<HookupListener> listeners = new ArrayList<>();
    /**
     * Set by showScreen; each call replaces it, and waitForThread joins only the latest.
     */
    private Thread thread;

    public GeneralHookup(final HmiComplexToolApplication<?> complexToolApplication, final String applicationTag,
            final String hookupId) {
        this(complexToolApplication, applicationTag, hookupId, true);
    }

    /**
     * @param showContinue false hides the continue button
     */
    public GeneralHookup(final HmiComplexToolApplication<?> complexToolApplication, final String applicationTag,
            final String hookupId, final boolean showContinue) {
        this.complexToolApplication = complexToolApplication;
        this.applicationTag = applicationTag;
        this.hookupId = hookupId;
        this.showContinue = showContinue;
    }

    @Override
    public void addHookupListener(final HookupListener listener) {
        listeners.add(listener);
    }

    @Override
    public void showScreen() {
        thread = new Thread(this::runScreen, "Hookup-" + hookupId);
        thread.start();
    }

    @Override
    public void waitForThread() {
        // Returns at once when showScreen was never called.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("Interrupted while waiting for hookup {}", hookupId, e);
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * @return the tool's tag as the tool gives it: the HMI's hookup manager looks it up as it is,
     *         then prefixed with the baton owner's id, as it registered its executors
     */
    public String getApplicationTag() {
        return applicationTag;
    }

    /** @return the prefix that routes the screen to its HMI */
    protected String getScreenPrefix() {
        return "GeneralHookupScreen@";
    }

    /** Adds the arguments this kind of hookup screen shows. */
    protected void addArguments(final List<Argument<?>> arguments, final HookupData data) {
        // Sent inverted: a hookup built with showContinue true passes DISABLE_CONTINUE false.
        arguments.add(new InboundArgument<>("DISABLE_CONTINUE", new BooleanLiteral(!showContinue)));
    }

    private void runScreen() {
        final HookupData data = new HookupData(hookupId);
        // Missing content only logs a warning; the screen is still opened, carrying just the
        // arguments whose values are present.
        if (!data.load()) {
            LOG.warn("No hookup content for {}", hookupId);
        }
        final List<Argument<?>> arguments = new ArrayList<>();
        // Every screen gets the application tag, whatever content loaded.
        arguments.add(new InboundArgument<>("__APPLICATION_TAG__", new StringLiteral(getApplicationTag())));
        addText(arguments, "TITLE", data.getString("TITLE"));
        final List<TextItem> text = data.getTextItems("FREE_FORM_TEXT");
        if (text != null) {
            arguments.add(new InboundArgument<>("FREE_FORM_TEXT",
                    new GuardedValue<ListWrapper<TextItem>>(new ListWrapper<>(text))));
        }
        addText(arguments, "GRAPHIC_ID", data.getString("GRAPHIC_ID"));
        addText(arguments, "INFO_LINK", data.getString("INFO_LINK"));
        // Subclass arguments come after the common content and before USER_ACTION.
        addArguments(arguments, data);
        final StringVariable userAction = new StringVariable();
        // Bidirectional so the screen can write the user's choice back into userAction, which is
        // read after the screen closes.
        arguments.add(new BidiArgument<>("USER_ACTION", userAction));

        // Stays null when opening or waiting on the screen fails, which notifyListeners treats as
        // a cancel.
        String action = null;
        try {
            final Screen screen = complexToolApplication.openScreen(getScreenPrefix() + hookupId,
                    arguments.toArray(new Argument[0]));
            screen.waitUntilClosed();
            action = userAction.getValue();
        } catch (Exception e) {
            LOG.error("Hookup screen {} failed", hookupId, e);
        }
        notifyListeners(action);
    }

    private static void addText(final List<Argument<?>> arguments, final String category, final String value) {
        // A null value adds no argument, so absent categories are left out of the screen.
        if (value != null) {
            arguments.add(new InboundArgument<>(category, new StringLiteral(value)));
        }
    }

    private void notifyListeners(final String action) {
        final HookupEvent event = new HookupEvent(this, action);
        for (final HookupListener listener : listeners) {
            // Only the exact strings CONTINUE and APPLICATION_ABORT are mapped; null or any other
            // value calls onHookupCancel.
            if (ACTION_CONTINUE.equals(action)) {
                listener.onHookupContinue(event);
            } else if (ACTION_ABORT.equals(action)) {
                listener.onHookupApplicationAbort(event);
            } else {
                listener.onHookupCancel(event);
            }
        }
    }
}
