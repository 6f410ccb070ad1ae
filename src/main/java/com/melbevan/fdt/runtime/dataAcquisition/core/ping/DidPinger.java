package com.melbevan.fdt.runtime.dataAcquisition.core.ping;

import java.util.List;

import com.melbevan.etis.runtime.mdx.Did;

/**
 * Makes ping requests for DIDs handed out by a data-acquisition core.
 */
public interface DidPinger {

    DidPingRequest ping(List<Did> dids);
}
