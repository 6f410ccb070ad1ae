package com.melbevan.otx.server;

/**
 * The local server of the OTX runtime, which serves the graphics of ETIS screens.
 */
public interface OtxServer {

    int getServerPort();
}
