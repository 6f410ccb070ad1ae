/*
 * Contract for retesting, saving the last exception and closing screens; RetestCommand calls
 * retest and RCCommsSaveExceptionCommand calls saveLastException.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

public interface RetestCommandReceiver {
    void retest();

    void saveLastException(final Exception exception);

    void closeExcessScreens();

    void closeResultScreen();

    void popup();
}
