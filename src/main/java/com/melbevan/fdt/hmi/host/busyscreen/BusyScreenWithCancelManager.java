package com.melbevan.fdt.hmi.host.busyscreen;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;

import java.util.EmptyStackException;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager related to the Busy Screen With Cancel Button
 */
public class BusyScreenWithCancelManager
{
	/** The logger. */
	private static final Logger LOG = LoggerFactory.getLogger(BusyScreenWithCancelManager.class);

	/** The singleton instance. */
	private static BusyScreenWithCancelManager instance = null;

	/**
	 * Stack of open busy screen requests. The top entry is what the one shared popup shows, and
	 * the popup is disposed only when the stack becomes empty.
	 */
	private Stack<BusyScreenData> busyScreens = new Stack<BusyScreenData>();

	/**
	 * Created by the first request that has both a title and a message. Reset to null when the
	 * last stacked entry is closed.
	 */
	private BusyScreenPopupWithCancel busyScreenPopup = null;
	
	/** The user selection of the busy popup. */
	private static int userSelection = 0;

	/** Removes the title and message listeners that openScreen added, by screen; run by closeScreen. */
	private final Map<Screen, Runnable> listenerRemovers = new ConcurrentHashMap<Screen, Runnable>();
	
	/**
	 * Singleton constructor.
	 */
	private BusyScreenWithCancelManager()
	{
		super();
	}

	/**
	 * @return the singleton instance of the BusyScreenWithCancelManager
	 */
	public static synchronized BusyScreenWithCancelManager getInstance()
	{
		// Lazy creation inside a synchronized method, so concurrent first calls get the same
		// instance.
		if (instance == null)
		{
			instance = new BusyScreenWithCancelManager();
		}
		return instance;
	}

