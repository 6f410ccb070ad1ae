package com.melbevan.fdt.hmi.host.moduletoolbox;

import java.io.Serializable;
import java.util.Comparator;

public class SignalInfoListComparator implements Comparator<SignalInfo>, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Compare two SignalInfo objects using the module acronym to compare by first. If module is equal compare by pid
	 * name.
	 * 
	 * @param s1 - signal to compare
	 * @param s2 - signal to compare to
	 * @return the comparator value, negative if less, positive if greater
	 * @exception NullPointerException
	 */
	@Override
	public int compare(SignalInfo s1, SignalInfo s2)
	{
		// Case-sensitive ordering, so "XYZ" sorts before "xyz". A null acronym or pid name throws
		// NullPointerException.
		int compare = s1.getModuleAcronym().compareTo(s2.getModuleAcronym());
		if (0 == compare)
		{
			compare = s1.getPidName().compareTo(s2.getPidName());
		}
		return compare;
	}

}
