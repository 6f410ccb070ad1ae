package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * A DID the turbo variable vane test read, and whether the module answered it, in the session feedback.
 */
public class TurboVaneChargerDidResultType implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigInteger did;
    private boolean didResponded;

    public BigInteger getDid() {
        return did;
    }

    public void setDid(BigInteger did) {
        this.did = did;
    }

    public boolean isDidResponded() {
        return didResponded;
    }

    public void setDidResponded(boolean didResponded) {
        this.didResponded = didResponded;
    }
}
