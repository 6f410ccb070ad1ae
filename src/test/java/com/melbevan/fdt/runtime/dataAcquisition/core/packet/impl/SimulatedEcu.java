/*
 * Stands in for an ECU behind a service factory. transmit answers 0x2C definitions and clears and
 * 0x2A starts and stops from in-memory collections, and records every request it is sent. The MDX
 * that the base factory resolves against is a list of proxied objects searched by type, and also
 * by number for resolveByNumber. For each started dynamic DID, sendPeriodic builds a message from
 * the definition's portions and the records and hands it to receivePeriodicMessage. Tests set
 * records before sending, then read definitions, started and requests.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.packet.impl;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.Service2aSpecificParameters;
import com.melbevan.etis.runtime.mdx.Service2cSpecificParameters;
import com.melbevan.etis.runtime.mdx.TransmissionModeSupported;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.vci.j2534.api.ErrorCode;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test ECU answering services 0x2C and 0x2A from its DID records, and sending the records of its
 * started dynamic DIDs on {@link #sendPeriodic}. Its MDX lists the source DIDs, two dynamic DIDs
 * (0xF200, 0xF201) and one transmission mode (0x03).
 */
class SimulatedEcu extends AbstractServiceFactory {

    /**
     * Source DID number to the bytes of its record.
     */
    final Map<Integer, byte[]> records = new HashMap<>();
    /**
     * Dynamic DID to its portions in request order, each stored as {source DID, start position
     * from 1, size}.
     */
    final Map<Integer, List<int[]>> definitions = new HashMap<>();
    /**
     * Started dynamic DIDs in start order, which sendPeriodic follows.
     */
    final Set<Integer> started = new LinkedHashSet<>();
    final List<byte[]> requests = new ArrayList<>();
    /** when set, the NRC every 0x2C clear is refused with */
    Integer clearRefusal;
    /** when set, every 0x2C clear is first answered with response pending */
    boolean clearPending;

    SimulatedEcu(final long address, final List<MdxObject> mdx) {
        super(address, resolver(mdx));
    }

    static SimulatedEcu withDids(final long address, final Did... sourceDids) {
        List<MdxObject> mdx = new ArrayList<>(Arrays.asList(sourceDids));
        // The dynamic DIDs 0xF200 and 0xF201 that packets can be defined on.
        mdx.add(mdx(Did.class, "getNumber", 0xF200, "getDidType", DidType.DYNAMIC, "getName", "DDDI_F200"));
        mdx.add(mdx(Did.class, "getNumber", 0xF201, "getDidType", DidType.DYNAMIC, "getName", "DDDI_F201"));
        // 0x2A allows up to 4 elements per request and one transmission mode, 0x03.
        TransmissionModeSupported fast = mdx(TransmissionModeSupported.class, "getNumber", (byte) 0x03);
        mdx.add(mdx(Service2aSpecificParameters.class, "getTransmissionModeSupported", Collections.singletonList(fast),
            "getMaxElementsInRequest", 4L));
        // 0x2C allows 2 elements per request, so longer layouts need several requests.
        mdx.add(mdx(Service2cSpecificParameters.class, "getMaxElementsInRequest", 2L));
        return new SimulatedEcu(address, mdx);
    }

