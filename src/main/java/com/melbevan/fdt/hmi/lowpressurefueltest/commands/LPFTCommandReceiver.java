package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

/**
 * LPFT Receiver interface class will enable all the commands in the application view.
 *
 */
public interface LPFTCommandReceiver {
    /**
     * Stops the KOEO test of the LPFT.
     */
    void stopKOEOTest();

    /**
     * Stops the KOER test of the LPFT.
     */
    void stopKOERTest();

    /**
     * Restart the KOEO test of the LPFT.
     */
    void retestKOEOTest();

    /**
     * Restart the KOER test of the LPFT.
     */
    void retestKOERTest();

    /**
     * Returns the status of isEngineRunning event.
     *
     * @return true if engine is running, otherwise false.
     */
    boolean isEngineRunning();

    /**
     * Triggers the event t-fitting adapter removal.
     */
    void tAdapterRemoval();
}
