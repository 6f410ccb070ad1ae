package com.melbevan.fdt.hmi.core.widgets.xyplot;

/** Class that extends the basic point and provides a flag to denote that this point is interpolated */
public class ExtendedPlotDataPoint extends XyPlotDataPoint {


	private static final long serialVersionUID = 3653306521545887636L;
	private boolean interpolated = false;
	/**
	 * Defaults to false, like the other flags, so a new point is neither frozen, interpolated nor
	 * deactivated.
	 */
	private boolean frozen; //indicate if the point is Freeze point or not

	/**
	 * Indicating if the cylinder is deactivated or not
	 */
	private boolean cylDeactive; 

	/**
	 * Constructor
	 * @param x the x value
	 * @param y the y value
	 */
	public ExtendedPlotDataPoint(double x, double y) {
		super(x, y);
	}

	/**
	 * @return the interpolated
	 */
	public boolean isInterpolated() {
		return interpolated;
	}

	/**
	 * @param interpolated the interpolated to set
	 */
	public void setInterpolated(boolean interpolated) {
		this.interpolated = interpolated;
	}

	/**
	 * @return the frozen
	 */
	public boolean isFrozen() {
		return frozen;
	}

	/**
	 * @param frozen the frozen to set
	 */
	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	/**
	 * @param cylDeactive the cylDeactive to set
	 */
	public void setCylDeactive(boolean cylDeactive) {
		this.cylDeactive = cylDeactive;
	}

	/**
	 * @return the cylDeactive
	 */
	public boolean getCylDeactive() {
		return cylDeactive;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (frozen ? 1231 : 1237);
		result = prime * result + (interpolated ? 1231 : 1237);
		result = prime * result + (cylDeactive ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// All three flags take part in equality and hashing, so changing one while the point is in
		// a hash-based collection changes how it is found.
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// The exact class check means this type never equals a plain XyPlotDataPoint or
		// ExtendedCommandPlotDataPoint.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ExtendedPlotDataPoint other = (ExtendedPlotDataPoint) obj;
		if (frozen != other.frozen) {
			return false;
		}
		if (interpolated != other.interpolated) {
			return false;
		}
		if (cylDeactive != other.cylDeactive) {
			return false;
		}
		return true;
	}
}
