/*
 * Per-injector data: a number, a time difference, an error text, a completeness flag, and a
 * cylinder firing order array that is copied on the way in and on the way out, so no caller shares
 * the stored array.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.common;

import java.util.Arrays;

public class InjectorData   {	
	private int injNumber;
	private int injectorDiff;
	private String injectorerror;
	private String[] cylinderFiringOrder;
	private boolean allCylinderDataObtained; 
	    
	public int getInjectorNumber() {
		return injNumber;
	}
	
	public void setInjectorNumber(int injNumber) {
		this.injNumber = injNumber;
	}
 
	public int getInjectorTimeDiff() {
		return injectorDiff;
	}
	
	public void setInjectorTimeDiff(int injectorDiff) {
		this.injectorDiff = injectorDiff;
	}
	
	public String getInjectorerror() {  
		return injectorerror;
	}

	public void setInjectorerror(String injectorerror) {
		this.injectorerror = injectorerror;
	}
	   
	public String [] getCylinderFiringOrder() {
		if(cylinderFiringOrder != null){
		    return Arrays.copyOf(cylinderFiringOrder, cylinderFiringOrder.length);
		}else{
			// When no order has been set, returns a fresh array of six null entries rather than
			// null.
			return new String[6];
		}
	}

	public void setCylinderFiringOrder(String [] cylinderFiringOrder) {
		// A null argument throws NullPointerException when its length is read, and the field keeps
		// its previous value.
		this.cylinderFiringOrder = Arrays.copyOf(cylinderFiringOrder, cylinderFiringOrder.length);    
	}   
	
	public boolean isAllCylinderDataObtained() {    
	    return allCylinderDataObtained;
	}

	public void setAllCylinderDataObtained(boolean allCylinderDataObtained) {  
	    this.allCylinderDataObtained = allCylinderDataObtained;
	}
}
