/*
 * Header-visible popup options whose title is text itself when literal is true, or otherwise the
 * translation of text as a message key. The longer constructors add close-button visibility and
 * then a header font size on top of that.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;

public class ErrorPopupOptions extends DialogPopupOptions {

    public ErrorPopupOptions(String text, boolean literal) {        
        // For example, literal false with a message key sets the title to the Translator's message
        // for that key.
        setTitle(literal?text:Translator.getMessage(text));        
        setHeaderVisible(true);
    }
    
    public ErrorPopupOptions(String text, boolean literal, boolean closeVissible) {        
        setTitle(literal?text:Translator.getMessage(text));        
        setHeaderVisible(true);
        setCloseVisible(closeVissible);
    }
    
    public ErrorPopupOptions(String text, boolean literal, boolean closeVissible, ThemeFonts fontSize) {        
        setTitle(literal?text:Translator.getMessage(text));        
        setHeaderVisible(true);
        setCloseVisible(closeVissible);
        setHeaderFontSize(fontSize);
    }

}
