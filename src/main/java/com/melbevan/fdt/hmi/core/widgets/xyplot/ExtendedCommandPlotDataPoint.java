package com.melbevan.fdt.hmi.core.widgets.xyplot;

/** Class that extends the basic point and provides a flag to denote that this point was commanded */
public class ExtendedCommandPlotDataPoint extends XyPlotDataPoint {

	
	private static final long serialVersionUID = 8238891448302243272L;
	private boolean commanded = false;
	private String signalId;

	public ExtendedCommandPlotDataPoint(double x, double y) {
		super(x, y);
	}

	/**
	 * @return the commanded
	 */
	public boolean isCommanded() {
		return commanded;
	}

	/**
	 * @param commanded the commanded to set
	 */
	public void setCommanded(boolean commanded) {
		this.commanded = commanded;
	}

	/**
	 * @return the signal being used
	 */
	public String getSignalId() {
		return signalId;
	}

	/**
	 * @param signal the signal used for this point
	 */
	public void setSignalId(String signal) {
		this.signalId = signal;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (commanded ? 1231 : 1237);
		result = prime * result + ((signalId == null) ? 0 : signalId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Changing commanded or signalId changes the hash, so a point's value is not stable while
		// it sits in a hash-based collection.
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// The exact class check means a plain XyPlotDataPoint or any other subclass never equals
		// this type, even with the same x and y.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ExtendedCommandPlotDataPoint other = (ExtendedCommandPlotDataPoint) obj;
		if (commanded != other.commanded) {
			return false;
		}
		if (signalId == null) {
			if (other.signalId != null) {
				return false;
			}
		} else if (!signalId.equals(other.signalId)) {
			return false;
		}
		return true;
	}

}
