/*
 * Contract through which the host hears that applications were added, removed, switched, made or
 * unmade exclusive, or enabled or disabled for selection, and is asked to close its frame;
 * listeners are ordered by priority.
 */
package com.melbevan.fdt.hmi.core.application;

import java.util.Comparator;
import java.util.EventListener;

/**
 * 
 * Provides a contract between the host and HMI Manager listener.
 * 
 */
public interface HmiApplicationManagerListener extends EventListener
{
	/**
	 * This comparator sorts the Manager listeners
	 */
	public final Comparator<HmiApplicationManagerListener> PRIORITY_COMPARATOR = new Comparator<HmiApplicationManagerListener>()
	{
		@Override
		public int compare(HmiApplicationManagerListener listener1, HmiApplicationManagerListener listener2)
		{
			// Subtracting listener1 from listener2 sorts higher priorities first: priorities 5 and
			// 2 give 2 - 5 = -3, so the priority-5 listener comes first.
			return listener2.getPriority() - listener1.getPriority();
		}
	};

	public int getPriority();

	public void applicationAdded(HmiApplicationManagerEvent event);

	public void applicationRemoved(HmiApplicationManagerEvent event);

	public void applicationSwitched(HmiApplicationManagerEvent event);

	public void applicationMakeExclusive(HmiApplicationManagerEvent event);

	public void applicationRemoveExclusive();

	public void applicationEnableSelection(HmiApplicationManagerEvent event);

	public void applicationDisableSelection(HmiApplicationManagerEvent event);
	
	public void closeHostFrame();

}
