/*
 * Caches the user's preferences in one lazily created instance, loaded through the
 * GetUserPreferences command. Getters read the toolbox section and fall back to null or true when
 * it is missing. Setters change only the cached copy, and saveToolboxPreferences persists it with
 * SaveUserPreferences. isAutoDownloadInProgress reloads from the store first, so unsaved edits are
 * replaced when that load succeeds. resetHelper drops the instance, so the next getInstance loads
 * again.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.command.SaveUserPreferences;
import com.melbevan.otx.services.user.config.FavoriteTool;
import com.melbevan.otx.services.user.config.ToolboxPreferences;
import com.melbevan.otx.services.user.config.UserPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolboxPreferencesHelper {
    private static ToolboxPreferencesHelper toolboxPrefHelper = null;
    private UserPreferences userPrefs = null;
    /**
     * Kept only in memory and never saved; it returns to LARGE_BOLD after resetHelper.
     */
    private ThemeFonts popupTextSize = ThemeFonts.LARGE_BOLD;

    private static final transient Logger LOG = LoggerFactory.getLogger(ToolboxPreferencesHelper.class);

    private ToolboxPreferencesHelper() {
        // One time instantiation
    }

    public static synchronized ToolboxPreferencesHelper getInstance() {
        if (null == toolboxPrefHelper) {
            toolboxPrefHelper = new ToolboxPreferencesHelper();
            // A failed load is only logged, which leaves userPrefs null, so the getters fall back
            // to their defaults.
            toolboxPrefHelper.loadToolboxPreferences();
        }
        return toolboxPrefHelper;
    }

    public static synchronized void resetHelper() {
        if (null != toolboxPrefHelper) {
            toolboxPrefHelper = null;
        }
    }

    /**
     * Get the list of favorite tools in sorted order.
     * 
     * @return a List of favorite tools.
     */
    public List<String> getFavorites() {
        // Returns null rather than an empty list when either the preferences or the toolbox
        // section is missing.
        List<String> favorites = null;

        if (userPrefs != null && userPrefs.getToolboxPreferences() != null) {
            favorites = userPrefs.getToolboxPreferences().getFavorites();
        }
        return favorites;
    }

    /**
     * Get the list of favorite tools with their rank in sorted order.
     * 
     * @return a list of FavoriteTool objects which includes the tool and its rank.
     */
    public List<FavoriteTool> getFavoriteTools() {
        List<FavoriteTool> toolList = null;

        if (userPrefs != null && userPrefs.getToolboxPreferences() != null) {
            toolList = userPrefs.getToolboxPreferences().getFavoriteTools();
        }
        return toolList;
    }

    /**
     * Dereferences userPrefs without a null check, so it needs a successful load first. A missing
     * section is created with auto-download set to true.
     */
    private ToolboxPreferences getToolboxPreferences() {
        if (userPrefs.getToolboxPreferences() == null) {
            userPrefs.setToolboxPreferences(new ToolboxPreferences());
            userPrefs.getToolboxPreferences().setFavoritesAutoDownload(true);
        }
        return userPrefs.getToolboxPreferences();
    }

    /**
     * 
     * @param favorites List of favorites to save to user profile; it is sorted in place by tool rank.
     */
    public void setFavorites(List<String> favorites) {
        Map<String, Integer> favoriteToolsMap = ToolboxUtils.getFavoriteToolsRankMap();
        List<FavoriteTool> tools = new ArrayList<FavoriteTool>();

        // An empty list clears both the favorites and the ranked tools to null.
        if (favorites.isEmpty()) {
            getToolboxPreferences().setFavorites(null);
            getToolboxPreferences().setFavoriteTools(null);
        } else {

            // Save sorted favorites to the user profile.
            for (int i = 0; i < favorites.size(); i++) {
                // Names missing from the rank map are dropped, and a name given twice is added
                // twice. For example, [A, X] with a map holding only A keeps just A.
                for (Map.Entry<String, Integer> entry : favoriteToolsMap.entrySet()) {
                    if (favorites.get(i).equals(entry.getKey())) {
                        tools.add(new FavoriteTool(favorites.get(i), entry.getValue()));
                    }
                }
            }

            // The order comes from FavoriteTool's natural ordering.
            Collections.sort(tools);

            // The caller's list is rewritten in place, so it must be modifiable, and it ends up
            // holding only the ranked names.
            favorites.clear();
            for (FavoriteTool toolId : tools) {
                favorites.add(toolId.getToolId());
            }
            getToolboxPreferences().setFavorites(favorites);
            getToolboxPreferences().setFavoriteTools(tools);
        }
    }

    /**
     * Unlike the view setters below, this creates the toolbox section when it is missing; saving
     * still needs saveToolboxPreferences.
     */
    public void setIsAutoDownloadInProgress(boolean flag) {
        getToolboxPreferences().setFavoritesAutoDownload(flag);
    }

    public boolean isAutoDownloadInProgress() {
        // A successful reload replaces the cached copy, so any unsaved change made through the
        // setters is lost.
        loadToolboxPreferences();
        if (null == userPrefs) {
            return false;
        }
        return userPrefs.getToolboxPreferences() != null ? userPrefs.getToolboxPreferences().isFavoritesAutoDownload()
                : false;
    }

    private void loadToolboxPreferences() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        // When there is no invoker, nothing is loaded and userPrefs keeps its previous value.
        if (null != commandInvoker) {
            try {
                userPrefs = commandInvoker.invoke(new GetUserPreferences());

            } catch (CommandInvokerException e) {
                LOG.error("GetUserPreferences failed", e);
            } catch (UserServiceException e) {
                LOG.error("UserServiceException failed", e);
            }
        }
    }

    public void saveToolboxPreferences() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (null != commandInvoker) {
            try {
                // Saves whatever is cached, including every in-memory change made since the last
                // load.
                commandInvoker.invoke(new SaveUserPreferences(userPrefs));
            } catch (CommandInvokerException e) {
                LOG.error("GetUserPreferences failed", e);
            } catch (UserServiceException e) {
                LOG.error("UserServiceException failed", e);
            }
        }
    }

    public boolean isDefaultView() {
        // Defaults to true when the preferences or their toolbox section are absent.
        return userPrefs != null && userPrefs.getToolboxPreferences() != null ? userPrefs.getToolboxPreferences().isDefaultView() : true;
    }

    public void setModuleSelectView(boolean flag) {
        // Does nothing when the section is missing, so that flag is not recorded.
        if (userPrefs != null && userPrefs.getToolboxPreferences() != null) {
            userPrefs.getToolboxPreferences().setToolboxDefaultView(flag);
        }
    }

    public ThemeFonts getPopupTextSize() {
        return popupTextSize;
    }

    public void setPopupTextSize(ThemeFonts textSize) {
        this.popupTextSize = textSize;
    }

    // self test and datalogger view preferences
    public boolean isSelfTestDefaultView() {
        // Like isDefaultView, this falls back to true when there are no toolbox preferences.
        return userPrefs != null && userPrefs.getToolboxPreferences() != null ? userPrefs.getToolboxPreferences().isSelfTestDefaultView() : true;
    }

    public void setSelfTestModuleSelectView(boolean flag) {
        if (userPrefs != null && userPrefs.getToolboxPreferences() != null) {
            userPrefs.getToolboxPreferences().setSelfTestDefaultView(flag);
        }
    }

    public boolean isDataloggerDefaultView() {
        return userPrefs != null && userPrefs.getToolboxPreferences() != null ? userPrefs.getToolboxPreferences().isDataloggerDefaultView() : true;
    }

    public void setDataloggerModuleSelectView(boolean flag) {
        // Does nothing when the section is missing, the same as the other view setters.
        if (userPrefs != null && userPrefs.getToolboxPreferences() != null) {
            userPrefs.getToolboxPreferences().setDataloggerDefaultView(flag);
        }
    }
}
