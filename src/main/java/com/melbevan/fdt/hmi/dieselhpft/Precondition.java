/*
 * Holds the six pass flags of one precondition check as a plain bean stored in
 * PreconditionTestData; each flag is false until its setter runs.
 */
package com.melbevan.fdt.hmi.dieselhpft;

public class Precondition {
	
	private boolean koer;
	private boolean park;
 	private boolean brake;
 	private boolean ac;
 	private boolean rpmPass;
 	private boolean eomPass;
 	
 	public Precondition(){}
 	
 	public boolean isKoer() {
 		return koer;
 	}
 	
 	/**
 	 * Setters only assign, and no flag depends on another.
 	 */
 	public void setKoer(final boolean Koer) {
 		this.koer = Koer;
 	}
 	
 	public boolean isPark() {
 		return park;
 	}
 	
 	public void setPark(final boolean Park) {
 		this.park = Park;
 	}
 	
 	public boolean isBrake() {
 		return brake;
 	}
 	
 	public void setBrake(final boolean Brake) {
 		this.brake = Brake;
 	}
 	
 	public boolean isAC() {
 		return ac;
 	}
 	
 	public void setAC(final boolean Ac) {
 		this.ac = Ac;
 	}
 	
 	public boolean isRpmPass() {
 		return rpmPass;
 	}
 	
 	public void setRpmPass(final boolean RPMPASS) {
 		this.rpmPass = RPMPASS;
 	}
 	
 	public boolean isEomPass() {
 		return eomPass;
 	}
 	
 	public void setEomPass(final boolean Eompass) {
 		this.eomPass = Eompass;
 	}

	@Override
	public String toString() {
		// A new instance prints as Precondition{koer=false, park=false, brake=false, ac=false,
		// rpmPass=false, eomPass=false}.
		return "Precondition{" + "koer=" + koer + ", park=" + park
				+ ", brake=" + brake + ", ac=" + ac + ", rpmPass=" + rpmPass
				+ ", eomPass=" + eomPass + '}';
	}
}
