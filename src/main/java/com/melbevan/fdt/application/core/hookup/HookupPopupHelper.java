package com.melbevan.fdt.application.core.hookup;

import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the hookup screen or key-state popup that a module's MML names for a step of a tool, and
 * tells whether the user chose to continue.
 */
public class HookupPopupHelper {

    private static final Logger LOG = LoggerFactory.getLogger(HookupPopupHelper.class);

    private final CommsServicesReadPCM impl;
    private final String applicationTag;
    private boolean hideContinue;
    private boolean waitForHookup = true;
    private boolean hookupContinue;
    private GeneralHookup lastHookup;
    /** Auto-acknowledge and title of the next popup, when its caller gave them. */
    private Object[] popupOptions;

    public HookupPopupHelper(final CommsServicesReadPCM impl, final String applicationTag) {
        this.impl = impl;
        this.applicationTag = applicationTag;
    }

    /**
     * Splits the module's MML value "Screen ~ a ~ b" into the screen name and the parameter
     * string "A~B~".
     *
     * @return [screen, parameters], [parameters] when the screen is empty or NULL, or an empty
     *         list when the MML has no such value
     */
    public List<String> getScreenNameAndParameters(final String mmlReference, final Module module) {
        final List<String> result = new ArrayList<>();
        final String value = CommonParamUtils.getModuleParameter(module, mmlReference);
        if (value == null || value.isEmpty()) {
            return result;
        }
        final List<String> parts = Arrays.asList(value.split("\\s*~\\s*"));
        final String screen = parts.get(0);
        if (!screen.isEmpty() && !screen.contains("NULL")) {
            result.add(screen);
        }
        final StringBuilder parameters = new StringBuilder();
        for (int i = 1; i < parts.size(); i++) {
            parameters.append(parts.get(i).toUpperCase(Locale.US)).append('~');
        }
        result.add(parameters.toString());
        return result;
    }

    /**
     * Shows the general hookup screen the module's MML names.
     *
     * @param tag the application tag, or null for the helper's own
     * @return true when the user continued, or when the MML names no screen
     */
    public boolean showGeneralHookupScreen(final String mmlReference, final Module module, final String tag) {
        final List<String> screen = getScreenNameAndParameters(mmlReference, module);
        if (screen.size() < 2) {
            LOG.info("No hookup screen for {}", mmlReference);
            return true;
        }
        return showHookupOrPopupScreen(screen, false, tag == null ? applicationTag : tag);
    }

    /** Shows the key-state popup the module's MML names; true when the user continued. */
    public boolean showPopupHookupScreen(final String mmlReference, final Module module) {
        final List<String> screen = getScreenNameAndParameters(mmlReference, module);
        if (screen.size() < 2) {
            LOG.info("No hookup popup for {}", mmlReference);
            return true;
        }
        return showHookupOrPopupScreen(screen, true, applicationTag);
    }

    /**
     * Shows the hookup screen (or, with isPopup, the key-state popup) screenNameAndParameter[0].
     *
     * @return true when the user continued
     */
    public boolean showHookupOrPopupScreen(final List<String> screenNameAndParameter, final boolean isPopup,
            final String tag) {
        hookupContinue = false;
        if (isPopup) {
            lastHookup = new KeyStateManagerPopupHookup(impl.getComplexToolApplication(), tag,
                    screenNameAndParameter.get(0),
                    new StringBuilder(screenNameAndParameter.size() > 1 ? screenNameAndParameter.get(1) : ""));
            if (popupOptions != null) {
                ((KeyStateManagerPopupHookup) lastHookup).setPopupOptions((Boolean) popupOptions[0],
                        (String) popupOptions[1]);
            }
        } else {
            lastHookup = new GeneralHookup(impl.getComplexToolApplication(), tag, screenNameAndParameter.get(0),
                    !hideContinue);
        }
        lastHookup.addHookupListener(new HookupListener() {
            @Override
            public void onHookupContinue(final HookupEvent event) {
                hookupContinue = true;
            }

            @Override
            public void onHookupCancel(final HookupEvent event) {
                hookupContinue = false;
            }

            @Override
            public void onHookupApplicationAbort(final HookupEvent event) {
                hookupContinue = false;
                impl.getComplexToolApplication().stopApplication();
            }
        });
        lastHookup.showScreen();
        if (waitForHookup) {
            lastHookup.waitForThread();
        }
        return hookupContinue;
    }

    /**
     * Shows the key-state popup with its own title; with autoAcknowledge the popup closes itself.
     *
     * @return true when the user continued
     */
    public boolean showHookupOrPopupScreen(final List<String> screenNameAndParameter, final boolean isPopup,
            final String tag, final boolean autoAcknowledge, final String popupTitle) {
        popupOptions = new Object[] {autoAcknowledge, popupTitle};
        try {
            return showHookupOrPopupScreen(screenNameAndParameter, isPopup, tag);
        } finally {
            popupOptions = null;
        }
    }

    public boolean isHookupContinue() {
        return hookupContinue;
    }

    public GeneralHookup getLastHookup() {
        return lastHookup;
    }

    public boolean getHideContinue() {
        return hideContinue;
    }

    public void setHideContinue(final boolean hideContinue) {
        this.hideContinue = hideContinue;
    }

    public boolean getWaitForHookup() {
        return waitForHookup;
    }

    public void setWaitForHookup(final boolean waitForHookup) {
        this.waitForHookup = waitForHookup;
    }
}
