package com.melbevan.otx.api.complextool;

/**
 * Told how the diagnostic commands of a batch sent for remote diagnostics fare.
 */
public interface DiagCommandsStatusListener {

    /** A command of the batch finished; the response is the module's answer in hex. */
    void onCommandFinished(String diagCommandId, String response);

    /** A command of the batch failed. */
    void onCommandError(String diagCommandId, String statusMessage);

    /** Monitoring ended: every command finished, or the time allowed ran out. */
    void onFinished(boolean timeoutReached);
}
