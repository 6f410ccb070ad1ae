/*
 * Holds the list of Mode6OBDMID entries for one OBDMID name and serves as an element of
 * CombinedMode6TestData. Equality and the hash use both the list and the name, and ordering sorts
 * by name first.
 */
package com.melbevan.fdt.hmi.mode6;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Mode6TestData implements Comparable<Mode6TestData> {	
	
	/**
	 * The Mode 6 info.
	 * 
	 */
	private List<Mode6OBDMID> mode6Info;
	
	public List<Mode6OBDMID> getMode6OBDMID() {
		return this.mode6Info;
	}

	public void setMode6OBDMID(List<Mode6OBDMID> mode6Info) {
		this.mode6Info = mode6Info;
	}
	
	/**
	 * The OBDMID name.
	 * 
	 */
	private String obdmid;
	
	public String getOBDMID() {
		return this.obdmid;
	}

	public void setOBDMIDName(String oBDMID) {
		this.obdmid = oBDMID;
	}
	
	
	private static final transient Logger LOG = LoggerFactory.getLogger(Mode6TestData.class);
	

	public Mode6TestData()
	{
	}
	
	public Mode6TestData(List<Mode6OBDMID> mode6Info, String oBDMID)
	{
		this.mode6Info = mode6Info;
		this.obdmid = oBDMID;
	}
	
	@Override
	public int hashCode()
	{
		return new HashCodeBuilder()
					.append(this.mode6Info)
					.append(this.obdmid)
					.toHashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		
		if (obj == null)
		{
			return false;
		}
			
		// Requires an exact class match, so an instance of a subclass is never equal to one of
		// this class.
		if (this.getClass() != obj.getClass())
		{
			return false;
		}
		
		Mode6TestData m6td = (Mode6TestData)obj;
		return new EqualsBuilder()
								  .append(this.mode6Info, m6td.mode6Info)
								  .append(this.obdmid, m6td.obdmid)
								  .isEquals();
	}

	@Override
	public int compareTo(Mode6TestData o) {
		// A null name sorts before any non-null name. When names tie, hash codes decide, so
		// entries with equal names follow an order fixed by their content. For example, entries
		// named "A" and "B" are ordered by name alone.
		return new CompareToBuilder().append(this.obdmid, o.obdmid)
		        .append(hashCode(), o.hashCode()).toComparison();
	}

}
