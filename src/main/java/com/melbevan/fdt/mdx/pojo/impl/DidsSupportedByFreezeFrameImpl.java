/*
 * Wraps a single list of Did references behind a getter and a setter that calls checkImmutable
 * before replacing it. The list is stored and returned as the same reference.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.DidsSupportedByFreezeFrame;

import java.util.List;

public class DidsSupportedByFreezeFrameImpl extends AbstractMdxObject implements DidsSupportedByFreezeFrame {

	private static final long serialVersionUID = 483331466544025758L;
	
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
