package licenseserver;

import java.io.IOException;
import java.net.Proxy;

/**
 * STAND-IN for the license vendor's client library and the license server behind it, which
 * cannot be had. It contacts nothing and always refuses: no license is ever activated, returned
 * or recovered, and the server never answers a ping.
 */
public class LicenseServerClient {

    private final String serverUrl;

    /**
     * @param serverUrl address of the license server
     * @param proxy the proxy the requests would go through
     */
    public LicenseServerClient(String serverUrl, Proxy proxy) {
        this.serverUrl = serverUrl;
    }

    public void activate(String activationId) throws IOException {
        throw refused("activation");
    }

    public void returnLicense(String activationId) throws IOException {
        throw refused("return");
    }

    public void recover() throws IOException {
        throw refused("recovery");
    }

    public boolean ping() {
        return false;
    }

    private IOException refused(String request) {
        return new IOException("License server " + serverUrl + " refused the " + request + " request");
    }
}
