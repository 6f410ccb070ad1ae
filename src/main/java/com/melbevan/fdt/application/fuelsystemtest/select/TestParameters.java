/*
 * Carries the firing order, the flow thresholds and the retest limit for a test; each setter
 * returns this, so calls chain, e.g. setFlowMax(300).setFlowMin(100).
 */
package com.melbevan.fdt.application.fuelsystemtest.select;

public class TestParameters {

	private String firingOrder;
	private int flowmax;
	private int flowmin;
	private int rifRetestLimit;

	public TestParameters setFiringOrder(String firingOrder) {
		this.firingOrder = firingOrder;
		return this;
	}

	public TestParameters setFlowMax(int flowmax) {
		this.flowmax = flowmax;
		return this;
	}

	public TestParameters setFlowMin(int flowmin) {
		this.flowmin = flowmin;
		return this;
	}

	public TestParameters setRifRetestLimit(int limit) {
		this.rifRetestLimit = limit;
		return this;
	}

	public String getFiringOrder() {
		return firingOrder;
	}

	public int getFlowmax() {
		return flowmax;
	}

	public int getFlowmin() {
		return flowmin;
	}

	public int getRifRetestLimit() {
		return rifRetestLimit;
	}

	public int getNumberOfCylinders() {
		// Counts comma-separated entries, e.g. "1,5,3,6,2,4" gives 6; an empty string gives 1, and
		// a null firing order throws NullPointerException.
		return getFiringOrder().split(",").length;
	}
}
