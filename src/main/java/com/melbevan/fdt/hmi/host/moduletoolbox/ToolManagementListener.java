package com.melbevan.fdt.hmi.host.moduletoolbox;

/**
 * Listener Interface for Tool Management.
 */
public interface ToolManagementListener {

    /**
     * Run a Complex Tool.
     *
     * @param toolManagementEvent the Tool Management Event
     * @return true, if successful
     */
    boolean runTool(ToolManagementEvent toolManagementEvent);

    /**
     * Stop Tool.
     *
     * @param toolManagementEvent the Tool Management Event
     * @return true, if successful
     */
    boolean stopTool(ToolManagementEvent toolManagementEvent);

    /**
     * Download Tool Selection.
     *
     * @param toolManagementEvent the Tool Management Event
     * @return true, if successful
     */
    boolean downloadTool(ToolManagementEvent toolManagementEvent);

    /**
     * Favorites Updated.
     *
     * @param toolManagementEvent the Tool Management Event
     */
    void favoritesUpdated(ToolManagementEvent toolManagementEvent);

}
