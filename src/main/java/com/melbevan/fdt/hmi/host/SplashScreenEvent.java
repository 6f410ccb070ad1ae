package com.melbevan.fdt.hmi.host;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.List;

/**
 * {@code SplashScreenEvent} represents an event which has occurred on the {@link SplashScreen} object. Note that,
 * although {@code SplashScreenEvent} extends {@code EventObject}, attempting to serialize or deserialize a
 * {@code SplashScreenEvent} object will always throw a {@link NotSerializableException}.
 */
public class SplashScreenEvent extends EventObject
{
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -8497546024851568048L;

	/**
	 * Constructor.
	 * 
	 * @param source the object on which the {@code SplashScreenEvent} is called
	 */
	public SplashScreenEvent(Object source)
	{
		super(source);
	}

	/**
	 * Always throws a {@link NotSerializableException}: a {@code SplashScreenEvent} cannot be serialized.
	 * 
	 * @param out the {@code ObjectOutputStream} to which the {@code SplashScreenEvent} is to be written
	 * @throws IOException always
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// Java serialization calls this private hook by reflection, so it is not dead code.
		// Throwing here stops any write of this event.
		throw new NotSerializableException(getClass().getName());
	}

	/**
	 * Always throws a {@link NotSerializableException}: a {@code SplashScreenEvent} cannot be de-serialized.
	 * 
	 * @param in the {@code ObjectInputStream} from which the {@code SplashScreenEvent} is to be read
	 * @throws IOException always
	 * @throws ClassNotFoundException (not applicable: {@code NotSerializableException} is thrown first)
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Called by reflection during deserialization, so a serialized event can never be read
		// back.
		throw new NotSerializableException(getClass().getName());
	}

	/**
	 * Notifies each listener that the splash screen has been shown.
	 *
	 * @param listeners the listeners to notify
	 * @param splashScreenEvent the event passed to each listener
	 */
	public static void notifySplashScreenShown(List<SplashScreenListener> listeners, SplashScreenEvent splashScreenEvent)
	{
		// Iterates the caller's list directly: listeners run in list order, on the calling thread.
		// An exception from one listener stops the rest from being notified.
		for (SplashScreenListener splashScreenListener : listeners)
		{
			splashScreenListener.onSplashScreenShown(splashScreenEvent);
		}
	}

	/**
	 * Notifies each listener to do its work while the splash screen is shown.
	 *
	 * @param listeners the listeners to notify
	 * @param splashScreenEvent the event passed to each listener
	 */
	public static void notifySplashScreenDoWork(List<SplashScreenListener> listeners, SplashScreenEvent splashScreenEvent)
	{
		// Same ordering and failure rules as notifySplashScreenShown().
		for (SplashScreenListener splashScreenListener : listeners)
		{
			splashScreenListener.onSplashScreenDoWork(splashScreenEvent);
		}
	}

	/**
	 * Notifies each listener that the splash screen has been closed.
	 *
	 * @param listeners the listeners to notify
	 * @param splashScreenEvent the event passed to each listener
	 */
	public static void notifySplashScreenClosed(List<SplashScreenListener> listeners, SplashScreenEvent splashScreenEvent)
	{
		for (SplashScreenListener splashScreenListener : listeners)
		{
			splashScreenListener.onSplashScreenClosed(splashScreenEvent);
		}
	}

}
