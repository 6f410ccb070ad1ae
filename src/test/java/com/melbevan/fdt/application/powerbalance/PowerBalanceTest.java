/*
 * Exercises power balance in three ways. It feeds ProcessNewPbSignals one status-and-counter
 * sample plus four crank-time samples per cycle and checks the first buffered frame. It lets
 * SystemSelect copy FIRING_ORDER from the PCM's parameters into PowerBalanceImpl. It sends an
 * injector cut-out through startIOControl over proxied Comms, ModuleController and DidController,
 * which record each call. Samples are timestamped 16,000 apart from a field counter. The call
 * record and the refuseSecurity flag are instance fields, so each test method starts with them
 * empty and false.
 */
package com.melbevan.fdt.application.powerbalance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.powerbalance.select.ProcessNewPbSignals;
import com.melbevan.fdt.application.powerbalance.select.SystemSelect;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.hmi.powerbalance.CylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Power balance through its own code: the per-cylinder result from the PCM's crank DIDs of a
 * 4-cylinder engine (firing order 1,3,4,2), and the manual injector cut-out request it sends.
 */
public class PowerBalanceTest {

    private final Module pcm = new Module(0x7E0, "PCM");
    private long time;

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // The unchecked cast holds because the proxy implements exactly the requested interface.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /**
     * The value is packed into size bytes, and the signal covers 8 bits per byte, so size 2 gives
     * bits 0 to 15.
     */
    private void send(ProcessNewPbSignals processor, int did, int value, int size) {
        ApplicationSignal signal = new ApplicationSignal(new Signal(0, did, "S" + did, 0, 8 * size - 1, "GGDS", pcm,
                null, "", null));
        signal.setRawValue(new ByteCollection(value, size));
        time += 16000;
        final long at = time;
        processor.newPbEngineProcessing(signal,
                proxy(VehicleCommsSample.class, (p, m, a) -> "getTimestamp".equals(m.getName()) ? at : null));
    }

    /** One crank revolution set: status and counter, then the slots of cylinders N-1, 0, 1, 2. */
    private void cycle(ProcessNewPbSignals processor, int counter, int... crankTimes) {
        // The status DID has its high bit set and the counter in its low bits, so counter 2 is
        // sent as 0x82.
        send(processor, 0x01A4, 0x80 | counter, 1);
        int[] slots = {3, 0, 1, 2};
        int[] dids = {0x019C, 0x01A0, 0x01A3, 0x019D};
        for (int i = 0; i < 4; i++) {
            // The i-th DID carries the crank time of cylinder index slots[i], so 0x019C sends the
            // last cylinder's time and 0x01A0 sends the first's.
            send(processor, dids[i], crankTimes[slots[i]], 2);
        }
    }

    @Test
    public void aWeakCylinderShowsItsSpeedLossAndTheNextOneItsGain() {
        PowerBalanceImpl powerBalance = new PowerBalanceImpl();
        powerBalance.setFiringOrder("1,3,4,2");
        ProcessNewPbSignals processor = new ProcessNewPbSignals(4, powerBalance);
        // The first cycle has equal times for all four cylinders.
        cycle(processor, 1, 0x1000, 0x1000, 0x1000, 0x1000);
        // the second cylinder in firing order (3) takes longer: 0x3C00000 / 4 / 0x1010 = 3825
        // against 3840
        cycle(processor, 2, 0x1000, 0x1010, 0x1000, 0x1000);
        cycle(processor, 3, 0x1000, 0x1010, 0x1000, 0x1000);
        cycle(processor, 4, 0x1000, 0x1010, 0x1000, 0x1000);

        // The first buffered frame is the one checked.
        PBCylinderData frame = processor.getPBDataBuffer().getFirst();
        List<Integer> numbers = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        for (CylinderData cylinder : frame.getCylinderData()) {
            numbers.add(cylinder.getCylNumber());
            values.add(cylinder.getCyldiff());
        }
        // The four cylinders appear in firing order between a leading 1 and a trailing 8.
        assertEquals(Arrays.asList(1, 1, 3, 4, 2, 8), numbers);
        // 1.5 * (3825 - 3840) and 1.5 * (3840 - 3825), truncated
        assertEquals(Arrays.asList(0.0, 0.0, -22.0, 22.0, 0.0, 0.0), values);
        // (3 * 3840 + 3825) / 4 is 15345 / 4, which integer division makes 3836.
        assertEquals((3 * 3840 + 3825) / 4, (int) frame.getMeanCrankRPM().getMeanRPM());
        // a cut-out cylinder's large differences are held to the plot's range
        assertEquals(-73, processor.maximumSize(-2880));
        // The bounds differ in size: -2880 is held to -73 while 2880 is held to 48.
        assertEquals(48, processor.maximumSize(2880));
    }

    @Test
    public void theSystemSelectsParameterValuesGoToItsPowerBalance() {
        PowerBalanceImpl powerBalance = new PowerBalanceImpl();
        pcm.setParameters(Arrays.asList(new Parameter("FIRING_ORDER", "String", "1,3,4,2")));
        // Passing the PCM makes the selector read its FIRING_ORDER parameter into the power
        // balance.
        new SystemSelect(powerBalance).getPBParameterSelectValue().getParameterValueForId(pcm, false);
        assertEquals("1,3,4,2", powerBalance.getFiringOrder());
    }

    /** Calls of the module's controllers, in order. */
    private final List<String> calls = new ArrayList<>();
    /**
     * When true, the security request throws FdtCommsException.
     */
    private boolean refuseSecurity;

    private PowerBalanceImpl connected() {
        DidController did = proxy(DidController.class, (p, m, a) -> {
            // Records the method name, the first ByteCollection argument's text, and the second
            // argument if there is one.
            ByteCollection value = (ByteCollection) a[0];
            calls.add(m.getName() + " " + value + (a.length > 1 ? " " + a[1] : ""));
            return null;
        });
        ModuleController module = proxy(ModuleController.class, (p, m, a) -> {
            if ("requestSecurityAccess".equals(m.getName())) {
                calls.add("security " + a[0]);
                if (refuseSecurity) {
                    throw new FdtCommsException("security access refused");
                }
                return null;
            }
            if ("createDidController".equals(m.getName())) {
                calls.add("did " + Integer.toHexString((Integer) a[0]));
                return did;
            }
            // Any other module method throws, so an unexpected call fails the test.
            throw new UnsupportedOperationException(m.getName());
        });
        PowerBalanceImpl powerBalance = new PowerBalanceImpl();
        // Every Comms call answers the same module controller.
        powerBalance.setCommsService(proxy(Comms.class, (p, m, a) -> module));
        return powerBalance;
    }

    @Test
    public void cuttingOutAnInjectorSendsItsNumberAsTheIoControlOfDid030B() {
        assertEquals(true, connected().startIOControl(0x030B, 3));
        // The expected sequence is security at LEVEL_3, a DID controller for 0x30B,
        // returnControlToECU, a second controller, and then a short term adjustment carrying
        // injector number 3 as the byte 03.
        assertArrayEquals(new String[] {"security " + SecurityLevel.LEVEL_3, "did 30b", "returnControlToECU []",
            "did 30b", "shortTermAdjustment [03] []"}, calls.toArray());
    }

    @Test
    public void aRefusedSecurityAccessSendsNoCutOut() {
        refuseSecurity = true;
        assertFalse(connected().startIOControl(0x030B, 3));
        // Only the security request is recorded: no DID controller is made, and startIOControl
        // answers false.
        assertEquals(1, calls.size());
    }
}
