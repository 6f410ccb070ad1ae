/*
 * A signal that mirrors another HmiSignal: it shares the pair's MDL item, application and
 * converter, and builds its own application variable of the same kind (float, string or state),
 * named from the item's name. refreshAppVariable fills that variable from one of two sources.
 * Under a fake connection or remote diagnosis it interprets the text stored by setValue. Otherwise
 * it decodes the held raw bytes through a synthetic comms sample passed to the inherited
 * updateSignalInternalFromRaw. Either way, it reads only what was stored earlier.
 */
package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.vci.j2534.mux.msg.MuxMessage;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.StringVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.otx.services.vehicle.model.MDLItem;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HmiStaticSignal extends HmiSignal {
    /**
     * The signal whose converter and variable kind this one copies; changing it through
     * setPairSignal rebuilds appVariable.
     */
    private HmiSignal pairSignal;
    private String type;
    /**
     * Starts empty and is read only on the fake-connection or remote-diagnosis path of
     * refreshAppVariable.
     */
    private String valueFromST = ""; // holds signal value from ST
    private static final Logger LOG = LoggerFactory.getLogger(HmiStaticSignal.class);

    /**
     * The superclass is built from the pair's item and application first; setPairSignal then reads
     * this.mdlItem to name the new variable.
     */
    public HmiStaticSignal(final HmiSignal pairHmiSignal) {
        super(pairHmiSignal.getMDLItem(), pairHmiSignal.getApplication());
        setPairSignal(pairHmiSignal);
    }

    /**
     * @return the pairSignal
     */
    public HmiSignal getPairSignal() {
        return this.pairSignal;
    }

    /**
     * @param pairSignal the pairSignal to set
     */
    public void setPairSignal(final HmiSignal pairSignal) {
        this.pairSignal = pairSignal;
        setConverter(pairSignal.getConveter());

        // Only the kind of the pair's variable is copied, not its value: a fresh variable of the
        // same type is created each time. If the pair's variable is of none of the three types,
        // appVariable keeps what it held before.
        final Variable appVarHmiSignal = pairSignal.getAppVariable();
        if(appVarHmiSignal instanceof FloatVariable) {
            final FloatVariable floatVariable = new FloatVariable();
            floatVariable.setName(convertIntToHex(this.mdlItem.getName()));
            // Display range and precision come from this signal's own getters, not from the pair's
            // variable.
            floatVariable.setDisplayRangeHigh(getDefaultDisplayRangeHigh());
            floatVariable.setPrecision(getDisplayPrecision());
            this.appVariable = floatVariable;
        }
        else if(appVarHmiSignal instanceof StringVariable) {
            final StringVariable stringVariable = new StringVariable();
            stringVariable.setName(convertIntToHex(this.mdlItem.getName()));
            this.appVariable = stringVariable;
        }
        else if(appVarHmiSignal instanceof StateVariable) {
            final StateVariable stVar = (StateVariable) appVarHmiSignal;
            // The state variable is built from the pair's states, so its state keys and texts
            // match the pair's.
            final StateVariable stateVariable = new StateVariable(stVar.getStates());
            stateVariable.setName(convertIntToHex(this.mdlItem.getName()));
            this.appVariable = stateVariable;
        }
    }

    @Override
    public void setRawValue(final ByteCollection rawValue) {
        // Under a fake connection the incoming bytes are ignored and a new ByteCollection built
        // with argument 2 is stored instead.
        super.setRawValue(Common.checkFakeConnection() ? new ByteCollection(2) : rawValue);
    }

    /**
     * Wraps the given raw value in a sample that returns it for any signal.
     */
    private VehicleCommsSample createVehicleSampleFromRawValue(final ByteCollection rawValue) {
        // Only getAddress and getRawValue carry data: the address is the item's node address, and
        // the same raw bytes are returned for whichever CommsSignal is asked. The timestamp is 0,
        // and the raw message and the signal list are null.
        final VehicleCommsSample vcs = new VehicleCommsSample() {

            @Override
            public EventType getType() {
                return EventType.COMMS_SAMPLE;
            }

            @Override
            public long getTimestamp() {
                return 0;
            }

            @Override
            public MuxMessage getRawMessage() {
                return null;
            }

            @Override
            public long getAddress() {
                return HmiStaticSignal.this.getMDLItem().getNodeAddress();
            }

            @Override
            public List<CommsSignal> getSignals() {
                return null;
            }

            @Override
            public ByteCollection getRawValue(final CommsSignal commsSignal) throws IllegalArgumentException {
                return rawValue;
            }
        };
        return vcs;
    }

    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setValue(final String valueST) {
        this.valueFromST = valueST;
    }

    public void refreshAppVariable() {
        if(Common.checkFakeConnection() || RemoteDiagManager.isRemoteDiag()) {
            final String valueST = this.valueFromST;
            if(this.appVariable instanceof FloatVariable) {
                final FloatVariable floatVar = (FloatVariable) this.appVariable;
                final String valueString = valueST;
                double value = 0.0;
                // If parsing fails, value stays 0.0 and is still written to the variable after the
                // error is logged.
                try {
                    value = nf.parse(valueString).doubleValue();
                } catch(final ParseException e) {
                    LOG.error("Bad number in signal value FloatVariable", e);
                }

                floatVar.setValue(value);
            }
            else if(this.appVariable instanceof StateVariable) {
                final StateVariable stateVar = (StateVariable) this.appVariable;
                final Map<Integer, ConverterState> states = stateVar.getStates();
                // Picks the first state key, in key-set iteration order, whose translated text
                // equals the stored text ignoring case. For example, states {0:"Off", 1:"On"} with
                // text "ON" set value 1. When no text matches, the variable keeps its previous
                // value.
                final Integer[] keyArray = states.keySet().toArray(new Integer[states.size()]);
                for(final Integer key : keyArray) {
                    if(states.get(key).getTranslatedText().equalsIgnoreCase(valueST)) {
                        stateVar.setValue(key);
                        break;
                    }
                }
            }
            else if(this.appVariable instanceof StringVariable) {
                // With a fake connection but no remote diagnosis, a string variable is left
                // unchanged.
                if(RemoteDiagManager.isRemoteDiag()) {// ST value
                    final StringVariable stringVariable = (StringVariable) this.appVariable;
                    stringVariable.setValue(valueST);
                }
            }
        }
        else if(this.rawValue != null) {
            final VehicleCommsSample vcs = createVehicleSampleFromRawValue(this.rawValue);
            updateSignalInternalFromRaw(vcs, this.rawValue);
        }
    }

    /**
     * Both hashCode and equals delegate to the superclass, which cannot see this class's private
     * fields, so pairSignal, type and the stored text play no part in equality.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return super.equals(obj);
    }
}
