package com.melbevan.fdt.application.core.hookup;

/**
 * One line of hookup text, as a tool reads it from HookupData.
 */
public class TextItem extends com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem {

    public TextItem(final String text) {
        super(text, null, null, false, true);
    }
}
