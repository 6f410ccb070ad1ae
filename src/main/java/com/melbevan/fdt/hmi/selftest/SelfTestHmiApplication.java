package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxHmiApplicationView;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelfTestModType;
import com.melbevan.fdt.hmi.selftest.common.SelfTestResultsData;
import com.melbevan.fdt.hmi.selftest.common.SelfTestSessionResults;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.command.SaveUserPreferences;
import com.melbevan.otx.services.user.config.ApplicationPreferences;
import com.melbevan.otx.services.user.config.UserPreferences;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the self-test session state shared by the view and the browser functions: results, module,
 * system and group lists, and display flags. onEnd clears it so the next start begins empty.
 */
public class SelfTestHmiApplication extends SwtApplication {
    private static final Logger LOG = LoggerFactory.getLogger(SelfTestHmiApplication.class);
    private SelfTestApplicationView view;
    private boolean hostEnded = false;
    /**
     * Stays null until the host calls setSelfTestResults, and is reset to null in onEnd.
     */
    private List<ModuleDTCInfo> dtcModuleInfoList = null;
    private List<SelfTestModType> selfTestTypesVariable;
    private boolean selfTestBrowserReady = false;
    private List<Module> selfTestTypesModules;
    private List<com.melbevan.otx.services.vehicle.model.System> selfTestTypesSystems;
    private List<Group> selfTestTypesGroups;
    private SelfTestSessionResults selfTestSessionResults;
    private boolean allTestNotRun;
    private boolean showPermanentDtcs = false;
    private boolean hidePassResults = false;
    private boolean isPermanentDTCPopupShown;
    /**
     * Used only as the fallback in getFontSize; setFontSize never changes it.
     */
    private Integer fontSize = 14;
    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
    private SelfTestResultsData selfTestResultsData;
    private SelfTestResultsData selfTestClearedResultsData;
    private boolean vehicleModelTimeStampFlag;
    private boolean inProgress = true;
    /**
     * Read once, when the instance is created. Any nonzero value of display.send.freeze.frame
     * enables the button; 0 or an absent property disables it.
     */
    private boolean showSendToDataLogger = PropertyManager.getIntProperty("display.send.freeze.frame", 0)
            != 0;

    @Override
    public HmiApplicationView createView(Composite parent) {
        // The view is a singleton bound to this application. onEnd removes the singleton, so the
        // next createView builds a new one.
        view = SelfTestApplicationView.createSingleton(parent);
        view.setHmiApplication(this);

        return view;
    }

