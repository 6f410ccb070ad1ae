package com.melbevan.fdt.application.selftest.strategy;

/**
 * Common base class of the selftest execution strategies.
 * 
 *
 */
public class AbstractSelftestExecStrategy {

}
