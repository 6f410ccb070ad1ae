/*
 * Callback invoked on every registered listener when MetabatonIconStatusHandler posts.
 */
package com.melbevan.fdt.hmi.core.batonmanager;

public interface IMetabatonIconStatusListener {

    public void notifyIconStatus();
}
