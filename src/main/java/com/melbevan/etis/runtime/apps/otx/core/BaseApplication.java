package com.melbevan.etis.runtime.apps.otx.core;

/**
 * An OTX procedure as the runtime runs it: its main procedure is the work it does. It is also the
 * context the runtime opens communication channels for.
 */
public abstract class BaseApplication {

    /**
     * Runs the main procedure.
     *
     * @throws Exception when the procedure fails
     */
    public abstract void main() throws Exception;
}
