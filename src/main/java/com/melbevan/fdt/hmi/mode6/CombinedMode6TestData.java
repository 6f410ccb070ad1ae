/*
 * Wraps a list of Mode6TestData entries as one value, which the view takes from a screen argument
 * and stores on the application. Equality and the hash follow the list alone, and ordering follows
 * the hash codes.
 */
package com.melbevan.fdt.hmi.mode6;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CombinedMode6TestData implements Comparable<CombinedMode6TestData>  {
	
	
	public List<Mode6TestData> getCombinedTests() {
		return this.combinedTests;
	}

	public void setCombinedTests(List<Mode6TestData> combinedTests) {
		this.combinedTests = combinedTests;
	}

	/**
	 * May be null. Both the setter and the list constructor store the given reference as it is.
	 */
	private List<Mode6TestData> combinedTests;
	
	public CombinedMode6TestData()
	{
	}
	
	public CombinedMode6TestData(List<Mode6TestData> mode6Info)
	{
		this.combinedTests = mode6Info;
	}
	
	@Override
	public int hashCode()
	{
		return new HashCodeBuilder()
					.append(this.combinedTests)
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
			
		// Requires an exact class match, so a subclass instance is never equal to a base-class
		// instance, even with the same list.
		if (this.getClass() != obj.getClass())
		{
			return false;
		}
		
		CombinedMode6TestData comb = (CombinedMode6TestData)obj;
		return new EqualsBuilder()
								  .append(this.combinedTests, comb.combinedTests)
								  .isEquals();
	}

	@Override
	public int compareTo(CombinedMode6TestData o) {
		// Compares hash codes only, so the order says nothing about the tests. Two different lists
		// whose hashes happen to match compare as 0.
		return new CompareToBuilder().append(hashCode(), o.hashCode()).toComparison();
	}

}
