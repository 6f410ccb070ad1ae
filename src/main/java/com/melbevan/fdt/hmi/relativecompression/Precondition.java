/*
 * Mutable holder for four boolean flags, koeo, wot, batt and brake, each false until its setter is
 * called; PreconditionTestData keeps a short queue of these objects.
 */
package com.melbevan.fdt.hmi.relativecompression;

public class Precondition {
    
    private boolean koeo;
    private boolean wot;
    private boolean batt;
    private boolean brake;
    
    public boolean isKoeo() {
        return koeo;
    }
    public void setKoeo(boolean koeo) {
        this.koeo = koeo;
    }
    public boolean isWot() {
        return wot;
    }
    public void setWot(boolean wot) {
        this.wot = wot;
    }
    public boolean isBatt() {
        return batt;
    }
    public void setBatt(boolean batt) {
        this.batt = batt;
    }
    public boolean isBrake() {
        return brake;
    }
    public void setBrake(boolean brake) {
        this.brake = brake;
    }
   

}
