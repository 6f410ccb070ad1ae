/*
 * Mutable bean for one pin, holding a signal name and a pin number, each written only after
 * checkImmutable() has run.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Pin;
import com.melbevan.etis.runtime.mdx.SignalName;

public class PinImpl extends AbstractMdxObject implements Pin {

    private static final long serialVersionUID = -6843016724269502701L;
    
	private SignalName name;
	/**
	 * Defaults to 0 until setNumber is called, so an unset pin reads as pin 0.
	 */
	private long number;

	public SignalName getName() { return this.name; }

	public void setName(SignalName name) {
        checkImmutable();
        this.name = name;
    }

	public long getNumber() { return this.number; }

	public void setNumber(long number) {
        checkImmutable();
        this.number = number;
	}
}
