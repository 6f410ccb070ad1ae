/*
 * Drives triggers whose condition fires while a sample's rpm byte is above 100. The first test
 * goes through a session's non-source queue; the second calls a TriggerManager directly. Every
 * published event is collected in one list, and firings later picks out the trigger events whose
 * new state is FIRING, so the tests count firings after the fact. Other tests check that new IDs
 * continue above the highest given one and that a Trigger not of TriggerImpl type is rejected.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.response.PeriodicDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.SessionImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.TriggerCollectionEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.TriggerCollectionEventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.VehicleCommsSampleImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.trigger.TriggerImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerState;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Triggers of a session fire on the samples where their condition comes to hold.
 */
public class TriggerManagerTest {

    /** a signal of the given DID; equal only to itself */
    public static CommsSignal signalOf(Did did) {
        // Identity equals and hashCode keep two signals of the same DID distinct as keys; any
        // other method returns null.
        return (CommsSignal) Proxy.newProxyInstance(CommsSignal.class.getClassLoader(), new Class<?>[] {CommsSignal.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getDid": return did;
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    default: return null;
                }
            });
    }


    /**
     * Answers only getNumber, with 0xF40C; every other call returns null.
     */
    private final Did rpmDid = (Did) Proxy.newProxyInstance(Did.class.getClassLoader(), new Class<?>[] {Did.class},
        (proxy, method, args) -> method.getName().equals("getNumber") ? 0xF40C : null);
    private final CommsSignal rpm = signalOf(rpmDid);
    /** fires while the rpm byte is over 100 */
    private final Condition overHundred = event -> event instanceof VehicleCommsSample
        ? ((((VehicleCommsSample) event).getRawValue(rpm).getByte(0) & 0xFF) > 100 ? Condition.Result.FIRE : Condition.Result.NO_FIRE)
        : Condition.Result.IGNORED;

    /**
     * Every event the sinks receive, in arrival order; firings reads it.
     */
    private final List<DaqEvent> published = new ArrayList<>();

    private DaqEvent sample(final int rpmValue, final long timestamp) {
        PeriodicDataResponse response = new PeriodicDataResponse(rpmDid, ByteCollection.createWrap(new byte[] {(byte) rpmValue}), timestamp);
        // The map from DID number 0xF40C to the rpm signal tells the sample which signal the
        // response's byte belongs to, so getRawValue(rpm) finds it.
        return VehicleCommsSampleImpl.createFromPeriodicResponse(0x7E0, response, Collections.singletonMap(0xF40C, Arrays.asList(rpm)));
    }

    /**
     * Scans the whole list on each call, so calling it twice in one assertion chain gives the same
     * result.
     */
    private List<TriggerEvent> firings() {
        List<TriggerEvent> firings = new ArrayList<>();
        for (DaqEvent event : published) {
            if (event instanceof TriggerEvent && ((TriggerEvent) event).getNewState() == TriggerState.FIRING) {
                firings.add((TriggerEvent) event);
            }
        }
        return firings;
    }

    @Test
    public void sessionTriggerFiresOnceEachTimeTheConditionComesToHold() throws Exception {
        SessionImpl session = new SessionImpl(null);
        // The sink is added before the trigger is created, so the ADDED event that createTrigger
        // publishes is the first entry of published.
        session.getNonSourceQueue().addSink(published::add);
        List<Trigger> actionRuns = new ArrayList<>();
        Trigger trigger = session.createTrigger(overHundred, true);
        trigger.addAction((s, t, cause) -> actionRuns.add(t));
        TriggerCollectionEvent added = (TriggerCollectionEvent) published.get(0);
        assertEquals(TriggerCollectionEventType.ADDED, added.getEventType());
        assertEquals(trigger.getID(), added.getTriggerId());

        // Rpm 50, 120, 125, 90, 110 at times 1 to 5: the condition comes to hold at 2, keeps
        // holding at 3, stops at 4 and holds again at 5, so firings come only at 2 and 5.
        for (int[] rpmAt : new int[][] {{50, 1}, {120, 2}, {125, 3}, {90, 4}, {110, 5}}) {
            session.getNonSourceQueue().publish(sample(rpmAt[0], rpmAt[1]));
        }

        assertEquals(2, firings().size());
        assertEquals(2L, firings().get(0).getTimestamp());
        assertEquals(5L, firings().get(1).getTimestamp());
        // The action runs once per firing, with the trigger itself as its argument.
        assertEquals(Arrays.asList(trigger, trigger), actionRuns);
        assertTrue(trigger.isTriggered());
    }

    @Test
    public void disabledOrDisarmedTriggersDoNotFire() throws Exception {
        TriggerManager manager = new TriggerManager(null);
        // The second argument is the armed state the trigger starts with and is later reset to.
        Trigger trigger = manager.createTrigger(overHundred, true, null);
        DaqEventPublisher publisher = new DaqEventPublisher();
        publisher.addSink(published::add);
        // Trigger events go to the publisher given here, while samples are fed to onDaqEvent
        // directly.
        manager.start(null, publisher);

        // Sample 1 arrives while triggers are disabled and sample 2 while this trigger is
        // disarmed: neither fires, though both are over 100.
        manager.setTriggerEnabled(false);
        manager.onDaqEvent(sample(120, 1));
        manager.setTriggerEnabled(true);
        trigger.setArmed(false);
        manager.onDaqEvent(sample(130, 2));
        assertTrue(firings().isEmpty());

        // Rearms the trigger because it was created armed; sample 3 then fires it.
        manager.resetTriggersToInitialArmedState();
        assertTrue(trigger.isArmed());
        manager.onDaqEvent(sample(140, 3));
        assertEquals(1, firings().size());
    }

    @Test
    public void newTriggerIdsFollowTheHighestExistingOne() {
        // IDs 3 and 7 exist, so the next ID is 8, one above the highest rather than above the
        // count of two.
        TriggerManager manager = new TriggerManager(Arrays.<Trigger>asList(new TriggerImpl(3, overHundred, true),
            new TriggerImpl(7, overHundred, false)));
        assertEquals(8, manager.createTrigger(overHundred, true, null).getID());
        assertFalse(manager.getTrigger(7).isArmed());
    }

    @Test(expected = IllegalArgumentException.class)
    public void foreignTriggerTypesAreRejected() {
        // A proxied Trigger that is not a TriggerImpl; every call on it answers 1.
        Trigger foreign = (Trigger) Proxy.newProxyInstance(Trigger.class.getClassLoader(), new Class<?>[] {Trigger.class},
            (proxy, method, args) -> 1);
        new TriggerManager(Collections.singletonList(foreign));
    }
}
