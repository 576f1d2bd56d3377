package com.calbetra.agileplugin.component;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: plays the plugin host. It makes an application of the plugin in plugin mode, on a
 * context of its own whose resources answer in Spanish and at another density than the host's,
 * and has the host's proxy activity, which wraps a plugin activity, and a plugin activity.
 */
public class PluginHost {

    public static AgilePluginApplication startPlugin() {
        Application host = RuntimeEnvironment.getApplication();
        AgilePluginApplication plugin = new AgilePluginApplication();
        plugin.setHostApplication(host);
        plugin.attachBaseContext(pluginContext());
        return plugin;
    }

    public static Context pluginContext() {
        Application host = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(host.getResources().getConfiguration());
        config.setLocale(new Locale("es"));
        config.densityDpi = 320;
        return host.createConfigurationContext(config);
    }

    public static class PluginActivity extends Activity {
        public int getActivityType() {
            return 1;
        }
    }

    public static class ProxyActivity extends Activity {
        public final PluginActivity mPluginActivity = new PluginActivity();

        public Activity getPluginActivity() {
            return mPluginActivity;
        }

        public int getActivityType() {
            return 2;
        }
    }

    /** A service whose class the plugin's class loader finds, so it counts as installed. */
    public static class PluginService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /** Records each lifecycle event as "event activity-class". */
    public static Application.ActivityLifecycleCallbacks recorder(List<String> events) {
        return new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { events.add("created " + a.getClass().getSimpleName()); }
            public void onActivityStarted(Activity a) { events.add("started " + a.getClass().getSimpleName()); }
            public void onActivityResumed(Activity a) { events.add("resumed " + a.getClass().getSimpleName()); }
            public void onActivityPaused(Activity a) { events.add("paused " + a.getClass().getSimpleName()); }
            public void onActivityStopped(Activity a) { events.add("stopped " + a.getClass().getSimpleName()); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { events.add("saved " + a.getClass().getSimpleName()); }
            public void onActivityDestroyed(Activity a) { events.add("destroyed " + a.getClass().getSimpleName()); }
        };
    }

    /** Records "low memory" for each onLowMemory. */
    public static ComponentCallbacks lowMemoryRecorder(List<String> events) {
        return new ComponentCallbacks() {
            public void onConfigurationChanged(Configuration newConfig) { }
            public void onLowMemory() { events.add("low memory"); }
        };
    }
}
