package com.melbevan.fdt.diagnostic.message.parser.query;

import com.melbevan.fdrs.comms.rnd.model.gmrdb.api.Did;
import com.melbevan.fdrs.comms.rnd.model.gmrdb.api.Dtc;
import com.melbevan.fdrs.comms.rnd.model.gmrdb.api.Ecu;
import com.melbevan.fdrs.comms.rnd.query.api.QueryException;

/**
 * Looks up ECUs, DIDs and DTCs in a GMRDB. Each lookup returns null when the GMRDB holds no match.
 */
public interface GMRDBQueryProcessor {

	Ecu getEcuByAddress(int nodeAddress) throws QueryException;

	Did getDidByNumber(int didNumber) throws QueryException;

	Dtc getDtcByNumber(int dtcNumber) throws QueryException;
}
