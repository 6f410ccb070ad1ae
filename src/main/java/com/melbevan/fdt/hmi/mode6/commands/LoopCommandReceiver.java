/*
 * Callback that LoopCommand drives to switch looping on or off.
 */
package com.melbevan.fdt.hmi.mode6.commands;

public interface LoopCommandReceiver {

        void enableLoop(boolean enable);
}
