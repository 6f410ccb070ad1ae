/*
 * Single-method callback; implementers run their default action in doDefaultStrategy.
 */
package com.melbevan.fdt.hmi.core.widgets;

public interface DefaultStrategy
{
	public void doDefaultStrategy();
}
