package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

/**
 * Options class used to hold the options necessary to display the select network
 * dialog.
 */
class SelectModulePopupOptions extends DialogPopupOptions {


    /**
     * Constructor
     * @param isRetrieveModules 
     */
    public SelectModulePopupOptions(final boolean isRetrieveModules) {
        setTitle( Translator.getMessage( "select.network" ) );
        setHeaderVisible(true);
        // The header close button must be visible, because the popup attaches its close handler to
        // it.
        setCloseVisible(true);
    }

}
