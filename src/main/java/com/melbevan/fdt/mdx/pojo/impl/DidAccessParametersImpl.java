/*
 * Bundles the read, write, periodic, controllable and scalable settings for a Did as stored
 * references. Each setter calls checkImmutable before it assigns, and each getter returns the
 * stored reference unchanged.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Controllable;
import com.melbevan.etis.runtime.mdx.DidAccessParameters;
import com.melbevan.etis.runtime.mdx.Periodic;
import com.melbevan.etis.runtime.mdx.ReadableType;
import com.melbevan.etis.runtime.mdx.Scalable;
import com.melbevan.etis.runtime.mdx.Writeable;

import java.util.List;

public class DidAccessParametersImpl extends AbstractMdxObject implements DidAccessParameters {

	private static final long serialVersionUID = -8292534349282178453L;
	
	private ReadableType readable;
	private Writeable writeable;
	private Periodic periodic;
	/**
	 * The only list here; it is kept as the reference given to setControllable, so edits made to
	 * its contents later go straight into this object.
	 */
	private List<Controllable> controllable;
	private Scalable scalable;
	
	@Override
	public ReadableType getReadable() {
		return readable;
	}
	@Override
	public void setReadable(ReadableType readable) {
		// No null check is made, so passing null clears the setting and getReadable then returns
		// null.
		checkImmutable();
		this.readable = readable;
	}
	@Override
	public Writeable getWriteable() {
		return writeable;
	}
	@Override
	public void setWriteable(Writeable writeable) {
		checkImmutable();
		this.writeable = writeable;
	}
	@Override
	public Periodic getPeriodic() {
		return periodic;
	}
	@Override
	public void setPeriodic(Periodic periodic) {
		checkImmutable();
		this.periodic = periodic;
	}
	@Override
	public List<Controllable> getControllable() {
		return controllable;
	}
	@Override
	public void setControllable(List<Controllable> controllable) {
		// The guard covers swapping the list reference only, not changes made inside the list
		// afterwards.
		checkImmutable();
		this.controllable = controllable;
	}
	@Override
	public Scalable getScalable() {
		return scalable;
	}
	@Override
	public void setScalable(Scalable scalable) {
		checkImmutable();
		this.scalable = scalable;
	}
}
