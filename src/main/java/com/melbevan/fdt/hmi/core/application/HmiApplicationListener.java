package com.melbevan.fdt.hmi.core.application;

/**
 * Listener for notification of {@link HmiApplication} state. All methods will
 * be called from the UI Thread. If a listener blocks the UI Thread with a long
 * running operation, the entire program will appear to freeze or stutter. These
 * methods should NOT be bypassed by spawning new background threads. It defeats
 * the point of notifying the UI of state changes and using {@link Display} to
 * dispatch calls into the UI Thread.
 */
public interface HmiApplicationListener
{
	/**
	 * Called when the {@link HmiApplication} has been created and returned.
	 * 
	 * @param event
	 */
	public void applicationCreated(HmiApplicationEvent event);

	/**
	 * Called when the {@link HmiApplication#start()} method is called and
	 * before the method returns. It is unknown at this point if the
	 * {@link HmiApplication#start()} method will return a success or failure
	 * status. {@link #applicationStarted(HmiApplicationEvent)} will be called
	 * before {@link #applicationEnding(HmiApplicationEvent)} if
	 * {@link HmiApplication#start()} returns true, otherwise
	 * {@link #applicationEnded(HmiApplicationEvent)} will be called.
	 * 
	 * @param event
	 */
	public void applicationStarting(HmiApplicationEvent event);

	/**
	 * Called when the {@link HmiApplication#start()} method has been called,
	 * has not thrown an exception, and will return true.
	 * 
	 * @param event
	 */
	public void applicationStarted(HmiApplicationEvent event);

	/**
	 * Called when then {@link HmiApplication#stop()} method is called and
	 * before the method returns. It is unknown at this point if the
	 * {@link HmiApplication#stop()} method will return a success or failure
	 * status. {@link #applicationEnded(HmiApplicationEvent)} will be called
	 * before {@link #applicationStarted(HmiApplicationEvent)} if
	 * {@link HmiApplication#stop()} returns true, otherwise
	 * {@link #applicationStarted(HmiApplicationEvent)} will be called.
	 * 
	 * @param event
	 */
	public void applicationEnding(HmiApplicationEvent event);

	/**
	 * Called when the {@link HmiApplication#stop()} method has been called, has
	 * not thrown an exception, and will return true.
	 * 
	 * @param event
	 */
	public void applicationEnded(HmiApplicationEvent event);

}
