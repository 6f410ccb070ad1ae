/*
 * Mutable bean that holds one failed flag for each of the clutches B to F. DefaultCDFDiagClient
 * passes this class to the back-end call, which fills the flags through the setters. The bean has
 * no constructor of its own, so the implicit no-argument one is used.
 */
package com.melbevan.otx.services.rest.client.fdsp.cdfdiag.model;

/**
 * The clutch diagnosis service's answer: which of the transmission clutches B to F failed.
 */
public class ClutchDiagResults {

    /**
     * Like the four flags below, this stays at Java's default of false until its setter is called.
     * A clutch the answer never reports therefore reads the same as one judged not failed.
     */
    private boolean transBClutchFailed;
    private boolean transCClutchFailed;
    private boolean transDClutchFailed;
    private boolean transEClutchFailed;
    private boolean transFClutchFailed;

    public boolean isTransBClutchFailed() {
        return transBClutchFailed;
    }

    public void setTransBClutchFailed(boolean transBClutchFailed) {
        this.transBClutchFailed = transBClutchFailed;
    }

    public boolean isTransCClutchFailed() {
        return transCClutchFailed;
    }

    public void setTransCClutchFailed(boolean transCClutchFailed) {
        this.transCClutchFailed = transCClutchFailed;
    }

    public boolean isTransDClutchFailed() {
        return transDClutchFailed;
    }

    public void setTransDClutchFailed(boolean transDClutchFailed) {
        this.transDClutchFailed = transDClutchFailed;
    }

    public boolean isTransEClutchFailed() {
        return transEClutchFailed;
    }

    public void setTransEClutchFailed(boolean transEClutchFailed) {
        this.transEClutchFailed = transEClutchFailed;
    }

    public boolean isTransFClutchFailed() {
        return transFClutchFailed;
    }

    public void setTransFClutchFailed(boolean transFClutchFailed) {
        this.transFClutchFailed = transFClutchFailed;
    }
}