    @Override
    public boolean onStart() {
        LOG.debug("onStart");
        hostEnded = false;
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            // Only the ended event is acted on: it closes the application view.
            fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {

                @Override
                public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
                }

                @Override
                public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
                    LOG.debug("Calling closeApplicationView");
                    closeApplicationView();
                }

            };
            // The listener is added before start() so that events fired while starting reach it.
            fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
            fdtApplicationBootstrap.start();
        }

        // Returns true even when there is no bootstrap to start.
        return true;
    }

    @Override
    public boolean onEnd() {
        LOG.debug("onEnd");
        // Needs createView to have run first: onEnd uses view throughout and only nulls it at the
        // very end.
        view.closeAllScreens();

        // Releases the exclusivity that makeToolsExclusive may have granted.
        getHmiApplicationManager().removeAppExclusive();

        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            // The bootstrap is stopped before its listener is removed, so an ended event raised
            // while stopping can still queue a close.
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }

        SelfTestApplicationView.removeSingleton();
        ToolboxHmiApplicationView.removeSingleton();

        Application bundleApplication = this.getBundleApplication();
        if (bundleApplication != null) {
            String procUid = bundleApplication.getProcUid();
            ToolboxManagerSingleton.getInstance().showExitMessage(procUid,
                    Translator.getMessage("selftest.title"),
                    Translator.getMessage("processing.pleasewait"));
        }
        // The close runnable queued by closeApplicationView checks this flag and view (nulled
        // below), so it never asks to close an application that has already ended.
        hostEnded = true;
        if (selfTestSessionResults != null) {
            // The session results are cleaned before the reference is dropped;
            // getSelfTestSessionResults fetches them again on the next use.
            selfTestSessionResults.cleanUpObjects();
        }
        selfTestSessionResults = null;
        dtcModuleInfoList = null;
        selfTestClearedResultsData = null;

        if (selfTestResultsData != null) {
            // Clears the inner data on the object itself, which also affects any other holder of
            // the same instance.
            selfTestResultsData.setModuleTestCompletionStatus(null);
            selfTestResultsData.setSortModuleData(null);
        }
        selfTestResultsData = null;
        fdtApplicationBootstrapListener = null;
        view.deregisterCommand();
        this.setFdtApplicationBootstrap(null);
        // Both deregisterCommand and clearObjects must run before view is set to null.
        view.clearObjects();
        view = null;
        return true;
    }

    /**
     * May be called off the UI thread from the bootstrap listener, so the close is posted to the
     * display thread. Nothing is posted if there is no display or it is disposed.
     */
    private void closeApplicationView() {
        Display display = Display.getDefault();
        if ((display != null) && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {

                    // By the time this runs, onEnd may have disposed or nulled the view. In that
                    // case the close is skipped.
                    if (view != null && !view.isDisposed() && !hostEnded) {
                        LOG.debug("Calling closeApplication");
                        getHmiApplicationManager().closeApplication(SelfTestHmiApplication.this);
                        // Remove the exit message onEnd showed
                        ToolboxManagerSingleton.getInstance().removeExitMessage("G1823198");
                    }
                }
            });
        }
    }

    /**
     * Method which saves the dtc information which is passed by the host application.
     *
     * @param selfTestResults selected module information
     */
    public void setSelfTestResults(List<ModuleDTCInfo> selfTestResults) {
        LOG.debug("Setting SelfTest results");
        // The list is stored as given. getSelfTestSessionResults pushes it into the session
        // results on every call.
        dtcModuleInfoList = selfTestResults;
    }

    /**
     * Gets the self test results.
     *
     * @return the self test results
     */
    public List<ModuleDTCInfo> getSelfTestResults() {
        LOG.debug("Getting SelfTest results");
        return dtcModuleInfoList;
    }

    /**
     * Sets the self test types.
     *
     * @param selfTestTypes the new self test types
     */
    public void setSelfTestTypes(List<SelfTestModType> selfTestTypes) {
        this.selfTestTypesVariable = selfTestTypes;
    }

    /**
     * Gets the self test types.
     *
     * @return the self test types
     */
    public List<SelfTestModType> getSelfTestTypes() {
        return selfTestTypesVariable;
    }

    /**
     * Sets the self test modules.
     *
     * @param selfTestModules the new self test modules
     */
    public void setSelfTestModules(List<Module> selfTestModules) {
        this.selfTestTypesModules = selfTestModules;
    }

    /**
     * Gets the self test modules.
     *
     * @return the self test modules
     */
    public List<Module> getSelfTestModules() {
        LOG.debug("Getting SelfTest results");
        return selfTestTypesModules;
    }

    /**
     * Sets the self test systems.
     *
     * @param selfTestSystems the new self test systems
     */
    public void setSelfTestSystems(List<com.melbevan.otx.services.vehicle.model.System> selfTestSystems) {
        this.selfTestTypesSystems = selfTestSystems;
    }

    /**
     * Gets the self test Groups.
     *
     * @return the self test Groups
     */
    public List<Group> getSelfTestGroups() {
        return selfTestTypesGroups;
    }

    /**
     * Sets the self test groups.
     *
     * @param selfTestGroups the new self test groups
     */
    public void setSelfTestGroups(List<Group> selfTestGroups) {
        this.selfTestTypesGroups = selfTestGroups;
    }

    /**
     * Gets the self test systems.
     *
     * @return the self test systems
     */
    public List<com.melbevan.otx.services.vehicle.model.System> getSelfTestSystems() {
        return selfTestTypesSystems;

    }

    /**
     * Sets the self test web browser ready.
     *
     * @param selfTestBrowserReady the new self test web browser ready
     */
    public void setSelfTestWebBrowserReady(boolean selfTestBrowserReady) {
        this.selfTestBrowserReady = selfTestBrowserReady;
    }

    /**
     * Gets the self test web browser ready.
     *
     * @return the self test web browser ready
     */
    public boolean getSelfTestWebBrowserReady() {
        return selfTestBrowserReady;
    }

    /**
     * Gets the self test session results.
     *
     * @return the self test session results
     */
    public SelfTestSessionResults getSelfTestSessionResults() {

        // Created lazily. The cleared-DTC map is set only at creation and is not refreshed on
        // later calls.
        if (selfTestSessionResults == null) {
            selfTestSessionResults = SelfTestSessionResults.getInstance();
            selfTestSessionResults.setClearedDTCDataInSessionMap(ToolboxUtils.getNodeDTCMap());
        }
        // Refreshed on every call, so the session results always reflect the latest
        // setSelfTestResults value, including null.
        selfTestSessionResults.setSelectedModules(dtcModuleInfoList);

        return selfTestSessionResults;
    }

    /**
     * Sets the results data.
     *
     * @param selfTestResultsData the new results data
     */
    public void setResultsData(SelfTestResultsData selfTestResultsData) {
        this.selfTestResultsData = selfTestResultsData;
    }

    /**
     * Returns DTC cleared results data.
     *
     * @return the cleared results data
     */
    public SelfTestResultsData getClearedResultsData() {
        return selfTestClearedResultsData;
    }

    /**
     * Sets the cleared results data.
     *
     * @param selfTestClearedResultsData the new cleared results data
     */
    public void setClearedResultsData(SelfTestResultsData selfTestClearedResultsData) {
        this.selfTestClearedResultsData = selfTestClearedResultsData;
    }

    /**
     * Returns results data.
     *
     * @return the results data
     */
    public SelfTestResultsData getResultsData() {
        return selfTestResultsData;
    }

    /**
     * Checks if is all test not run.
     *
     * @return true, if is all test not run
     */
    public boolean isAllTestNotRun() {
        return allTestNotRun;
    }

    /**
     * Sets the all test not run.
     *
     * @param allTestNotRun the new all test not run
     */
    public void setAllTestNotRun(boolean allTestNotRun) {
        this.allTestNotRun = allTestNotRun;
    }

    /**
     * Checks if is show permanent dtcs.
     *
     * @return true, if is show permanent dtcs
     */
    public boolean isShowPermanentDtcs() {
        return showPermanentDtcs;
    }

    /**
     * Sets the show permanent dtcs.
     *
     * @param showPermanentDtcs the new show permanent dtcs
     */
    public void setShowPermanentDtcs(boolean showPermanentDtcs) {
        this.showPermanentDtcs = showPermanentDtcs;
    }

    /**
     * Gets the permanent DTC popup shown boolean flag.
     *
     * @return the permanent DTC popup shown flag
     */
    public boolean getIsPermanentDTCPopupShown() {

        return isPermanentDTCPopupShown;

    }

    /**
     * Sets the permanent DTC popup shown boolean flag.
     *
     * @param value the isPermanentDTCPopupShown default false
     */
    public void setIsPermanentDTCPopupShown(boolean value) {
        this.isPermanentDTCPopupShown = value;
    }

    /**
     * Checks if is hide pass results.
     *
     * @return true, if is hide pass results
     */
    public boolean isHidePassResults() {
        return hidePassResults;
    }

    /**
     * Sets the pass results.
     *
     * @param hidePassResults the new pass results
     */
    public void setHidePassResults(boolean hidePassResults) {
        // The value is kept in the hidePassResults field and written to the saved user
        // preferences.
        this.hidePassResults = hidePassResults;
        updateHidePassPreference(hidePassResults);
    }

    /**
     * Updates the "pass" test result display preference. This will override the user's current or default preference.
     *
     * @param hidePassResults whether to hide pass test results
     */
    public void updateHidePassPreference(boolean hidePassResults) {
        UserPreferences userPreferences = getUserPreferences();

        // If the preferences could not be loaded (null after a command failure), nothing is
        // written.
        if (userPreferences != null) {
            boolean changed = false;

            ApplicationPreferences applicationPreferences = userPreferences.getApplicationPreferences();
            // The preferences are saved only when the value actually differs. A missing
            // ApplicationPreferences object is created and counts as a change.
            if (!(applicationPreferences != null
                    && applicationPreferences.isHidePass() == hidePassResults)) {
                if (applicationPreferences != null) {
                    applicationPreferences.setHidePass(hidePassResults);
                } else {
                    applicationPreferences = new ApplicationPreferences();
                    applicationPreferences.setHidePass(hidePassResults);
                    userPreferences.setApplicationPreferences(applicationPreferences);
                }
                changed = true;
            }

            if (changed) {
                saveUserPreferences(userPreferences);
                LOG.info("HidePass user preference updated to: {}", hidePassResults);
            }
        }
    }

    /**
     * Invokes the GetUserPreferences command.
     *
     * @return the user preferences
     */
    private UserPreferences getUserPreferences() {
        UserPreferences userPreferences = null;

        try {
            // Command failures are logged and swallowed, and null is returned instead.
            userPreferences = CommandHelper.getCommandInvoker().invoke(new GetUserPreferences());

        } catch (CommandInvokerException exception) {
            LOG.error("Exception while trying to execute command - retrieve current user preferences", exception);
        } catch (UserServiceException exception) {
            LOG.error("Error occurred trying to retrieve current user preferences",
                    exception);
        }
        return userPreferences;
    }

    /**
     * Invokes the SaveUserPreferences command.
     *
     * @param userPreferences which contains the application preferences that are to be saved.
     */
    private void saveUserPreferences(UserPreferences userPreferences) {

        try {
            // Save failures are only logged; they are not reported to the caller.
            CommandHelper.getCommandInvoker().invoke(new SaveUserPreferences(userPreferences));

        } catch (CommandInvokerException exception) {
            LOG.error("Exception while trying to execute command - save current user preferences", exception);
        } catch (UserServiceException exception) {
            LOG.error("Error occurred trying to save current user preferences",
                    exception);
        }
    }

    /**
     * Sets the font size.
     *
     * @param fontSize the new font size
     */
    public void setFontSize(int fontSize) {
        // Stored through Common, not in this object; getFontSize reads it back from there.
        Common.storeUserFontSettings(fontSize);
    }

    /**
     * Gets the font size.
     *
     * @return the font size
     */
    public Integer getFontSize() {
        int fontSize = Common.getUserFontSettings();
        // A stored value of 0 is treated as unset. For example, a stored 0 gives 14 and a stored
        // 18 gives 18.
        return fontSize == 0 ? this.fontSize : fontSize;
    }

    /**
     * Checks if is vehicle model time stamp flag.
     *
     * @return true, if is vehicle model time stamp flag
     */
    public boolean isVehicleModelTimeStampFlag() {
        return vehicleModelTimeStampFlag;
    }

    /**
     * Sets the vehicle model time stamp flag.
     *
     * @param vehicleModelTimeStampFlag the new vehicle model time stamp flag
     */
    public void setVehicleModelTimeStampFlag(boolean vehicleModelTimeStampFlag) {
        this.vehicleModelTimeStampFlag = vehicleModelTimeStampFlag;
    }

    /**
     * Checks if is in progress.
     *
     * @return true, if is in progress
     */
    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Sets the in progress.
     *
     * @param inProgress the new in progress
     */
    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    /**
     * Checks whether the "Send to Data Logger" button enabled.
     *
     * @return the boolean value
     */
    public boolean showSendToDataLogger() {
        LOG.debug("System property value for sendToDataLogger: " + showSendToDataLogger);
        return showSendToDataLogger;
    }

    /**
     * Makes the given application exclusive when self-test holds the baton.
     *
     * @param hmiApplication the instance
     */
    public void makeToolsExclusive(HmiApplication hmiApplication) {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());

        if (batonOwner != null && batonOwner.getApplication() != null) {
            // Exclusivity is granted only when the baton owner's process UID equals this UID,
            // ignoring case. In every other case, including no owner or no application, nothing
            // happens.
            if (batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1823198")) {
                hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
            }
        }
    }

}