	/**
	 * Opens a busy screen to display in the 
	 * center of the main OTX application window.
	 * 
	 * @param screen The origination for the busy screen.
	 * @param arguments The arguments (1) title and (2) message <br>
	 *            for the busy screen.
	 */
	public void openScreen(final Screen screen, final Argument... arguments)
	{
		// Each value gets a listener tied to this screen, so later title or message changes are
		// copied into its busy screen data.
		GuardedValue titleValue =
				BusyScreenWithCancelManager.getArgument("BUSY_TITLE", arguments).getValue();
		StringVariableListener titleListener = new StringVariableListener(screen, "BUSY_TITLE");
		titleValue.addValueChangeListener(titleListener);
		final String title = (String) titleValue.getValue();

		GuardedValue messageValue =
				BusyScreenWithCancelManager.getArgument("BUSY_MESSAGE", arguments).getValue();
		StringVariableListener messageListener = new StringVariableListener(screen, "BUSY_MESSAGE");
		messageValue.addValueChangeListener(messageListener);
		final String message = (String) messageValue.getValue();
		listenerRemovers.put(screen, () -> {
			titleValue.removeValueChangeListener(titleListener);
			messageValue.removeValueChangeListener(messageListener);
		});

		LOG.debug("Open Busy Screen: {} - {}", title, message);

		// Nothing is shown once the display is disposed. syncExec makes the caller wait until the
		// popup work has run on the GUI thread.
		Display display = Display.getDefault();
		if (display != null && !display.isDisposed())
		{
			// Must perform Busy Screen display on GUI thread.
			display.syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					showBusyScreen(screen, title, message);
				}
			});
		}
	}

	/**
	 * Closes any open instances of busy screens launched from the
	 * same screen as the message closing the busy screen.
	 * 
	 * @param screen The screen used to launch the busy screen.
	 */
	public void closeScreen(final Screen screen)
	{
		Runnable removeListeners = listenerRemovers.remove(screen);
		if (removeListeners != null)
		{
			removeListeners.run();
		}
		// Skipped when the display is disposed. The caller waits until the close has run on the
		// GUI thread.
		Display display = Display.getDefault();
		if (display != null && !display.isDisposed())
		{
			// Must perform Busy Screen display on GUI thread.
			display.syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					closeBusyScreen(screen);
				}
			});

		}
	}

	/**
	 * Shows a busy screen with the below title and message. This busy screen
	 * remains modal until close method is called using the same BusyScreenData
	 * returned by this method.
	 * 
	 * @param title Busy screen title
	 * @param message Busy screen message
	 * @return a BusyScreenData object corresponding to the currently busy
	 *         screen
	 */
	public BusyScreenData showBusyScreen(final String title, final String message)
	{
		// Uses a null screen, so the entry is closed through the returned data or by
		// closeBusyScreen(null).
		return showBusyScreen(null, title, message);
	}
	
	/**
	 * Shows a busy screen with the below title and message above the given
	 * popup. This busy screen remains until close method is called using the
	 * same BusyScreenData returned by this method.
	 * 
	 * @param title Busy screen title
	 * @param message Busy screen message
	 * @param basePopup Busy popup active point
	 * @return a BusyScreenData object corresponding to the currently busy
	 *         screen
	 */
	public BusyScreenData showBusyScreen(final String title, final String message, final DialogPopup basePopup)
	{
		// The data is pushed even when the title or message is null, so the caller must still
		// close it.
		BusyScreenData data = new BusyScreenData(null, title, message);
		busyScreens.push(data);

		// Only a complete title and message creates or refreshes the popup.
		if (title != null && message != null)
		{
			// The first request creates the popup above basePopup. Later requests reuse it and
			// show the newest data.
			if (null == busyScreenPopup )
			{
				busyScreenPopup = new BusyScreenPopupWithCancel(data);
				busyScreenPopup.setParentBasePopup(basePopup);
				busyScreenPopup.moveAbove(basePopup);
				// When moving/disposing the Popup Shell, it lose the Focus. So Need have the forceFocus.
				busyScreenPopup.forceFocus();
				busyScreenPopup.doModeless();
			}
			else
			{
				busyScreenPopup.updateBusyScreenData(data);
			}
		}
	
		//Return's the BusyScreenData instance. 
		return data;
	}	
	
	/**
	 * Shows a busy screen with the below title and message above the given
	 * popup. This busy screen remains until close method is called using the
	 * same BusyScreenData returned by this method.
	 * 
	 * @param title Busy screen title
	 * @param message Busy screen message
	 * @param basePopup Busy popup active point
	 * @param closeIconVisible dismiss button visibility
	 * @return a BusyScreenData object corresponding to the currently busy
	 *         screen
	 */
	public BusyScreenData showBusyScreen(final String title, final String message, final DialogPopup basePopup, boolean closeIconVisible)
	{
		BusyScreenData data = new BusyScreenData(null, title, message);
		// Here closeIconVisible drives the dismiss button, unlike the five-argument overload,
		// where it drives the close button.
		data.setShowDismissButton(closeIconVisible);
		busyScreens.push(data);
		
		if (title != null && message != null)
		{
			if (null == busyScreenPopup)
			{
				busyScreenPopup = new BusyScreenPopupWithCancel(data);
				busyScreenPopup.setParentBasePopup(basePopup);
				busyScreenPopup.moveAbove(basePopup);
				// When moving/disposing the Popup Shell, it lose the Focus. So Need have the forceFocus.
				busyScreenPopup.forceFocus();
				busyScreenPopup.doModeless();
			}
			else
			{
				busyScreenPopup.updateBusyScreenData(data);
			}
		}

		// Return's the BusyScreenData instance. 	
		return data;
	}
	
	/**
	 * Shows a busy screen with the below title and message above the given
	 * popup. This busy screen remains until close method is called using the
	 * same BusyScreenData returned by this method.
	 * 
	 * @param title Busy screen title
	 * @param message Busy screen message
	 * @param basePopup Busy popup active point
	 * @param trimLeftButton dismiss button name, the button is shown when not empty
	 * @param closeIconVisible closeIcon visibility
	 * @return a BusyScreenData object corresponding to the currently busy
	 *         screen
	 */
	public BusyScreenData showBusyScreen(final String title, final String message, final DialogPopup basePopup, final String trimLeftButton, boolean closeIconVisible){
	
		BusyScreenData data = new BusyScreenData(null, title, message);
		// A null or empty button name hides the dismiss button.
		data.setShowDismissButton((trimLeftButton != null && !trimLeftButton.isEmpty()));
		data.setButtonName(trimLeftButton);
		data.setShowCloseButton(closeIconVisible);
		busyScreens.push(data);
		
		if (title != null && message != null)
		{
			if (null == busyScreenPopup)
			{
				busyScreenPopup = new BusyScreenPopupWithCancel(data);
				busyScreenPopup.setParentBasePopup(basePopup);
				busyScreenPopup.moveAbove(basePopup);
				// When moving/disposing the Popup Shell, it lose the Focus. So Need have the forceFocus.
				busyScreenPopup.forceFocus();
				busyScreenPopup.doModeless();
			}
			else
			{
				busyScreenPopup.updateBusyScreenData(data);
			}
		}

		// Return's the BusyScreenData instance.
		return data;
	}
	/**
	 * Shows a busy screen associated with a screen that is <br>
	 * centered in the OTX main application window. This busy <br>
	 * this busy screen remains modal until a corresponding <br>
	 * message is received to close the busy screen.
	 * 
	 * @param screen The screen origin for the busy screen.
	 * @param title The title of the busy screen.
	 * @param message The message of the busy screen.
	 * @return Returns the newly created busy screen data, unless the
	 *         title or message were null or if the display is disposed.
	 */
	private BusyScreenData showBusyScreen(Screen screen,
										  String title,
										  String message)
	{
		// Returns null and pushes nothing when the title or message is null or the parent shell is
		// disposed.
		BusyScreenData data = null;
		if (title != null && message != null &&
			!BasePopup.getPopupManager().isParentShellDisposed())
		{
			data = new BusyScreenData(screen, title, message);
			busyScreens.push(data);

			// Only creating the popup disables the root composite. closeBusyScreen re-enables it
			// when the stack empties.
			if (busyScreenPopup == null)
			{
				busyScreenPopup = new BusyScreenPopupWithCancel(data);
				busyScreenPopup.setVisible(true);
				// Prevent main OTX display from getting moused clicked in front of the busy screen.
				BasePopup.getPopupManager().getRootComposite().setEnabled(false);
			}
			else
			{
				// Update an old busy screen with new data.
				busyScreenPopup.updateBusyScreenData(data);
			}
		}

		return data;
	}

	/**
	 * Updates the display information within the busy screen.
	 * 
	 * @param screen The screen origin for the busy screen.
	 */
	private void updateBusyScreen(Screen screen)
	{
		if (!BasePopup.getPopupManager().isParentShellDisposed())
		{
			try
			{
				// The popup is refreshed only when this screen's data is on top. Lower entries
				// show their changed values once they become top again.
				BusyScreenData data = findBusyScreenData(screen);

				if (data != null && data == busyScreens.peek())
				{
					if (busyScreenPopup != null)
					{
						busyScreenPopup.updateBusyScreenData(data);
					}
				}
			}
			catch (EmptyStackException e)
			{
				LOG.error("Attempted to update a busy screen, but non is displayed!", e);
			}
		}
	}

	/**
	 * Attempt to close a busy screen associated <br>
	 * with a given screen origin.
	 * 
	 * @param screen The screen origin for the busy screen.
	 */
	public void closeBusyScreen(Screen screen)
	{
		// Does nothing when no entry belongs to the screen. Each call closes only the most
		// recently pushed match.
		BusyScreenData data = findBusyScreenData(screen);

		if (data != null)
		{
			closeBusyScreen(data);
		}
	}

	/**
	 * Locates busy screen data using a given screen.
	 * 
	 * @param screen The screen origin for a busy screen.
	 * @return Returns the located busy screen data, null otherwise.
	 */
	private BusyScreenData findBusyScreenData(Screen screen)
	{
		BusyScreenData data = null;

		// Stack iterates bottom to top and the last match wins, so the newest entry for the screen
		// is returned. Screens are compared by identity.
		for (BusyScreenData currData : busyScreens)
		{
			if (currData.getScreen() == screen)
			{
				data = currData;
			}
		}

		return data;
	}

	/**
	 * Closes the currently busy screen.
	 * 
	 * @param data The busy screen data composed to properly <br>
	 *            close a currently busy screen.
	 */
	public void closeBusyScreen(BusyScreenData data)
	{
		// The entry need not be on top. After removal the popup switches to whatever is now on
		// top.
		busyScreens.remove(data);

		// Entries pushed without a popup (null title or message) are removed without touching the
		// root composite.
		if (busyScreenPopup != null)
		{
			if (busyScreens.isEmpty())
			{
				busyScreenPopup.dispose();
				busyScreenPopup = null;

				// Re-enable Root composite to allow user activity to continue
				// before dialog
				BasePopup.getPopupManager().getRootComposite().setEnabled(true);
			}
			else
			{
				busyScreenPopup.updateBusyScreenData(busyScreens.peek());
			}
		}
	}

	/**
	 * Closes all active busy screens regardless of stack order.
	 */
	public void closeAllBusyScreens()
	{
		// Closes from the top down, so the popup is disposed and the root re-enabled only with the
		// last entry.
		while (!busyScreens.empty())
		{
			BusyScreenData data = busyScreens.peek();
			closeBusyScreen(data);
		}
	}

	/**
	 * Retrieve an argument for a prompt.
	 * 
	 * @param category The category of an argument being retrieved.
	 * @param arguments The set of arguments used to locate a specific <br>
	 *            argument corresponding to the given category.
	 * @return Returns the argument matching the given category, null no argument match <br>
	 *         is found.
	 */
	public static Argument getArgument(final String category, final Argument[] arguments)
	{
		// The last argument with the category wins. Returns null when none matches.
		Argument retVal = null;

		for (Argument argument : arguments)
		{
			if (argument.getCategory().equals(category))
			{
				retVal = argument;
			}
		}

		return retVal;
	}

	/**
	 * Change event listener for string variables.
	 */
	private class StringVariableListener implements GuardedValueChangeListener<String>
	{
		private String variableName;
		private Screen screen;

		public StringVariableListener(Screen screen, String variableName)
		{
			this.screen = screen;
			this.variableName = variableName;
		}

		@Override public void valueChanged(GuardedValueChangeEvent<String> event)
		{
			// Null new values are ignored, keeping the previous title or message.
			final String value = event.getNewValue().getValue();

			if (value != null)
			{
				Display display = Display.getDefault();
				if (display != null && !display.isDisposed())
				{
					// Data is changed and the popup refreshed on the GUI thread while the event
					// thread waits.
					display.syncExec(new Runnable()
					{
						@Override public void run()
						{
							BusyScreenData data = findBusyScreenData(screen);

							if (data != null)
							{
								// Names other than BUSY_TITLE and BUSY_MESSAGE change nothing but
								// still trigger the refresh.
								if (variableName.equals("BUSY_TITLE"))
								{
									data.setTitle(value);
								}
								else if (variableName.equals("BUSY_MESSAGE"))
								{
									data.setMessage(value);
								}
							}

							// Runs even when no data was found, in which case updateBusyScreen
							// changes nothing.
							updateBusyScreen(screen);
						}
					});
				}
			}
		}
	}

	/**
	 * get the user selection 
	 * @return the user selection
	 */
	public static int getUserSelection() {
		// Static, so one value is shared by all busy screens. It stays 0 until set.
		return userSelection;
	}

	/**
	 * set the user selection 
	 * @param userSelection the user selection
	 */
	public static final void setUserSelection(int userSelection) {
		BusyScreenWithCancelManager.userSelection = userSelection;
	}	
	
	
}
