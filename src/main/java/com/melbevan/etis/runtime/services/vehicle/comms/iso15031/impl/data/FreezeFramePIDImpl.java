package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl.data;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.FreezeFramePID;

/**
 * A PID (an OBD DID F4xx of the MDX) asked for in one freeze frame.
 */
public class FreezeFramePIDImpl implements FreezeFramePID {

    private final Did pid;
    private final byte frame;

    public FreezeFramePIDImpl(final Did pid, final byte frame) {
        this.pid = pid;
        this.frame = frame;
    }

    @Override
    public Did getPid() {
        return pid;
    }

    @Override
    public byte getFrame() {
        return frame;
    }
}
