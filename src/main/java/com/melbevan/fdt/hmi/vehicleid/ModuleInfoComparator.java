/*
 * Orders module info entries by name in case-sensitive natural String order, so "Z" sorts before
 * "a".
 */
package com.melbevan.fdt.hmi.vehicleid;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Module Info Comparator.
 *
 */
public class ModuleInfoComparator implements Comparator<ModuleInfoData>, Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public int compare(final ModuleInfoData x, final ModuleInfoData y) {
		return x.getName().compareTo(y.getName());
	}
	
}
