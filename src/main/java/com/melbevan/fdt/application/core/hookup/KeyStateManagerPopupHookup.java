/*
 * Shows a general hookup as a key-state popup. It adds the popup's screen arguments: the MML
 * button names, such as "ON~OFF~", and, when setPopupOptions gave them, an auto-acknowledge flag
 * and a title.
 */
package com.melbevan.fdt.application.core.hookup;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.InboundArgument;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;

import java.util.List;

/**
 * The key-state hookup popup: as the general hookup, shown as a popup, with the key-state
 * buttons the MML names ("ON~OFF~").
 */
public class KeyStateManagerPopupHookup extends GeneralHookup {

    /**
     * This is read only in addArguments, so the text it holds at that point is what gets sent.
     */
    private final StringBuilder buttonNames;
    private Boolean autoAcknowledge;
    private String title;

    public KeyStateManagerPopupHookup(final HmiComplexToolApplication<?> complexToolApplication,
            final String applicationTag, final String hookupId, final StringBuilder buttonNames) {
        super(complexToolApplication, applicationTag, hookupId);
        this.buttonNames = buttonNames;
    }

    /** Sets whether the popup closes by itself and the title it shows instead of its own. */
    public void setPopupOptions(final Boolean autoAcknowledge, final String title) {
        this.autoAcknowledge = autoAcknowledge;
        this.title = title;
    }

    @Override
    protected String getScreenPrefix() {
        return "KeyStateManagerPopupHookupScreen@";
    }

    @Override
    protected void addArguments(final List<Argument<?>> arguments, final HookupData data) {
        arguments.add(new InboundArgument<>("BUTTON_NAME", new StringLiteral(buttonNames.toString())));
        // Null means no option was set, so no AUTO_ACKNOWLEDGE argument is added.
        if (autoAcknowledge != null) {
            arguments.add(new InboundArgument<>("AUTO_ACKNOWLEDGE", new BooleanLiteral(autoAcknowledge)));
        }
        if (title != null) {
            // This drops any TITLE argument already in the list, so the custom title replaces the
            // hookup's own title instead of sitting beside it.
            arguments.removeIf(argument -> "TITLE".equals(argument.getCategory()));
            arguments.add(new InboundArgument<>("TITLE", new StringLiteral(title)));
        }
    }
}
