/*
 * Holds one session's name, short number, description and id behind the Session interface; other
 * classes here keep lists of Session objects in their sessionRefs fields. Setters call
 * checkImmutable() before they write.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Session;

@SuppressWarnings("squid:S1192")
public class SessionImpl extends AbstractMdxObject implements Session{

	private static final long serialVersionUID = 4660271368263870969L;

	private String name;

	/**
	 * Primitive short, so it reads 0 until setNumber is called.
	 */
	private short number;

	private String description;

	private String id;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {checkImmutable();
		this.name = name;
	}

	@Override
	public short getNumber() {
		return number;
	}

	public void setNumber(short number) {checkImmutable();
		this.number = number;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {checkImmutable();
		this.description = description;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {checkImmutable();
		this.id = id;
	}

}
