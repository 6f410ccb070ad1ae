/*
 * Operations that the command classes invoke to stop, retest or continue fuel system test stages,
 * plus tAdapterRemoval.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

public interface FTCommandReceiver {
    void stopKOEOTest();
    void stopKOERTest();
    void retestKOEOTest();
    void retestKOERTest();
    void retestRIFTest();
    void tAdapterRemoval();
    void continueRIFTest();
    void continueKOERTest();
}
