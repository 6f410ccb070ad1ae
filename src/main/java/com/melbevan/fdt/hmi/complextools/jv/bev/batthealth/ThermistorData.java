package com.melbevan.fdt.hmi.complextools.jv.bev.batthealth;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This class will save all the Thermistor value for an Array.
 *
 */
public class ThermistorData implements Comparable<ThermistorData> {

  /**
   * The three flags are stored as passed in; nothing here derives them from therm.
   */
  private double therm;
  private int thermNum;
  private boolean thermThresholdExceeds;
  private boolean thermExceedsMaxOrMin;
  private boolean thermThresholdExceedsFromMedian;


  /**
   * Class constructor
   *
   */
  public ThermistorData(int thermNum, double therm, boolean thermThresholdExceeds, boolean thermExceedsMaxOrMin,
      boolean thermThresholdExceedsFromMedian) {
    // No range checks. A later setThermVal does not update the flags, so they can stop matching
    // the value.
    this.thermNum = thermNum;
    this.therm = therm;
    this.thermThresholdExceeds = thermThresholdExceeds;
    this.thermExceedsMaxOrMin = thermExceedsMaxOrMin;
    this.thermThresholdExceedsFromMedian = thermThresholdExceedsFromMedian;
  }

  @Override
  /**
   * Compares this object with the specified object for order.
   *
   * @param o the reference object with which to compare.
   *
   * @return 0 for equal objects, else the order of the two.
   */
  public int compareTo(ThermistorData o) {
    // Throws NullPointerException when o is null, since the fields of o are read.
    return new CompareToBuilder().append(thermNum, o.thermNum).append(therm, o.therm)
            .append(hashCode(), o.hashCode()).toComparison();
  }

  /** @return the thermVal */
  public double getThermVal() {
    return therm;
  }

  /** @param therm the Thermistor value to set */
  public void setThermVal(double therm) {
    this.therm = therm;
  }

  /** @return the thermNum */
  public int getThermNum() {
    return thermNum;
  }

  /**
   * @param thermNum the Thermistor Number to set
   */
  public void setThermNum(int thermNum) {
    this.thermNum = thermNum;
  }

  /** @return the thermThresholdExceeds */
  public boolean isThermThresholdExceeds() {
    return thermThresholdExceeds;
  }

  /**
   * @param thermThresholdExceeds the thermThresholdExceeds to set
   */
  public void setThermThresholdExceeds(boolean thermThresholdExceeds) {
    this.thermThresholdExceeds = thermThresholdExceeds;
  }

  /** @return the thermExceedsMaxOrMin */
  public boolean isThermExceedsMaxOrMin() {
    return thermExceedsMaxOrMin;
  }

  /**
   * @param thermExceedsMaxOrMin the thermExceedsMaxOrMin to set
   */
  public void setThermExceedsMaxOrMin(boolean thermExceedsMaxOrMin) {
    this.thermExceedsMaxOrMin = thermExceedsMaxOrMin;
  }

  /** @return the thermThresholdExceedsFromMedian */
  public boolean isThermThresholdExceedsFromMedian() {
    return thermThresholdExceedsFromMedian;
  }

  /**
   * @param thermThresholdExceedsFromMedian the thermThresholdExceedsFromMedian to set
   */
  public void setThermThresholdExceedsFromMedian(boolean thermThresholdExceedsFromMedian) {
    this.thermThresholdExceedsFromMedian = thermThresholdExceedsFromMedian;
  }

  @Override
  public int hashCode() {
    // The hash uses every field, so changing any of them after insertion into a hash-based
    // collection changes the hash.
    return new HashCodeBuilder().append(therm).append(thermNum)
        .append(thermExceedsMaxOrMin).append(thermThresholdExceeds).append(thermThresholdExceedsFromMedian)
        .toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Because of the getClass check, a subclass instance never equals a ThermistorData.
    if (getClass() != obj.getClass()) {
      return false;
    }

    ThermistorData arrayData = (ThermistorData) obj;
    // therm is compared by its bit pattern, so NaN equals NaN, while 0.0 and -0.0 differ. The
    // three flags must all match for equality.
    return new EqualsBuilder().append(therm, arrayData.therm)
        .append(thermNum, arrayData.thermNum).append(thermThresholdExceeds, arrayData.thermThresholdExceeds)
        .append(thermExceedsMaxOrMin, arrayData.thermExceedsMaxOrMin)
        .append(thermThresholdExceedsFromMedian, arrayData.thermThresholdExceedsFromMedian).isEquals();

  }


}
