package com.melbevan.etis.vehicle.beans.evis;

import java.io.Serializable;

/**
 * An OBD answer of one module as the vehicle information service keeps it.
 */
public interface OBDNodeResponseData extends Serializable {
}
