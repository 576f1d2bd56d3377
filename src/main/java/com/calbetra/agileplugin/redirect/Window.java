/*
 * In plugin mode, resolves drawable and layout ids through the runtime's Resources and
 * LayoutInflater and hands the built objects to the window; otherwise it passes the id straight
 * through.
 */
package com.calbetra.agileplugin.redirect;

import com.calbetra.agileplugin.component.AgilePluginRuntime;

public class Window {

    public static void setBackgroundDrawableResource(android.view.Window window, int resId) {
        if (AgilePluginRuntime.isPluginMode()) {
            window.setBackgroundDrawable(AgilePluginRuntime.getResources().getDrawable(resId));
        } else {
            window.setBackgroundDrawableResource(resId);
        }
    }

    public static void setContentView(android.view.Window window, int resId) {
        if (AgilePluginRuntime.isPluginMode()) {
            // With a null root, the layout's root view gets no parent-derived layout params from
            // its XML attributes.
            window.setContentView(AgilePluginRuntime.getLayoutInflater().inflate(resId, null));
        } else {
            window.setContentView(resId);
        }
    }
}
