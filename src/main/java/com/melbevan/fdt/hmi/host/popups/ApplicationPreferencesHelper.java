package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.command.SaveUserPreferences;
import com.melbevan.otx.services.user.config.ApplicationPreferences;
import com.melbevan.otx.services.user.config.UserPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class accessor/mutator methods for getting and setting the user's 
 * local application preferences.
 */
public class ApplicationPreferencesHelper {
	
	/**
	 * Created lazily by getInstance(); its first call also loads the preferences from the user
	 * service.
	 */
	private static ApplicationPreferencesHelper appPrefHelper = null;
	private UserPreferences userPrefs = null;		/// User preferences
	
	private static final transient Logger LOG = LoggerFactory.getLogger(ApplicationPreferencesHelper.class);

	
	/**
	 * Constructor - contains no parameters.
	 */
	private ApplicationPreferencesHelper() {
		// Do nothing
	}
	
	
	/**
	 * Gets the instance of the ApplicationPreferencesHelper (Singleton).
	 * 
	 * @return - Instance of the ApplicationPreferencesHelper class.
	 */
	public static synchronized ApplicationPreferencesHelper getInstance() {
		// Synchronized so that concurrent first calls create only one instance.
		if (appPrefHelper == null) {
			appPrefHelper = new ApplicationPreferencesHelper();
			appPrefHelper.getExpansionPreferences();
		}
		
		return appPrefHelper;
	}
	
	/**
	 * Gets the object containing all of the application preferences, creating
	 * a default one (with TSB DTC expansion enabled) if none exists yet.
	 * 
	 * Returns an instance of the ApplicationPreferences  
	 */
	protected ApplicationPreferences getApplicationPreferences() {
		// Loads userPrefs if needed; when they cannot be loaded, a detached default object is
		// returned. Missing ApplicationPreferences are created with TSB DTC expansion on, so the
		// setters always have an object to write to.
		if (userPrefs == null) {
			getExpansionPreferences();
		}
		if (userPrefs == null) {
			ApplicationPreferences defaults = new ApplicationPreferences();
			defaults.setTsbDtcExpansion(true);
			return defaults;
		}
		if(userPrefs.getApplicationPreferences()==null) {
			userPrefs.setApplicationPreferences(new ApplicationPreferences());
			userPrefs.getApplicationPreferences().setTsbDtcExpansion(true);
		}
		return userPrefs.getApplicationPreferences();
	}
	
	/**
	 * Each is... getter reloads userPrefs from the service before reading, which drops any set...
	 * change not yet written by saveApplicationPreferences(). Missing preferences read as false.
	 */
	public boolean isTSBExpansion() {
		
		getExpansionPreferences();
		if (userPrefs == null) {
			return false;
		}
		
		return  (userPrefs.getApplicationPreferences() != null
				? userPrefs.getApplicationPreferences().isTsbDtcExpansion() : false);
		
	}

	/**
	 * Returns a value indicating whether the user wants to 
	 * always skip taking snapshots when Task or actions make that operation possible.
	 * 
	 * @return  - Value indicating whether to always skip Takeing a snapshot.
	 */
	public boolean isSkipSnapshot() {

		getExpansionPreferences();
		if (userPrefs == null) {
			return false;
		}
		
		return  (userPrefs.getApplicationPreferences() != null
				? userPrefs.getApplicationPreferences().isSkipSnapshot() : false);
		
	}

	/**
	 * Returns a value indicating whether the user wants to 
	 * always skip Pinpoints Test Task possible.
	 * 
	 * @return  - Value indicating whether to skip the list of PinPoints Tests for the vehicle.
	 */
	public boolean isSkipPinPointsTestLink() {

		getExpansionPreferences();
		if (userPrefs == null) {
			return false;
		}
		
		return  (userPrefs.getApplicationPreferences() != null
				? userPrefs.getApplicationPreferences().isSkipPinPointsTestLink() : false);
		
	}
	
	/**
	 * Sets the skip snapshot flag in the local preferences.
	 * @param skipSnapShot - Value indicating whether to skip taking snapshots when Tasks do
	 */
	public void setSkipSnapshot(boolean skipSnapShot) {
		getApplicationPreferences().setSkipSnapshot(skipSnapShot);
	}

	/**
	 * Sets the skip PinPoints test link flag in the local preferences.
	 * @param skipPinPointsTestLink - Value indicating whether to skip the list of PinPoints Tests
	 */
	public void setSkipPinPointsTestLink(boolean skipPinPointsTestLink) {
		getApplicationPreferences().setSkipPinPointsTestLink(skipPinPointsTestLink);
	}
	
	/**
	 * Uses the GetUserPreferences command to retrieve the user preferences.
	 */
	@SuppressWarnings("rawtypes")
	private void getExpansionPreferences() {
		
		// Without a command invoker, or when the command fails, userPrefs keeps its previous
		// value, which stays null until a load succeeds.
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			try {
				GetUserPreferences userPrefCommand = new GetUserPreferences();
				userPrefs = commandInvoker.invoke(userPrefCommand);
				
			} catch (CommandInvokerException e) {
				LOG.error("GetUserPreferences failed", e);
			} catch (UserServiceException e) {
				LOG.error("UserServiceException failed", e);
			}
		}
	}
	
	/**
	 * Like the other setters this changes only the in-memory preferences; nothing is stored until
	 * saveApplicationPreferences() runs.
	 */
	public void setIsTSBExpansion(boolean bValue) {
		getApplicationPreferences().setTsbDtcExpansion(bValue);
	}
	
	/**
	 * Uses the SaveUserPreferences command to save the local application preferences.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void saveApplicationPreferences() {
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			try {
				// Sends the whole userPrefs object, including every setter change made since the
				// last load.
				SaveUserPreferences savePrefs = new SaveUserPreferences(userPrefs);
				commandInvoker.invoke(savePrefs);
				
			} catch (CommandInvokerException e) {
				LOG.error("SaveUserPreferences failed", e);
			} catch (UserServiceException e) {
				LOG.error("UserServiceException failed", e);
			}
		}
	}

	
	/**
	 * Returns a value indicating whether the user chose to 
	 * always hide the Password.
	 * 
	 * @return  - Value indicating whether to always Hide the Password.
	 */
	public boolean isHidePass() {

		getExpansionPreferences();
		if (userPrefs == null) {
			return false;
		}
		
		return  (userPrefs.getApplicationPreferences() != null
				? userPrefs.getApplicationPreferences().isHidePass() : false);
	}

	/**
	 * Sets the Flag For Always Hide   local preferences.
	 * @param hidePass - Value indicating whether to Always hide the Password.
	 */
	public void setHidePass(boolean hidePass) {
		getApplicationPreferences().setHidePass(hidePass);
	}

}
