package com.melbevan.fdt.hmi.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Forwards unhandled exceptions to a registered dispatcher, or logs them if none is set. */
public class PopupProxy {

	private static final Logger LOG = LoggerFactory.getLogger(PopupProxy.class);

    /** The popup proxy. */
    private static final PopupProxy INSTANCE = new PopupProxy();
    /** The popup dispatcher */
    private PopupDispatcher popupDispatcher = null;

    private PopupProxy() {
    }

    /**
     * Gets the popup proxy.
     *
     * @return the popup proxy
     */
    public static synchronized PopupProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the popup dispatcher.
     *
     * @param popupDispatcher
     *            the popup dispatcher
     */
    public void setPopupDispatcher(final PopupDispatcher popupDispatcher) {
    	// Writing through INSTANCE is the same as writing through this, because the private
    	// constructor leaves INSTANCE as the only object.
    	INSTANCE.popupDispatcher = popupDispatcher;
    }

    /**
     * Report unhandled exception.
     *
     * @param ex
     *            the exception
     */
    public void reportUnhandledException(final Exception ex) {
        // The field is read once into a local, so the null check and the call use the same
        // dispatcher even if it is replaced meanwhile.
        final PopupDispatcher dispatcher = this.popupDispatcher;
        if (dispatcher != null) {
            dispatcher.reportUnhandledException(ex);
        } else {
            // Logs only the exception's toString (class and message), not its stack trace.
            LOG.error(ex.toString());
        }
    }

    /**
     * Receives unhandled exceptions for display.
     */
    public static interface PopupDispatcher {
        /**
         * Report unhandled exception.
         *
         * @param ex
         *            the exception
         */
        public void reportUnhandledException(Exception ex);
    }
 }
