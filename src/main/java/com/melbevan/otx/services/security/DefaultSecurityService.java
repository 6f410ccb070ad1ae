/*
 * Gets security keys and security bytes overrides over REST from the back end whose location is a
 * system property, and parses the JSON answers with Jackson. Both key methods end in one GET whose
 * path is built from node address, level and seed, all upper-cased. The overrides call reads a
 * JSON array and turns each hex byte string into bytes. Any IOException from the request or the
 * parse is wrapped in SecurityServiceException, so callers deal with one checked type.
 */
package com.melbevan.otx.services.security;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.otx.services.rest.client.RestClient;
import com.melbevan.otx.services.security.bytes.override.MdxSecurityBytesOverride;
import com.melbevan.otx.services.security.command.KeyFromSeedResponse;
import com.melbevan.otx.services.security.exception.SecurityServiceException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The platform's {@link SecurityService}: a client of the security service of the dealer back end
 * (FORD_FDSP_LOCATION), which works out the key for a module's seed: GET
 * "/security/keys/NODE/LEVEL/SEED" answers {"securityKey": "HEX"}; "/security/overrides" lists the
 * security bytes overrides.
 */
public class DefaultSecurityService implements SecurityService {

    /**
     * The base location is read once, when the service is built, so a later change to the property
     * does not reach this instance.
     */
    private final RestClient backEnd = new RestClient(SystemProperties.getProperty(SystemPropertyType.FORD_FDSP_LOCATION));

    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public KeyFromSeedResponse keyFromSeed(String vin, String nodeAddress, String partNumber, String securityLevel,
            String seed) throws SecurityServiceException {
        // Goes through the offline lookup, so the key comes from the same GET path of node, level
        // and seed.
        return keyFromSeedOffline(nodeAddress, securityLevel, seed, partNumber);
    }

    @Override
    public KeyFromSeedResponse keyFromSeedOffline(String nodeAddress, String securityLevel, String seed,
            String partNumber) throws SecurityServiceException {
        try {
            // Each part is upper-cased, so seeds "1a2b" and "1A2B" ask for the same key. A null
            // argument throws NullPointerException before any request is made.
            JsonNode answer = mapper.readTree(backEnd.get("/security/keys/" + nodeAddress.toUpperCase() + "/"
                    + securityLevel.toUpperCase() + "/" + seed.toUpperCase()));
            // A missing securityKey field gives empty text rather than an error, because path()
            // yields a missing node.
            return new KeyFromSeedResponse(answer.path("securityKey").asText());
        } catch (IOException e) {
            throw new SecurityServiceException("No key for the seed of module " + nodeAddress, e);
        }
    }

    @Override
    public List<MdxSecurityBytesOverride> getAllSecurityBytesOverrides() throws SecurityServiceException {
        List<MdxSecurityBytesOverride> overrides = new ArrayList<>();
        try {
            // Goes through the elements of the returned JSON array; an empty array gives an empty
            // list.
            for (JsonNode override : mapper.readTree(backEnd.get("/security/overrides"))) {
                overrides.add(new MdxSecurityBytesOverride(override.path("nodeAddress").asText(),
                        override.path("securityLevel").asText(), hex(override.path("securityBytes").asText())));
            }
        } catch (IOException e) {
            throw new SecurityServiceException("Security bytes overrides not available", e);
        }
        return overrides;
    }

    private static byte[] hex(String text) {
        // Each byte takes two hex digits: "0AFF" gives {0x0A, (byte) 0xFF, which is -1}. An odd
        // trailing digit is dropped by the division. A non-hex pair throws NumberFormatException,
        // which is not wrapped.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
