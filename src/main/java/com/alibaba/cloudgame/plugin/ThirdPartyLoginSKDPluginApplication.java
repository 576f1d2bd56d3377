/*
 * Plugin application that stores itself in a static field read through getInstance, and starts the
 * third-party login plugin once created.
 */
package com.alibaba.cloudgame.plugin;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.cloudgame.plugin.web.ThirdPartyLoginPlugin;
import com.calbetra.agileplugin.component.AgilePluginApplication;

public class ThirdPartyLoginSKDPluginApplication extends AgilePluginApplication {
    private static Application mApplication;
    private static final String TAG = "ThirdPartyLoginSKDPluginApplication";

    public static Application getInstance() {
        return mApplication;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate in");
        mApplication = this;
        ThirdPartyLoginPlugin.init(this);
        Log.e(TAG, "onCreate out");
    }

    @Override
    protected void attachBaseContext(Context paramContext) {
        super.attachBaseContext(paramContext);
        // Also set here, so getInstance returns this object during attach, before onCreate runs.
        mApplication = this;
    }

}
