package com.melbevan.fdt.hmi.core.translation;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.i18n.command.RequestTranslations;
import com.melbevan.otx.services.i18n.model.SignalConverterTranslationKey;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to get the converted signal value and send it to the caller
 */
public class SignalConverterTranslator {

    private static final Logger LOG = LoggerFactory.getLogger(Translator.class);
    /**
     * Shared by all callers for the life of the process. Nothing here removes entries, and only
     * values that passed the check below are stored.
     */
    private static Map<String, String> signalConvertedValues = new HashMap<>();

    /**
     * Get signal converted value for given key.
     * If the value is not in the map, request it using command.
     */
    public static String getMessage(String key) {
        String translatedMsg = signalConvertedValues.get(key);
        if (translatedMsg == null) {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null) {
                try {
                    SignalConverterTranslationKey translationKey = new SignalConverterTranslationKey(key);
                    translatedMsg = commandInvoker.invoke(new RequestTranslations(translationKey)).values()
                            .iterator().next();
                } catch (CommandInvokerException e) {
                    LOG.error("Unable to request translation.", e);
                }
            }
        }
        // A value that still looks like a key is treated as untranslated. The pattern matches any
        // text with an underscore after its first character, e.g. "SIG_SPEED". Such a value is
        // returned as null and not cached, so the next call asks again.
        if (translatedMsg == null || translatedMsg.matches("(.*)._(.*)")) {
            translatedMsg = null;
        } else {
            // Cache the converted value only if it does not match the key pattern
            signalConvertedValues.put(key, translatedMsg);
        }
        return translatedMsg;
    }
}
