/*
 * Holds a long value, a list of dependencies and an id behind the SubParmMsb interface; each
 * setter calls checkImmutable() before assigning.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.SubParmMsb;

import java.util.List;

@SuppressWarnings("squid:S1192")
public class SubParmMsbImpl extends AbstractMdxObject implements SubParmMsb{

	private static final long serialVersionUID = -2986752584745063057L;

	/**
	 * Reads 0 until setValue is called, while depRef stays null until setDepRef runs.
	 */
	private long value;

	private List<Dependency> depRef;

	private String id;

	@Override
	public long getValue() {
		return value;
	}

	public void setValue(long value) {checkImmutable();
		this.value = value;
	}

	@Override
	public List<Dependency> getDepRef() {
		return depRef;
	}

	public void setDepRef(List<Dependency> depRef) {checkImmutable();
		this.depRef = depRef;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {checkImmutable();
		this.id = id;
	}

}
