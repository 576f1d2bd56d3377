package com.calbetra.agileplugin.redirect;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;

import com.calbetra.agileplugin.component.AgilePluginFragment;
import com.calbetra.agileplugin.component.AgilePluginRuntime;

/**
 * Redirects Fragment APIs to the plugin when running in plugin mode.
 */
public class Fragment {

    /**
     * Fragment.getContext only exists from API 23; the annotation silences lint but adds no
     * runtime guard, so callers on older devices still reach the framework call in the fallback
     * branch.
     */
    @TargetApi(23)
    public static Context getContext(android.app.Fragment fragment) {
        // The instanceof test guards the cast below; a non-plugin fragment falls through to
        // fragment.getContext() even in plugin mode.
        if (AgilePluginRuntime.isPluginMode()
            && fragment instanceof AgilePluginFragment) {
            return ((AgilePluginFragment)fragment)._getContext();
        }
        return fragment.getContext();
    }

    public static android.app.Activity getActivity(android.app.Fragment fragment) {
        if (AgilePluginRuntime.isPluginMode()
            && fragment instanceof AgilePluginFragment) {
            return ((AgilePluginFragment)fragment)._getActivity();
        }
        return fragment.getActivity();
    }

    /**
     * Text and string lookups in the methods below go through separate plugin calls rather than
     * through this Resources result.
     */
    public static Resources getResources(android.app.Fragment fragment) {
        if (AgilePluginRuntime.isPluginMode()
            && fragment instanceof AgilePluginFragment) {
            return ((AgilePluginFragment)fragment)._getResources();
        }
        return fragment.getResources();
    }

    public static CharSequence getText(android.app.Fragment fragment, int resId) {
        if (AgilePluginRuntime.isPluginMode()
            && fragment instanceof AgilePluginFragment) {
            return ((AgilePluginFragment)fragment)._getText(resId);
        }
        return fragment.getText(resId);
    }

    public static String getString(android.app.Fragment fragment, int resId) {
        if (AgilePluginRuntime.isPluginMode()
            && fragment instanceof AgilePluginFragment) {
            return ((AgilePluginFragment)fragment)._getString(resId);
        }
        return fragment.getString(resId);
    }

    /**
     * The formatArgs array goes unchanged to whichever path is taken, so formatting follows the
     * same resource lookup as the one-argument overload.
     */
    public static String getString(android.app.Fragment fragment, int resId, Object... formatArgs) {
        if (AgilePluginRuntime.isPluginMode()
            && fragment instanceof AgilePluginFragment) {
            return ((AgilePluginFragment)fragment)._getString(resId, formatArgs);
        }
        return fragment.getString(resId, formatArgs);
    }
}
