package com.melbevan.fdt.hmi.highpressurefueltest;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/***
 * Data object holding the injector data of a high pressure fuel test.
 *
 *
 */
public class HPFTestData implements Comparable<HPFTestData> {

    /**
     * Kept in the order given. It is null when built with the no-argument constructor and not yet
     * set.
     */
    private List<InjectorData> injectorData;

    /***
     * Returns all the injector data received in this set of results.
     *
     * @return An ordered list of the injector data
     */
    public List<InjectorData> getInjectorData() {
        // Returns the stored list itself, so changes made by the caller show up in this object.
        return injectorData;
    }

    /***
     * Sets the injector data in the set of results.
     *
     * @param injectorData Sets all the injectors
     */
    public void setInjectorData(List<InjectorData> injectorData) {
        this.injectorData = injectorData;
    }

    public HPFTestData() {
    }

    /***
     * Constructs a results set with the given injector data.
     *
     * @param injectorData Injector data of the results.
     */
    public HPFTestData(final List<InjectorData> injectorData) {
        super();
        this.injectorData = injectorData;
    }

    /***
     * hashCode() method override.
     *
     * @see #equals(Object)
     *
     * @return The hashcode of this object.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(injectorData).toHashCode();
    }

    /***
     * equals() method override.
     *
     * @param obj The object to compare this to
     *
     * @see #hashCode()
     *
     * @return if the object is equal to this object
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // HPFTestData.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final HPFTestData hpftd = (HPFTestData) obj;
        return new EqualsBuilder()
                .append(injectorData, hpftd.injectorData)
                .isEquals();
    }

    @Override
    public int compareTo(final HPFTestData o) {
        return new CompareToBuilder().append(hashCode(), o.hashCode()).toComparison();
    }
}
