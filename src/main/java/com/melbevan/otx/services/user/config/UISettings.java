/*
 * Mutable bean holding the theme name, which is null until setTheme is called.
 */
package com.melbevan.otx.services.user.config;

/**
 * The user's display settings.
 */
public class UISettings {

    private String theme;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
}
