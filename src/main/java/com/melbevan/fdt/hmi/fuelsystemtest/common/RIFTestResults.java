/*
 * Wraps a list of InjectorData for a RIF test. Equality and hash go through that list, and
 * ordering compares hash codes.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.common;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RIFTestResults implements Comparable<RIFTestResults> {

	private List<InjectorData> injectorData;

	public List<InjectorData> getInjectorData() {
		return injectorData;
	}

	public void setInjectorData(List<InjectorData> injectorData) {
		this.injectorData = injectorData;
	}
	public RIFTestResults(){
		
	}

	public RIFTestResults(List<InjectorData> injectorData) {
		super();
		this.injectorData = injectorData;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder()
				.append(injectorData).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a plain one.
		if (getClass() != obj.getClass())
			return false;
		RIFTestResults other = (RIFTestResults) obj;
		// InjectorData keeps Object's identity equals, so two results are equal only when their
		// lists hold the same instances in the same order.
		return new EqualsBuilder()
				.append(injectorData, other.injectorData).isEquals();
	}

	@Override
	public int compareTo(RIFTestResults o) {
		// Orders by hash code value alone, so unequal results whose hashes collide compare as 0,
		// and the order carries no meaning beyond that number.
		return new CompareToBuilder().append(hashCode(), o.hashCode()).toComparison();
	}
}
