/*
 * STAND-IN for the vehicle. No real vehicle is reachable from this machine, so this plain
 * simulated vehicle answers each diagnostic request from a data file written by a tester
 * (JSON, see stubs/vehicle-data/example-vehicle.json). It only looks data up and frames
 * UDS/OBD answers; every result the program shows is computed by the program's own code.
 */
package simulation.vehicle;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A simulated vehicle: per module address (hex CAN request id, for example "7E0"), the DIDs,
 * OBD PIDs, mode 06 monitor test records, mode 09 info type items, routine results, IO control states, DTCs with status, OBD freeze frame 0 by PID, their snapshot records (DTC to
 * the record bytes a 19 04 answer carries after the status), memory bytes by address, forced negative responses (request
 * hex prefix to response code) and security seed/key pairs of the data file. A DID's value may
 * instead be a sequence over time, {ms: hex data}: from each listed time on, counted from the
 * module's first request or from the last start of its periodic transmission, the DID holds that
 * data. A routine's results may be such a sequence too: a results request (31 03) is answered once
 * the first listed time has come, with the results of that time. A DID the module lists under
 * "ioControlReadback" reads back the state a short-term adjustment (0x2F 03) sets until control
 * returns to the module (0x2F 00). DIDs defined dynamically (0x2C) are sent on their own as periodic messages (0x2A) to the
 * {@link PeriodicListener}, each at its transmission mode's period.
 */
public class SimulatedVehicle {

    /** The functional (broadcast) request address. */
    public static final int FUNCTIONAL_ADDRESS = 0x7DF;

    private final double batteryVoltage;

    private final Map<Integer, Module> modules = new TreeMap<>();

    /** The period of each 0x2A transmission mode: slow, medium, fast. */
    private static final long[] PERIOD_MS = { 0, 100, 50, 25 };

    /** Receives the periodic messages the modules send on their own. */
    public interface PeriodicListener {

        /** One periodic message of the module: the periodic identifier, then the DID record. */
        void received(int moduleAddress, byte[] message, long timestampMicros);
    }

    private volatile PeriodicListener periodicListener;

    private ScheduledExecutorService scheduler;

    /** The DIDs written to each module (0x2E), by module address: a module keeps them across reconnects. */
    private final Map<Integer, Map<Integer, byte[]>> writtenDids;

    public SimulatedVehicle(File dataFile) throws IOException {
        this(dataFile, new TreeMap<>());
    }

    /**
     * @param writtenDids the DIDs written to the modules while earlier connected, by module
     *        address; they replace the data file's values, and this vehicle's writes are added
     */
    public SimulatedVehicle(File dataFile, Map<Integer, Map<Integer, byte[]>> writtenDids) throws IOException {
        this.writtenDids = writtenDids;
        JsonNode root = new ObjectMapper().readTree(dataFile);
        batteryVoltage = root.path("batteryVoltage").asDouble(12.6);
        for (Iterator<Map.Entry<String, JsonNode>> it = root.path("modules").fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> entry = it.next();
            modules.put(Integer.parseInt(entry.getKey(), 16), new Module(Integer.parseInt(entry.getKey(), 16), entry.getValue()));
        }
    }

    /** The battery voltage on the DLC, in volts. */
    public double getBatteryVoltage() {
        return batteryVoltage;
    }

