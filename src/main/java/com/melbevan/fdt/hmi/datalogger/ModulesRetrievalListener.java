package com.melbevan.fdt.hmi.datalogger;

/**
 * This interface is implemented by clients that want to know when modules data is loaded.
 */
public interface ModulesRetrievalListener {

    /**
     * Event fired to retrieve saved modules.
     *
     * @param event Event which contains saved modules data.
     */
    void getSavedModules(ModuleRetrievalEvent event);

}
