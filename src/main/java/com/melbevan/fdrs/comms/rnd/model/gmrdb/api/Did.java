package com.melbevan.fdrs.comms.rnd.model.gmrdb.api;

import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.fdrs.core.model.common.api.SubField;

import java.util.List;

/**
 * A data identifier (DID) of the GMRDB.
 */
public interface Did {

    String getName();

    DidType getDidType();

    List<? extends SubField> getSubFields();
}
