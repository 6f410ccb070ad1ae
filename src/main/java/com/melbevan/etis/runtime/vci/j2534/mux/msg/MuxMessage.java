package com.melbevan.etis.runtime.vci.j2534.mux.msg;

/**
 * One message as the pass-thru device received it.
 */
public interface MuxMessage {
}
