package com.melbevan.fdt.hmi.core.application.swt;

import com.melbevan.fdt.hmi.core.application.HmiApplicationHeader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Implementation of the {@link HmiApplicationHeader} for the SWT framework.
 */
public class SwtApplicationHeader extends Composite implements HmiApplicationHeader {
	/**
	 * Create a new {@link SwtApplicationHeader}.
	 */
	public SwtApplicationHeader(Composite headerContentContainer) {
		// Created with no SWT style bits, inside the given header container.
		super(headerContentContainer, SWT.NONE);
	}
}
