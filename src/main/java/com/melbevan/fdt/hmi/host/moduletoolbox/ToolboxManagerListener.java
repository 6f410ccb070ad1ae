package com.melbevan.fdt.hmi.host.moduletoolbox;

import java.util.List;

/**
 * A listener that notifies a registered listeners when something has occurred with the toolbox manager.
 */
public interface ToolboxManagerListener {

    /**
     * Notification that a tool entry should be refreshed.
     * 
     * @param toolboxManagerEvent The {@code ToolboxManagerEvent} representing the {@code ToolboxManager} that has
     * requested a tool to be refreshed.
     */
    public void refreshToolEntry(ToolboxManagerEvent toolboxManagerEvent);

    /**
     * Notification that an unpublished tool entry should be refreshed.
     *
     * @param toolboxManagerEvent The {@code ToolboxManagerEvent} representing the {@code ToolboxManager} that has
     * requested a tool to be refreshed.
     */
    public void refreshUnpublishedToolEntry(ToolboxManagerEvent toolboxManagerEvent, String toolId, Tool.ToolStatus status);

    /**
     * Notification that the tools should be reloaded.
     *
     * @param toolboxManagerEvent The {@code ToolboxManagerEvent} representing the {@code ToolboxManager} that has
     * requested the tools to be reloaded.
     */
    public void reloadTools(ToolboxManagerEvent toolboxManagerEvent);

    /**
     * Notification that the screen should be updated.
     *
     * @param toolboxManagerEvent The {@code ToolboxManagerEvent} representing the {@code ToolboxManager} that has
     * requested the screen to be updated.
     */
    public void updateScreen(ToolboxManagerEvent toolboxManagerEvent);

    /**
     * Notification that network statuses should be refreshed.
     *
     * @param toolboxManagerEvent The {@code ToolboxManagerEvent} representing the {@code ToolboxManager} that has
     * requested the network statuses to be refreshed.
     */
    public void refreshNetworkStatus(ToolboxManagerEvent toolboxManagerEvent);

    /**
     * Notification that network test progress should be updated.
     *
     * @param toolboxManagerEvent The {@code ToolboxManagerEvent} representing the {@code ToolboxManager} that has
     * requested the progress to be updated.
     */
    public void updateNetworkTestProgress(ToolboxManagerEvent toolboxManagerEvent, final List<String> passedProgList, final int percentComplete, boolean allComplete);

    /**
     * Notification that download time should be updated.
     *
     * @param toolboxManangerEvent The {@code ToolboxManagerEvent} representing the {@code ToolboxManager} that has a new download time.
     */
    public void updateDownloadTimeForOtxTool(final ToolboxManagerEvent toolboxManangerEvent, final String downloadTime);

    /**
     * Notification that the VDR status should be updated.
     *
     * @param toolboxManagerEvent The {@code ToolboxManagerEvent} representing the {@code ToolboxManager} that has
     * requested the VDR status to be updated.
     */
    public void updateVdrStatus(final ToolboxManagerEvent toolboxManagerEvent, final String vdrStatus);
}
