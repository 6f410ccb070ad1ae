package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data;

import com.melbevan.etis.runtime.mdx.Did;

/**
 * A PID asked for in one freeze frame.
 */
public interface FreezeFramePID {

    Did getPid();

    byte getFrame();
}
