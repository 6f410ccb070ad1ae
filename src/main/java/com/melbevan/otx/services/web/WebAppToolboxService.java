package com.melbevan.otx.services.web;

/**
 * Hands the module toolbox to the web applications.
 */
public interface WebAppToolboxService {

    /**
     * @param showAllModules whether every toolbox entry is listed, or only the modules
     * @return the toolbox model as JSON
     */
    String retrieveToolboxModel(boolean showAllModules);
}
