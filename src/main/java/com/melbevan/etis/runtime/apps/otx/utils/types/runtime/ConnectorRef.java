package com.melbevan.etis.runtime.apps.otx.utils.types.runtime;

/**
 * A connector in the wiring book: the connector reference, its book code and the pin to measure at.
 */
public class ConnectorRef {

    private final String connRef;

    private final String bookCode;

    private final String pin;

    public ConnectorRef(String connRef, String bookCode, String pin) {
        this.connRef = connRef;
        this.bookCode = bookCode;
        this.pin = pin;
    }

    public String getConnRef() {
        return connRef;
    }

    public String getBookCode() {
        return bookCode;
    }

    public String getPin() {
        return pin;
    }
}
