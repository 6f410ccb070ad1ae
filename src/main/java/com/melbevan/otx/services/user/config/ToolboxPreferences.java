/*
 * Mutable bean for the user's toolbox, holding two favourites lists, an auto-download flag and
 * default-view flags for the toolbox, datalogger and self-test views. The accessors return and
 * store the lists themselves, so callers edit them in place.
 */
package com.melbevan.otx.services.user.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's toolbox favourites.
 */
public class ToolboxPreferences {

    /**
     * Ranked favourites. The list keeps insertion order; sorting by rank uses FavoriteTool's
     * compareTo, which nothing here calls.
     */
    private List<FavoriteTool> favoriteTools = new ArrayList<>();
    /**
     * Favourites as plain strings, kept apart from favoriteTools; nothing here keeps the two lists
     * in step.
     */
    private List<String> favorites = new ArrayList<>();
    private boolean favoritesAutoDownload;
    /**
     * All three view flags start true and read true until a setter turns them off.
     */
    private boolean toolboxDefaultView = true;
    private boolean dataloggerDefaultView = true;
    private boolean selfTestDefaultView = true;

    public List<FavoriteTool> getFavoriteTools() {
        return favoriteTools;
    }

    public void setFavoriteTools(List<FavoriteTool> favoriteTools) {
        this.favoriteTools = favoriteTools;
    }

    public List<String> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<String> favorites) {
        this.favorites = favorites;
    }

    public boolean isFavoritesAutoDownload() {
        return favoritesAutoDownload;
    }

    public void setFavoritesAutoDownload(boolean favoritesAutoDownload) {
        this.favoritesAutoDownload = favoritesAutoDownload;
    }

    /** Whether the toolbox opens in its default view. */
    public boolean isDefaultView() {
        return toolboxDefaultView;
    }

    public void setToolboxDefaultView(boolean toolboxDefaultView) {
        this.toolboxDefaultView = toolboxDefaultView;
    }

    public boolean isDataloggerDefaultView() {
        return dataloggerDefaultView;
    }

    public void setDataloggerDefaultView(boolean dataloggerDefaultView) {
        this.dataloggerDefaultView = dataloggerDefaultView;
    }

    public boolean isSelfTestDefaultView() {
        return selfTestDefaultView;
    }

    public void setSelfTestDefaultView(boolean selfTestDefaultView) {
        this.selfTestDefaultView = selfTestDefaultView;
    }
}
