/*
 * An argument that passes new values to one registered listener, guarded by a private lock.
 */
package com.melbevan.fdt.hmi.core.screens;

public class HmiScreenUpdateableArgument extends HmiScreenArgument {
	private ChangeListener listener;
	private final Object listenerLock = new Object();
	
	public HmiScreenUpdateableArgument(String name, Object value) {
		super(name, value);
		listener = null;
	}
	
	/**
	 * The value is not stored; it only reaches the listener and is dropped when none is set.
	 */
	public void updateValue(Object newValue) {
		synchronized (listenerLock) {
			if (listener != null) {
				// The callback runs while the lock is held, so setListener waits until it returns.
				listener.onValueChanged(newValue);
			}
		}
	}
	
	public void setListener(ChangeListener listener) {
		synchronized (listenerLock) {
			HmiScreenUpdateableArgument.this.listener = listener;
		}
	}
	
	public interface ChangeListener {
		void onValueChanged(Object newValue);
	}
}
