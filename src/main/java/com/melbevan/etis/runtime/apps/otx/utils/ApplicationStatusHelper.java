package com.melbevan.etis.runtime.apps.otx.utils;

import com.melbevan.service.application.model.ApplicationState;

/**
 * The outcome of the running OTX procedure as its screens set it: the state it ends in and, once
 * the user indicts a component, that component and the application that indicted it.
 */
public final class ApplicationStatusHelper {

    private static volatile ApplicationState applicationState;

    private static volatile String indictedComponentId;

    private static volatile String indictingAppId;

    private ApplicationStatusHelper() {
    }

    public static ApplicationState getApplicationState() {
        return applicationState;
    }

    public static void setApplicationState(ApplicationState state) {
        applicationState = state;
    }

    public static String getIndictedComponentId() {
        return indictedComponentId;
    }

    public static void setIndictedComponentId(String componentId) {
        indictedComponentId = componentId;
    }

    public static String getIndictingAppId() {
        return indictingAppId;
    }

    public static void setIndictingAppId(String appId) {
        indictingAppId = appId;
    }
}
