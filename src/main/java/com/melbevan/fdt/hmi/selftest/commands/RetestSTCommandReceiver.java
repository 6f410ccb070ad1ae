package com.melbevan.fdt.hmi.selftest.commands;

import java.util.List;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway library. It contains code to retest the module.
 */
public interface RetestSTCommandReceiver {
    /**
     * Implemented to start the retest request.
     *
     * @param list of the module names to be re-tested.
     */
    void retestModules(List<String> list);
}
