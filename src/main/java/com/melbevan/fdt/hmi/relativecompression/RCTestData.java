/*
 * Value object for a relative compression result: a list of CylinderData and a mean crank RPM,
 * with equality, hashing and ordering built from those two fields.
 */
package com.melbevan.fdt.hmi.relativecompression;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RCTestData implements Comparable<RCTestData> {
    
    private List<CylinderData> cylinderData;
    private float meanCrankRPM;
    
    public List<CylinderData> getCylinderData() {
        return cylinderData;
    }
    public void setCylinderData(List<CylinderData> cylinderData) {
        this.cylinderData = cylinderData;
    }
    public float getMeanCrankRPM() {
        return meanCrankRPM;
    }
    public void setMeanCrankRPM(float meanCrankRPM) {
        this.meanCrankRPM = meanCrankRPM;
    }
    
    

    public RCTestData() {}
    
    public RCTestData(List<CylinderData> cylinderData, float meanCrankRPM) {
        this.cylinderData = cylinderData;
        this.meanCrankRPM = meanCrankRPM;;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(cylinderData).append(meanCrankRPM).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null) {
            return false;
        }
        // The exact class check means a subclass instance never equals an RCTestData.
        if (getClass() != obj.getClass()) {
            return false;
        }
        RCTestData rctd = (RCTestData) obj;

        // The list comparison uses List.equals, and CylinderData does not override equals, so
        // lists match only when they hold the same CylinderData instances in the same order.
        return new EqualsBuilder()
                   .append(cylinderData, rctd.cylinderData)
                   .append(meanCrankRPM, rctd.meanCrankRPM)
                   .isEquals();
    }

    @Override
    public int compareTo(RCTestData o) {
        // Orders by meanCrankRPM first, so 800.0 sorts before 850.0; equal RPMs fall back to
        // comparing hash codes.
        return new CompareToBuilder().append(meanCrankRPM, o.meanCrankRPM)
                .append(hashCode(), o.hashCode()).toComparison();
    }

}