    /**
     * Answers a request to one address, or to every module for the functional address. The map
     * holds each answering module's address and answer; it is empty when no module answers.
     */
    public synchronized Map<Integer, byte[]> request(int address, byte[] request) {
        Map<Integer, byte[]> answers = new LinkedHashMap<>();
        for (Map.Entry<Integer, Module> module : modules.entrySet()) {
            if (address == FUNCTIONAL_ADDRESS || address == module.getKey()) {
                long pending = module.getValue().pendingMs(request);
                if (pending > 0) {
                    try {
                        Thread.sleep(pending);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                byte[] answer = module.getValue().answer(request, address == FUNCTIONAL_ADDRESS);
                if (answer != null) {
                    answers.put(module.getKey(), answer);
                }
            }
        }
        return answers;
    }

    public void setPeriodicListener(PeriodicListener listener) {
        periodicListener = listener;
    }

    /** Stops sending periodic messages. */
    public synchronized void close() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private synchronized ScheduledExecutorService scheduler() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "simulated-vehicle-periodic");
                thread.setDaemon(true);
                return thread;
            });
        }
        return scheduler;
    }

    /** One module's data and state. */
    private final class Module {

        private final int address;

        /** DIDs whose value is a sequence over time: ms after the clock start to data. */
        private final Map<Integer, TreeMap<Long, byte[]>> sequences = new TreeMap<>();

        private long clockStart = -1;

        /** Dynamically defined DIDs: each portion's source DID, position (from 1) and size. */
        private final Map<Integer, List<int[]>> dynamicDids = new TreeMap<>();

        /** The periodic identifiers being sent, and the task sending them. */
        private final Set<Integer> periodicIds = new LinkedHashSet<>();

        private ScheduledFuture<?> periodicTask;

        private final Map<Integer, byte[]> dids = new TreeMap<>();

        private final Map<Integer, byte[]> pids = new TreeMap<>();

        /** OBD monitor (mode 06) test records by OBDMID: TID, unit and scaling ID, value, min, max. */
        private final Map<Integer, byte[]> obdMonitors = new TreeMap<>();

        /** OBD vehicle information (mode 09) data items by info type. */
        private final Map<Integer, List<byte[]>> infoTypes = new TreeMap<>();

        private final Map<Integer, byte[]> routines = new TreeMap<>();

        /** Routine results that come over time: ms after the clock start to result bytes. */
        private final Map<Integer, TreeMap<Long, byte[]>> routineSequences = new TreeMap<>();

        /** Routine results for one option record: routine id and option bytes, for example "403805". */
        private final Map<String, byte[]> routineRecords = new TreeMap<>();

        private final Map<Integer, byte[]> ioControls = new TreeMap<>();

        /** DIDs that read back their IO control state while a short-term adjustment holds them ("ioControlReadback"). */
        private final Set<Integer> readback = new TreeSet<>();

        /** DIDs held by a short-term adjustment (2F 03) until control returns to the module (2F 00). */
        private final Set<Integer> adjusted = new TreeSet<>();

        private final Map<Integer, Integer> dtcs = new TreeMap<>();

        private final Map<Integer, byte[]> snapshots = new TreeMap<>();

        /** OBD freeze frame 0 by PID (PID 02: the DTC that stored it), read by mode 02. */
        private final Map<Integer, byte[]> freezeFrame = new TreeMap<>();

        private final Map<String, Integer> negativeResponses = new LinkedHashMap<>();

        private final Map<Integer, byte[][]> security = new TreeMap<>();

        /** Memory bytes by start address, read by ReadMemoryByAddress. */
        private final Map<Long, byte[]> memory = new TreeMap<>();

        private int seedSentForLevel = -1;

        private int unlockedLevel = -1;

        Module(int address, JsonNode node) {
            this.address = address;
            node.path("dids").fields().forEachRemaining(e -> {
                if (e.getValue().isObject()) {
                    TreeMap<Long, byte[]> sequence = sequence(e.getValue());
                    sequences.put(Integer.parseInt(e.getKey(), 16), sequence);
                    dids.put(Integer.parseInt(e.getKey(), 16), sequence.firstEntry().getValue());
                } else {
                    dids.put(Integer.parseInt(e.getKey(), 16), hex(e.getValue().asText()));
                }
            });
            writtenDids.getOrDefault(address, Collections.emptyMap()).forEach((id, data) -> {
                sequences.remove(id);
                dids.put(id, data);
            });
            readHexMap(node.path("pids"), pids);
            readHexMap(node.path("obdMonitors"), obdMonitors);
            node.path("infoTypes").fields().forEachRemaining(e -> {
                List<byte[]> items = new ArrayList<>();
                e.getValue().forEach(item -> items.add(hex(item.asText())));
                infoTypes.put(Integer.parseInt(e.getKey(), 16), items);
            });
            node.path("routines").fields().forEachRemaining(e -> {
                if (e.getValue().isObject()) {
                    TreeMap<Long, byte[]> sequence = sequence(e.getValue());
                    routineSequences.put(Integer.parseInt(e.getKey(), 16), sequence);
                    routines.put(Integer.parseInt(e.getKey(), 16), sequence.firstEntry().getValue());
                } else {
                    routines.put(Integer.parseInt(e.getKey(), 16), hex(e.getValue().asText()));
                    routineRecords.put(e.getKey().toUpperCase(), hex(e.getValue().asText()));
                }
            });
            readHexMap(node.path("ioControls"), ioControls);
            node.path("ioControlReadback").forEach(id -> readback.add(Integer.parseInt(id.asText(), 16)));
            readHexMap(node.path("snapshots"), snapshots);
            readHexMap(node.path("freezeFrame"), freezeFrame);
            node.path("dtcs").fields().forEachRemaining(e -> dtcs.put(Integer.parseInt(e.getKey(), 16),
                    Integer.parseInt(e.getValue().asText(), 16)));
            node.path("negativeResponses").fields().forEachRemaining(e -> negativeResponses
                    .put(e.getKey().toUpperCase(), Integer.parseInt(e.getValue().asText(), 16)));
            node.path("memory").fields().forEachRemaining(e -> memory.put(Long.parseLong(e.getKey(), 16),
                    hex(e.getValue().asText())));
            node.path("security").fields().forEachRemaining(e -> security.put(Integer.parseInt(e.getKey(), 16),
                    new byte[][] { hex(e.getValue().path("seed").asText()), hex(e.getValue().path("key").asText()) }));
        }

        /**
         * How long the module takes before it answers: a results request (31 03) of a routine whose
         * results come over time waits until the first listed time, as a module answers response
         * pending until its routine has run.
         */
        synchronized long pendingMs(byte[] request) {
            if (request.length < 4 || (request[0] & 0xFF) != 0x31 || (request[1] & 0xFF) != 0x03) {
                return 0;
            }
            TreeMap<Long, byte[]> sequence = routineSequences.get(((request[2] & 0xFF) << 8) | (request[3] & 0xFF));
            if (sequence == null || clockStart < 0) {
                return 0;
            }
            return sequence.firstKey() - (System.currentTimeMillis() - clockStart);
        }

        synchronized byte[] answer(byte[] request, boolean functional) {
            if (clockStart < 0) {
                clockStart = System.currentTimeMillis();
            }
            int sid = request[0] & 0xFF;
            String requestHex = toHex(request);
            for (Map.Entry<String, Integer> nrc : negativeResponses.entrySet()) {
                if (requestHex.startsWith(nrc.getKey())) {
                    return negative(sid, nrc.getValue());
                }
            }
            switch (sid) {
                case 0x01:
                    return obdPid(request, functional);
                case 0x02:
                    return obdFreezeFrame(request, functional);
                case 0x03:
                    return obdDtcs(0x43, 0x08);
                case 0x06:
                    return obdMonitorResults(request, functional);
                case 0x07:
                    return obdDtcs(0x47, 0x04);
                case 0x04:
                    dtcs.clear();
                    return new byte[] { 0x44 };
                case 0x09:
                    return vehicleInfo(request, functional);
                case 0x10:
                    seedSentForLevel = -1;
                    unlockedLevel = -1;
                    return new byte[] { 0x50, (byte) (request[1] & 0x7F), 0x00, 0x32, 0x01, (byte) 0xF4 };
                case 0x11:
                    return new byte[] { 0x51, request[1] };
                case 0x14:
                    dtcs.clear();
                    return new byte[] { 0x54 };
                case 0x19:
                    return readDtcs(request);
                case 0x22:
                    return readDids(request);
                case 0x23:
                    return readMemory(request);
                case 0x27:
                    return securityAccess(request);
                case 0x2A:
                    return readPeriodic(request);
                case 0x2C:
                    return defineDid(request);
                case 0x2E:
                    return writeDid(request);
                case 0x2F:
                    return ioControl(request);
                case 0x31:
                    return routine(request);
                case 0x3E:
                    return new byte[] { 0x7E, 0x00 };
                default:
                    return negative(sid, 0x11);
            }
        }

        private byte[] obdPid(byte[] request, boolean functional) {
            byte[] data = pids.get(request[1] & 0xFF);
            if (data == null) {
                return functional ? null : negative(0x01, 0x31);
            }
            return join(new byte[] { 0x41, request[1] }, data);
        }

        private byte[] obdFreezeFrame(byte[] request, boolean functional) {
            byte[] data = request.length > 2 && request[2] == 0 ? freezeFrame.get(request[1] & 0xFF) : null;
            if (data == null) {
                return functional ? null : negative(0x02, 0x31);
            }
            return join(new byte[] { 0x42, request[1], request[2] }, data);
        }

        private byte[] obdDtcs(int responseSid, int statusBit) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(responseSid);
            int count = 0;
            ByteArrayOutputStream codes = new ByteArrayOutputStream();
            for (Map.Entry<Integer, Integer> dtc : dtcs.entrySet()) {
                if ((dtc.getValue() & statusBit) != 0) {
                    codes.write(dtc.getKey() >> 16);
                    codes.write(dtc.getKey() >> 8);
                    count++;
                }
            }
            out.write(count);
            return join(out.toByteArray(), codes.toByteArray());
        }

        /**
         * Mode 09: info type 02 answers the VIN held in DID F190, other info types the items of the
         * data file with their count, and a request for 00, 20, ... the bitmaps of the info types
         * held.
         */
        private byte[] vehicleInfo(byte[] request, boolean functional) {
            Map<Integer, List<byte[]>> held = new TreeMap<>(infoTypes);
            if (dids.containsKey(0xF190)) {
                held.put(0x02, Collections.singletonList(dids.get(0xF190)));
            }
            int type = request[1] & 0xFF;
            if (type % 0x20 == 0) {
                return held.isEmpty() ? (functional ? null : negative(0x09, 0x31)) : supportBitmaps(0x49, request, held.keySet());
            }
            List<byte[]> items = held.get(type);
            if (items == null) {
                return functional ? null : negative(0x09, 0x31);
            }
            byte[] answer = { 0x49, (byte) type, (byte) items.size() };
            for (byte[] item : items) {
                answer = join(answer, item);
            }
            return answer;
        }

        /**
         * Mode 06: a request for OBDMIDs 00, 20, ... answers their support bitmaps; a request for
         * one OBDMID answers each of its test records after the OBDMID.
         */
        private byte[] obdMonitorResults(byte[] request, boolean functional) {
            int mid = request[1] & 0xFF;
            if (mid % 0x20 == 0) {
                return obdMonitors.isEmpty() ? (functional ? null : negative(0x06, 0x31))
                        : supportBitmaps(0x46, request, obdMonitors.keySet());
            }
            byte[] records = obdMonitors.get(mid);
            if (records == null) {
                return functional ? null : negative(0x06, 0x31);
            }
            byte[] answer = { 0x46 };
            for (int i = 0; i + 8 <= records.length; i += 8) {
                answer = join(join(answer, new byte[] { (byte) mid }), Arrays.copyOfRange(records, i, i + 8));
            }
            return answer;
        }

        /**
         * For each range asked for (00, 20, 40, ...; repeats left out) the range and four bytes with a
         * bit, highest first, for each ID held in the 32 after it; the last bit also tells that IDs
         * are held beyond the range.
         */
        private static byte[] supportBitmaps(int responseSid, byte[] request, Set<Integer> held) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(responseSid);
            Set<Integer> ranges = new LinkedHashSet<>();
            for (int i = 1; i < request.length; i++) {
                if ((request[i] & 0xFF) % 0x20 == 0) {
                    ranges.add(request[i] & 0xFF);
                }
            }
            for (int range : ranges) {
                long bits = 0;
                for (int id : held) {
                    if (id > range && id <= range + 0x20) {
                        bits |= 1L << (range + 0x20 - id);
                    } else if (id > range + 0x20) {
                        bits |= 1;
                    }
                }
                out.write(range);
                for (int shift = 24; shift >= 0; shift -= 8) {
                    out.write((int) (bits >> shift) & 0xFF);
                }
            }
            return out.toByteArray();
        }

        private byte[] readDtcs(byte[] request) {
            int sub = request[1] & 0xFF;
            int mask = request.length > 2 ? request[2] & 0xFF : 0xFF;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int count = 0;
            for (Map.Entry<Integer, Integer> dtc : dtcs.entrySet()) {
                if ((dtc.getValue() & mask) != 0) {
                    out.write(dtc.getKey() >> 16);
                    out.write(dtc.getKey() >> 8);
                    out.write(dtc.getKey());
                    out.write(dtc.getValue());
                    count++;
                }
            }
            if (sub == 0x01) {
                return new byte[] { 0x59, 0x01, (byte) 0xFF, 0x01, (byte) (count >> 8), (byte) count };
            }
            if (sub == 0x02) {
                return join(new byte[] { 0x59, 0x02, (byte) 0xFF }, out.toByteArray());
            }
            if (sub == 0x04 && request.length >= 5) {
                int code = ((request[2] & 0xFF) << 16) | ((request[3] & 0xFF) << 8) | (request[4] & 0xFF);
                Integer status = dtcs.get(code);
                if (status == null) {
                    return negative(0x19, 0x31);
                }
                byte[] records = snapshots.getOrDefault(code, new byte[0]);
                return join(new byte[] { 0x59, 0x04, request[2], request[3], request[4], (byte) (int) status }, records);
            }
            return negative(0x19, 0x12);
        }

        private byte[] readDids(byte[] request) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0x62);
            for (int i = 1; i + 1 < request.length; i += 2) {
                int id = ((request[i] & 0xFF) << 8) | (request[i + 1] & 0xFF);
                byte[] data = did(id);
                if (data == null) {
                    return negative(0x22, 0x31);
                }
                out.write(request, i, 2);
                out.write(data, 0, data.length);
            }
            return out.toByteArray();
        }

        /** 23 format address size: the format's low nibble is the address length, its high one the size length. */
        private byte[] readMemory(byte[] request) {
            int addressLength = request[1] & 0x0F;
            int sizeLength = (request[1] & 0xF0) >> 4;
            long address = 0;
            int size = 0;
            for (int i = 0; i < addressLength; i++) {
                address = (address << 8) | (request[2 + i] & 0xFF);
            }
            for (int i = 0; i < sizeLength; i++) {
                size = (size << 8) | (request[2 + addressLength + i] & 0xFF);
            }
            byte[] data = memory.get(address);
            if (data == null || data.length < size) {
                return negative(0x23, 0x31);
            }
            return join(new byte[] { 0x63 }, Arrays.copyOf(data, size));
        }

        private byte[] writeDid(byte[] request) {
            int id = ((request[1] & 0xFF) << 8) | (request[2] & 0xFF);
            if (!dids.containsKey(id)) {
                return negative(0x2E, 0x31);
            }
            if (!security.isEmpty() && unlockedLevel < 0) {
                return negative(0x2E, 0x33);
            }
            sequences.remove(id);
            dids.put(id, Arrays.copyOfRange(request, 3, request.length));
            writtenDids.computeIfAbsent(address, a -> new TreeMap<>()).put(id, dids.get(id));
            return new byte[] { 0x6E, request[1], request[2] };
        }

        /** The DID's data now: a dynamic DID's portions of its source DIDs, or the data file's value. */
        private byte[] did(int id) {
            List<int[]> portions = dynamicDids.get(id);
            if (portions != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int[] portion : portions) {
                    byte[] source = did(portion[0]);
                    out.write(source, portion[1] - 1, portion[2]);
                }
                return out.toByteArray();
            }
            if (readback.contains(id) && adjusted.contains(id) && dids.containsKey(id)) {
                // the adjusted state is the DID's data followed by its control mask
                return Arrays.copyOf(ioControls.get(id), dids.get(id).length);
            }
            TreeMap<Long, byte[]> sequence = sequences.get(id);
            if (sequence == null) {
                return dids.get(id);
            }
            Map.Entry<Long, byte[]> step = sequence.floorEntry(System.currentTimeMillis() - clockStart);
            return step == null ? sequence.firstEntry().getValue() : step.getValue();
        }

        /**
         * 2C 01 id (source DID, position, size)...: defines the DID from portions of held DIDs; 2C 03
         * [id]: clears one DID, or all.
         */
        private byte[] defineDid(byte[] request) {
            int sub = request[1] & 0xFF;
            if (sub == 0x03 && request.length == 2) {
                dynamicDids.clear();
                return new byte[] { 0x6C, 0x03 };
            }
            if ((sub != 0x01 && sub != 0x03) || request.length < 4) {
                return negative(0x2C, 0x12);
            }
            int id = ((request[2] & 0xFF) << 8) | (request[3] & 0xFF);
            if (sub == 0x03) {
                dynamicDids.remove(id);
                return new byte[] { 0x6C, 0x03, request[2], request[3] };
            }
            List<int[]> portions = new ArrayList<>(dynamicDids.getOrDefault(id, new ArrayList<>()));
            for (int i = 4; i + 3 < request.length; i += 4) {
                int[] portion = { ((request[i] & 0xFF) << 8) | (request[i + 1] & 0xFF), request[i + 2] & 0xFF, request[i + 3] & 0xFF };
                byte[] source = dids.get(portion[0]);
                if (source == null || portion[1] < 1 || portion[1] - 1 + portion[2] > source.length) {
                    return negative(0x2C, 0x31);
                }
                portions.add(portion);
            }
            dynamicDids.put(id, portions);
            return new byte[] { 0x6C, 0x01, request[2], request[3] };
        }

        /**
         * 2A mode id...: modes 01-03 start sending the dynamic DIDs 0xF2id at the mode's period; 04
         * stops the given ones, or all.
         */
        private byte[] readPeriodic(byte[] request) {
            int mode = request.length > 1 ? request[1] & 0xFF : 0;
            if (mode == 0x04) {
                for (int i = 2; i < request.length; i++) {
                    periodicIds.remove(request[i] & 0xFF);
                }
                if (request.length == 2 || periodicIds.isEmpty()) {
                    periodicIds.clear();
                    stopPeriodic();
                }
                return new byte[] { 0x6A };
            }
            if (mode < 1 || mode > 3 || request.length < 3) {
                return negative(0x2A, 0x31);
            }
            for (int i = 2; i < request.length; i++) {
                if (!dynamicDids.containsKey(0xF200 | (request[i] & 0xFF))) {
                    return negative(0x2A, 0x31);
                }
            }
            if (periodicIds.isEmpty()) {
                clockStart = System.currentTimeMillis();
            }
            for (int i = 2; i < request.length; i++) {
                periodicIds.add(request[i] & 0xFF);
            }
            stopPeriodic();
            periodicTask = scheduler().scheduleAtFixedRate(this::sendPeriodic, 0, PERIOD_MS[mode],
                    TimeUnit.MILLISECONDS);
            return new byte[] { 0x6A };
        }

        private void stopPeriodic() {
            if (periodicTask != null) {
                periodicTask.cancel(false);
                periodicTask = null;
            }
        }

        private void sendPeriodic() {
            List<byte[]> messages = new ArrayList<>();
            long micros;
            synchronized (this) {
                micros = System.nanoTime() / 1000L;
                for (int id : periodicIds) {
                    messages.add(join(new byte[] { (byte) id }, did(0xF200 | id)));
                }
            }
            PeriodicListener listener = periodicListener;
            for (byte[] message : messages) {
                if (listener != null) {
                    listener.received(address, message, micros);
                }
            }
        }

        private byte[] securityAccess(byte[] request) {
            int level = request[1] & 0xFF;
            if (level % 2 == 1) {
                byte[][] pair = security.get(level);
                if (pair == null) {
                    return negative(0x27, 0x12);
                }
                seedSentForLevel = level;
                byte[] seed = unlockedLevel == level ? new byte[pair[0].length] : pair[0];
                return join(new byte[] { 0x67, (byte) level }, seed);
            }
            if (seedSentForLevel != level - 1) {
                return negative(0x27, 0x24);
            }
            byte[] key = Arrays.copyOfRange(request, 2, request.length);
            if (!Arrays.equals(key, security.get(level - 1)[1])) {
                seedSentForLevel = -1;
                return negative(0x27, 0x35);
            }
            unlockedLevel = level - 1;
            return new byte[] { 0x67, (byte) level };
        }

        /** 2F id control [state]: 00 return control, 03 short-term adjustment to the given state. */
        private byte[] ioControl(byte[] request) {
            int id = ((request[1] & 0xFF) << 8) | (request[2] & 0xFF);
            byte[] state = ioControls.get(id);
            if (state == null || request.length < 4) {
                return negative(0x2F, 0x31);
            }
            if ((request[3] & 0xFF) == 0x03) {
                state = Arrays.copyOfRange(request, 4, request.length);
                ioControls.put(id, state);
                adjusted.add(id);
            } else if ((request[3] & 0xFF) == 0x00) {
                adjusted.remove(id);
            }
            return join(new byte[] { 0x6F, request[1], request[2], request[3] }, state);
        }

        private byte[] routine(byte[] request) {
            int sub = request[1] & 0xFF;
            int id = ((request[2] & 0xFF) << 8) | (request[3] & 0xFF);
            byte[] result = routineRecords.getOrDefault(toHex(Arrays.copyOfRange(request, 2, request.length)),
                    routines.get(id));
            TreeMap<Long, byte[]> sequence = routineSequences.get(id);
            if (sequence != null && sub == 0x03) {
                Map.Entry<Long, byte[]> step = sequence.floorEntry(System.currentTimeMillis() - clockStart);
                result = step == null ? sequence.firstEntry().getValue() : step.getValue();
            }
            if (result == null) {
                return negative(0x31, 0x31);
            }
            byte[] head = { 0x71, (byte) sub, request[2], request[3] };
            return sub == 0x02 ? head : join(head, result);
        }

        private static byte[] negative(int sid, int nrc) {
            return new byte[] { 0x7F, (byte) sid, (byte) nrc };
        }

        private static void readHexMap(JsonNode node, Map<Integer, byte[]> target) {
            node.fields().forEachRemaining(e -> target.put(Integer.parseInt(e.getKey(), 16), hex(e.getValue().asText())));
        }
    }

    /** A value that comes over time, {ms: hex data}, by time. */
    static TreeMap<Long, byte[]> sequence(JsonNode steps) {
        TreeMap<Long, byte[]> sequence = new TreeMap<>();
        steps.fields().forEachRemaining(step -> sequence.put(Long.parseLong(step.getKey()), hex(step.getValue().asText())));
        return sequence;
    }

    static byte[] hex(String text) {
        String digits = text.replace(" ", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }

    private static byte[] join(byte[] a, byte[] b) {
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }
}