    /** An MDX object answering the named getters with the given values. */
    static <T> T mdx(final Class<T> type, final Object... getterValues) {
        // Arguments alternate getter name and value; an odd count throws
        // ArrayIndexOutOfBoundsException at the last name.
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < getterValues.length; i += 2) {
            values.put((String) getterValues[i], getterValues[i + 1]);
        }
        // equals and hashCode go by identity, toString shows the type and values, and any other
        // method returns its listed value or null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return type.getSimpleName() + values;
                default:
                    return values.get(method.getName());
            }
        }));
    }

    private static MdxResolver resolver(final List<MdxObject> mdx) {
        return (MdxResolver) Proxy.newProxyInstance(MdxResolver.class.getClassLoader(), new Class<?>[] {MdxResolver.class},
            (proxy, method, args) -> {
                List<Object> found = new ArrayList<>();
                for (MdxObject o : mdx) {
                    // Matches on the class given as first argument; resolveByNumber also needs the
                    // Did number to equal the second argument.
                    if (((Class<?>) args[0]).isInstance(o)
                        && (!method.getName().equals("resolveByNumber") || ((Did) o).getNumber() == ((Number) args[1]).intValue())) {
                        found.add(o);
                    }
                }
                // Methods named resolveAll... and resolveList return all matches; the others
                // return the first match, or null if there is none.
                return method.getName().startsWith("resolveAll") || method.getName().equals("resolveList") ? found
                    : found.isEmpty() ? null : found.get(0);
            });
    }

    @Override
    protected List<byte[]> transmit(final byte[] request) {
        requests.add(request);
        // Bytes 2-3 read as a 16-bit identifier, so 2C 01 F2 00 gives 0xF200; requests shorter
        // than 4 bytes give -1.
        int identifier = request.length >= 4 ? ((request[2] & 0xFF) << 8) | (request[3] & 0xFF) : -1;
        if (request[0] == 0x2C && request[1] == 0x01) {
            List<int[]> portions = definitions.computeIfAbsent(identifier, k -> new ArrayList<>());
            // Each complete 4-byte group after the header is one portion: 2-byte source DID,
            // position and size, and a trailing partial group is skipped. Groups are appended, so
            // several requests build one definition.
            for (int i = 4; i + 3 < request.length; i += 4) {
                portions.add(new int[] {((request[i] & 0xFF) << 8) | (request[i + 1] & 0xFF), request[i + 2], request[i + 3]});
            }
            // Positive response 6C 01 echoing the identifier.
            return Collections.singletonList(new byte[] {0x6C, 0x01, request[2], request[3]});
        }
        if (request[0] == 0x2C && request[1] == 0x03) {
            if (clearRefusal != null) {
                // Negative response 7F 2C with the set NRC; nothing is cleared.
                return Collections.singletonList(new byte[] {0x7F, 0x2C, clearRefusal.byteValue()});
            }
            // A clear without an identifier removes every definition.
            if (identifier < 0) {
                definitions.clear();
                if (clearPending) {
                    // 0x78 is the ISO 14229 response-pending code; the positive answer follows it.
                    return Arrays.asList(new byte[] {0x7F, 0x2C, 0x78}, new byte[] {0x6C, 0x03});
                }
                return Collections.singletonList(new byte[] {0x6C, 0x03});
            }
            definitions.remove(identifier);
            return Collections.singletonList(new byte[] {0x6C, 0x03, request[2], request[3]});
        }
        if (request[0] == 0x2A) {
            // Mode 0x04 stops sending, so every started DID is dropped.
            if (request[1] == 0x04) {
                started.clear();
            } else {
                for (int i = 2; i < request.length; i++) {
                    // Each byte after the mode is the low byte of a periodic identifier, so 0x00
                    // adds 0xF200.
                    started.add(0xF200 | (request[i] & 0xFF));
                }
            }
            return Collections.singletonList(new byte[] {0x6A});
        }
        // Other services get no response.
        return Collections.emptyList();
    }

    /** Sends one periodic message of each started dynamic DID, built from its portions. */
    void sendPeriodic(final long timestampMicros) {
        for (int dynamicDid : started) {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            // The message starts with the low byte of the dynamic DID.
            message.write(dynamicDid & 0xFF);
            for (int[] portion : definitions.get(dynamicDid)) {
                // Copies size bytes from the source record, starting at position - 1; for example
                // {0xF40C, 2, 1} copies F8 out of 1A F8.
                message.write(records.get(portion[0]), portion[1] - 1, portion[2]);
            }
            receivePeriodicMessage(message.toByteArray(), timestampMicros);
        }
    }

    /** The device reports it lost its connection while receiving. */
    void loseDevice() {
        // Passes the error through the base factory's periodic error path as a J2534 not-connected
        // error with the text "device unplugged".
        receivePeriodicError(new J2534Exception(ErrorCode.ERR_DEVICE_NOT_CONNECTED.getCode(), "device unplugged"));
    }
}
