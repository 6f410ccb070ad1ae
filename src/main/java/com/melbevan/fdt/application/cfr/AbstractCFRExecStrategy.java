package com.melbevan.fdt.application.cfr;

/**
 *
 * AbstractCFrExecStrategy.
 *
 */
public class AbstractCFRExecStrategy {
}
