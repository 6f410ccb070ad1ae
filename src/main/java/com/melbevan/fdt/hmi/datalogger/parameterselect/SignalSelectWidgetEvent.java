package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * SignalSelectWidgetEvent class acts as a bridge between live display and parameter select control classes
 * 
 */
public class SignalSelectWidgetEvent extends EventObject 
{
	private static final long serialVersionUID = -6338533245404278010L;

	private HmiSignal hmiSignal;
	
	
	/**
	 * Null when the event was built with the source-only constructor.
	 */
	public HmiSignal getHmiSignal() 
	{
		return hmiSignal;
	}

	
	public SignalSelectWidgetEvent(Object sourceObj) 
	{
		super(sourceObj);
	}
	
	public SignalSelectWidgetEvent(Object sourceObj, final HmiSignal hmiSignalObj) 
	{
		super(sourceObj);
		hmiSignal = hmiSignalObj;
	}

	/**
	 * EventObject is Serializable. These two hooks make every attempt to write or read this event
	 * fail with NotSerializableException.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException
	{
		throw new NotSerializableException(getClass().getName());
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		throw new NotSerializableException(getClass().getName());
	}
	
	/**
	 * Updates the PidsUsagePercentage using the List 
	 * @param listeners The SignalSelectWidgetListener List
	 */
    public static void notifyToUpdatePidsUsagePercentage(final List<SignalSelectWidgetListener> listeners) {

        // Listeners are called in list order on the calling thread. An exception thrown by one
        // stops the rest from being called. The other notify methods below behave the same way.
        for (SignalSelectWidgetListener listener : listeners) {

            listener.updatePidsUsagePercentage();
        }
    }
    
    /**
     * Sets the PidsUsagePercentage using the List 
     * @param listeners The SignalSelectWidgetListener List
     */
    
    public static void setPidsUsagePercentage(final List<SignalSelectWidgetListener> listeners) {

        for (SignalSelectWidgetListener listener : listeners) {

            listener.setPidsUsagePercentage();
        }
    }	
    
    /**
     * This method fires the hmiSignalEvent for notifying listeners with description changed
     * 
     * @param listeners
     *            the list of SignalSelectWidgetListener
     * @param hmiSignalEvent
     *        instance of SignalSelectWidgetEvent      
     */
	public static void notifyDescriptionChanged(final List<SignalSelectWidgetListener> listeners, final SignalSelectWidgetEvent hmiSignalEvent)
	{

		for (SignalSelectWidgetListener listener : listeners) {
			// Every listener receives the same event object.
			listener.descriptionChanged(hmiSignalEvent);
		}
	}
	
	/**
	 *  This method notifies listeners with the highlighted signal.
	 *  By doing this we are adding a probe.
     * @param listeners
     *            the list of SignalSelectWidgetListener
     * @param hmiSignalEvent
     *        the highlighted HmiSignal 
	 */
	public static void notifyProbeAdded(final List<SignalSelectWidgetListener> listeners, final HmiSignal hmiSignalEvent)
    {

        for (SignalSelectWidgetListener listener : listeners)
        {
        	// Add the selected Signal
        	listener.addProbe(hmiSignalEvent);
        }
    }
	
	/**
	 *  This method notifies listeners with the highlighted signal.
	 *  By doing this we are removing a probe.
     * @param listeners
     *            the list of SignalSelectWidgetListener
     * @param hmiSignalEvent
     *        the highlighted HmiSignal 
	 */
	public static void notifyProbeRemoved(final List<SignalSelectWidgetListener> listeners, final HmiSignal hmiSignalEvent)
	{
		
		for (SignalSelectWidgetListener listener : listeners) 
		{
        	// Remove the selected Signal
        	listener.removeProbe(hmiSignalEvent);
		}
	}

	/**
	 * This method fires the hmiSignalEvent for notifying listeners with highlighted signal change
	 * 
	 * @param listeners
	 *            the list of SignalSelectWidgetListener
	 * @param hmiSignalEvent
	 *        instance of SignalSelectWidgetEvent       
	 */
	public static void notifyHighlightedSignalChanged(final List<SignalSelectWidgetListener> listeners, final SignalSelectWidgetEvent hmiSignalEvent)
	{

		for (SignalSelectWidgetListener listener : listeners) {
			listener.highlightedSignalChanged(hmiSignalEvent);
		}
	}

	/**
	 * This method fires the hmiSignalEvent for notifying listeners to add selected signals 
	 * 
	 * @param listeners
	 *            the list of SignalSelectWidgetListener
	 * @param hmiSignalEvent
	 *        instance of SignalSelectWidgetEvent       
	 */
	public static void notifyToAddSelectedSignals(final List<SignalSelectWidgetListener> listeners, final SignalSelectWidgetEvent hmiSignalEvent, final PidUsageIndicator accumulator, final boolean isRepetitive, final boolean isMultiple, final HmiModule hmiModule)
	{

		for (SignalSelectWidgetListener listener : listeners) {
			// All arguments are passed through unchanged, and the same event, accumulator and
			// module objects go to every listener.
			listener.addSelectedSignals(hmiSignalEvent, accumulator, isRepetitive, isMultiple, hmiModule);
		}
	}
	
	/**
	 * This method fires the hmiSignalEvent for notifying listeners to remove selected signals 
	 * 
	 * @param listeners
	 *            the list of SignalSelectWidgetListener
	 * @param hmiSignalEvent
	 *        instance of SignalSelectWidgetEvent  
	 * @param accumulator 
	 *        Percentage map
	 * @param isRepetitive
	 * 		true - While deselecting all the items from middle frame4 which indicates plc1 table
	 *      With "Select ALL" checkbox  we remove all the selected items from the selected side plc2
	 * 
	 *      false - While deleting or deselecting individual item from plc1 we remove it directly from plc2.
	 * @param targetHmiModule
	 * 			used to change the indicator color		     
	 */
	public static void notifyToRemoveSelectedSignals(final List<SignalSelectWidgetListener> listeners, final SignalSelectWidgetEvent hmiSignalEvent, final Map<Integer,Integer> accumulator, final boolean isRepetitive, HmiModule targetHmiModule, final boolean isAllSelected)
	{

		for (SignalSelectWidgetListener listener : listeners) 
		{
			// The same accumulator map reaches every listener in turn, so a change one listener
			// makes to it is visible to the next.
			listener.removeSelectedSignals(hmiSignalEvent, accumulator, isRepetitive, targetHmiModule, isAllSelected);
		}
	}

	/**
	 * This method fires the hmiSignalEvent for notifying listeners to update continue button
	 * 
	 * @param listeners
	 *            the list of SignalSelectWidgetListener
	 * @param hmiSignalEvent
	 *        instance of SignalSelectWidgetEvent       
	 */
	public static void notifyUpdateContinueButton(final List<SignalSelectWidgetListener> listeners, final SignalSelectWidgetEvent hmiSignalEvent, final boolean disable)
	{

		for (SignalSelectWidgetListener listener : listeners) {
			// disable is forwarded as given; each listener decides how to apply it.
			listener.updateContinueButton(hmiSignalEvent, disable);
		}
	}
}
