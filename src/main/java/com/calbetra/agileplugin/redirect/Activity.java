package com.calbetra.agileplugin.redirect;

import android.app.Application;

import com.calbetra.agileplugin.component.AgilePluginRuntime;

/**
 * Redirects Activity APIs to the plugin when running in plugin mode.
 */
public class Activity {

    /**
     * Redirects {@link android.app.Activity#getApplication()}.
     * @param activity the activity whose application is requested
     */
    public static Application getApplication(android.app.Activity activity) {
        // In plugin mode the plugin's application is returned whichever activity is passed;
        // otherwise that activity's own application is returned.
        if (AgilePluginRuntime.isPluginMode()) {
            return AgilePluginRuntime.getPluginApplication();
        }
        return activity.getApplication();
    }
}
