/*
 * Holds one mutable x,y pair with value-based equality and hashing.
 */
package com.melbevan.fdt.hmi.core.widgets.xyplot;

import java.io.Serializable;

/** One point of an xy plot series: x is the time axis, y the value. */
public class XyPlotDataPoint implements Serializable {

	private static final long serialVersionUID = -4410306452367236017L;

	private double x;
	private double y;

	public XyPlotDataPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/**
	 * Changing x or y changes hashCode, so a point must not be mutated while it is a key in a hash
	 * set or map.
	 */
	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	@Override
	public int hashCode() {
		// Double.compare in equals and Double.hashCode agree: NaN equals NaN, while 0.0 and -0.0
		// differ in both.
		return 31 * Double.hashCode(x) + Double.hashCode(y);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		XyPlotDataPoint other = (XyPlotDataPoint) obj;
		return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
