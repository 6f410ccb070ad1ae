/*
 * Holds one list of Did references; the setter guards only the reference swap, and the getter
 * returns the stored list itself, null until set.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.DidsSupportedBySnapshot;

import java.util.List;

public class DidsSupportedBySnapshotImpl extends AbstractMdxObject implements DidsSupportedBySnapshot {

	private static final long serialVersionUID = -2354427210877998594L;
	
	private List<Did> didRefs;

	@Override
	public List<Did> getDidRefs() {
		return didRefs;
	}

	@Override
	public void setDidRefs(List<Did> didRefs) {
		checkImmutable();
		this.didRefs = didRefs;
	}
	
}
