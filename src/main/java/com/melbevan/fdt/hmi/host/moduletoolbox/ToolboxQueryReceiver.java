package com.melbevan.fdt.hmi.host.moduletoolbox;

/**
 * An interface for querying the state of the Toolbox browser page from the Java code.
 */
public interface ToolboxQueryReceiver {

    /**
     * Get the currently selected module (node address) from the Toolbox browser page.
     * 
     * @return the currently selected module (node address) from the Toolbox browser page.
     */
    Integer getSelectedModuleToolboxQuery();
}
