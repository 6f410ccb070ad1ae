package com.melbevan.otx.log.utils;

/**
 * A log argument that builds its text only when the log message is written, so disabled log
 * levels cost nothing.
 */
public abstract class DeferredRenderer {

    /**
     * @return the text of the argument
     */
    protected abstract String render();

    @Override
    public String toString() {
        return render();
    }
}
