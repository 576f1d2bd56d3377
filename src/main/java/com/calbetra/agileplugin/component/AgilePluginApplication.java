/*
 * An Application subclass that runs either on its own or inside a host application. Calling
 * setHostApplication or setPackageInfo switches it into plugin mode. In that mode, component
 * callbacks are forwarded to the host. Activity lifecycle callbacks are kept in a local list and
 * fed by one listener registered on the host, and only plugin activities reach them. Intents sent
 * to start activities and services, stop or bind services and send broadcasts first go through
 * reviseIntentComponent. attachBaseContext initializes AgilePluginRuntime only if plugin mode was
 * already set, so one of the two setters must run before attach.
 */
package com.calbetra.agileplugin.component;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

/**
 * {@link Application} 插件化相关
 */
public class AgilePluginApplication extends Application {

    // 是否是插件模式
    private boolean mIsPluginMode = false;
    /**
     * Set only by setPackageInfo, which also turns plugin mode on; getPackageInfo returns null
     * until then.
     */
    private PackageInfo mPackageInfo;

    /**
     * Set only by setHostApplication; in plugin mode component callback registration is forwarded
     * to it.
     */
    private Application mHostApplication;

    /**
     * Listeners registered while in plugin mode. All access synchronizes on the list itself, and
     * dispatch reads only a copy taken under that lock.
     */
    private final ArrayList<ActivityLifecycleCallbacks> mActivityLifecycleCallbacks
            = new ArrayList<ActivityLifecycleCallbacks>();

    /**
     * Event codes passed from the host listener to callLifeCycle to choose which callback method
     * every stored listener receives; they are only compared within this class.
     */
    private static final int MSG_LIFE_CYCLE_CREATED = 1001;
    private static final int MSG_LIFE_CYCLE_STARTED = 1002;
    private static final int MSG_LIFE_CYCLE_RESUMED = 1003;
    private static final int MSG_LIFE_CYCLE_PAUSED = 1004;
    private static final int MSG_LIFE_CYCLE_STOPPED = 1005;
    private static final int MSG_LIFE_CYCLE_SAVE_INSTANCE = 1006;
    private static final int MSG_LIFE_CYCLE_DESTROYED = 1007;

    public void setPackageInfo(PackageInfo info) {
        mPackageInfo = info;
        mIsPluginMode = true;
    }

    public boolean isPluginMode() {
        return mIsPluginMode;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    /**
     * Fans one host lifecycle event out to the locally registered listeners, passing the plugin
     * activity rather than the host-side one. It returns early unless isPluginActivity reports
     * type 1, so events for other activities are dropped.
     */
    private void callLifeCycle(Activity activity, int lifeCycleEvent, Bundle bundle) {
        // If the activity has no public getPluginActivity method, the reflection fails and the
        // same activity is used unchanged.
        activity = AgilePluginRuntime.getPluginActivity(activity);
        if (!AgilePluginRuntime.isPluginActivity(activity)) {
            return;
        }

        ArrayList<ActivityLifecycleCallbacks> arr;
        // The copy lets a listener register or unregister during dispatch without a
        // ConcurrentModificationException, and no listener code runs while the lock is held.
        synchronized (mActivityLifecycleCallbacks) {
            arr = new ArrayList<ActivityLifecycleCallbacks>(mActivityLifecycleCallbacks.size());
            arr.addAll(mActivityLifecycleCallbacks);
        }

        // The bundle is only meaningful for the created and save-instance events; the other
        // callers pass null. An unknown code falls to default and does nothing.
        switch (lifeCycleEvent) {
            case MSG_LIFE_CYCLE_CREATED:
                for (ActivityLifecycleCallbacks l: arr) {
                    l.onActivityCreated(activity, bundle);
                }
                break;
            case MSG_LIFE_CYCLE_STARTED:
                for (ActivityLifecycleCallbacks l: arr) {
                    l.onActivityStarted(activity);
                }
                break;
            case MSG_LIFE_CYCLE_RESUMED:
                for (ActivityLifecycleCallbacks l: arr) {
                    l.onActivityResumed(activity);
                }
                break;
            case MSG_LIFE_CYCLE_PAUSED:
                for (ActivityLifecycleCallbacks l: arr) {
                    l.onActivityPaused(activity);
                }
                break;
            case MSG_LIFE_CYCLE_STOPPED:
                for (ActivityLifecycleCallbacks l: arr) {
                    l.onActivityStopped(activity);
                }
                break;
            case MSG_LIFE_CYCLE_SAVE_INSTANCE:
                for (ActivityLifecycleCallbacks l: arr) {
                    l.onActivitySaveInstanceState(activity, bundle);
                }
                break;
            case MSG_LIFE_CYCLE_DESTROYED:
                for (ActivityLifecycleCallbacks l: arr) {
                    l.onActivityDestroyed(activity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each call registers another listener on the host, so calling it twice delivers every event
     * to the local listeners twice.
     */
    public void setHostApplication(final Application app) {
        mHostApplication = app;
        mIsPluginMode = true;
        mHostApplication.registerActivityLifecycleCallbacks(
                new ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // savedInstanceState is passed through so local listeners see the same
                        // bundle the host listener received.
                        callLifeCycle(activity, MSG_LIFE_CYCLE_CREATED, savedInstanceState);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        callLifeCycle(activity, MSG_LIFE_CYCLE_STARTED, null);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        callLifeCycle(activity, MSG_LIFE_CYCLE_RESUMED, null);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        callLifeCycle(activity, MSG_LIFE_CYCLE_PAUSED, null);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        callLifeCycle(activity, MSG_LIFE_CYCLE_STOPPED, null);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        callLifeCycle(activity, MSG_LIFE_CYCLE_SAVE_INSTANCE, outState);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        callLifeCycle(activity, MSG_LIFE_CYCLE_DESTROYED, null);
                    }
                }
        );

    }

    public Application getHostApplication() {
        return mHostApplication;
    }

    /**
     * Runtime setup depends on plugin mode already being set here. Otherwise AgilePluginRuntime
     * stays uninitialized and its isPluginMode stays false.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (mIsPluginMode) {
            AgilePluginRuntime.initRuntime(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Returns this object itself rather than asking the base context, so callers receive this
     * subclass with its overridden registration and start methods.
     */
    @Override
    public Context getApplicationContext() {
        return this;
    }

    /**
     * In plugin mode the callback goes to the host application, so configuration and memory
     * callbacks arrive from the host.
     */
    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        if (!mIsPluginMode) {
            super.registerComponentCallbacks(callback);
        } else {
            mHostApplication.registerComponentCallbacks(callback);
        }
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        if (!mIsPluginMode) {
            super.unregisterComponentCallbacks(callback);
        } else {
            mHostApplication.unregisterComponentCallbacks(callback);
        }
    }

    /**
     * In plugin mode the callback is stored locally rather than given to the framework, so it is
     * invoked only through callLifeCycle for plugin activities. Each registration is also logged
     * at error level.
     */
    @Override
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        if (!mIsPluginMode) {
            super.registerActivityLifecycleCallbacks(callback);
        } else {
            Log.e("APlugin", "registerActivityLifecycleCallbacks: " + callback);
            synchronized (mActivityLifecycleCallbacks) {
                mActivityLifecycleCallbacks.add(callback);
            }
        }
    }

    /**
     * remove drops the first equal entry; removing a callback that was never added does nothing.
     */
    @Override
    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        if (!mIsPluginMode) {
            super.unregisterActivityLifecycleCallbacks(callback);
        } else {
            Log.e("APlugin", "unregisterActivityLifecycleCallbacks: " + callback);
            synchronized (mActivityLifecycleCallbacks) {
                mActivityLifecycleCallbacks.remove(callback);
            }
        }
    }

    //--------------------------------- activity start -------------------------------------------------

    /**
     * start activity
     *
     * @param intent start intent
     */
    public void startActivity(Intent intent) {
        // The component is revised before the framework sees the intent, so the stripped class
        // name is the one started.
        reviseIntentComponent(intent);
        super.startActivity(intent);
    }

    /**
     * @param intent start intent
     * @param options start options
     */
    public void startActivity(Intent intent, Bundle options) {
        reviseIntentComponent(intent);
        super.startActivity(intent, options);
    }

    /**
     * @param intents start intents
     */
    public void startActivities(Intent[] intents) {
        // Each intent is revised in place; a null element is skipped by the null check in
        // reviseIntentComponent.
        for (Intent intent: intents) {
            reviseIntentComponent(intent);
        }
        super.startActivities(intents);
    }

    /**
     * @param intents start intents
     * @param options start options
     */
    public void startActivities(Intent[] intents, Bundle options) {
        for (Intent intent: intents) {
            reviseIntentComponent(intent);
        }
        super.startActivities(intents, options);
    }

    /**
     * 调用startService方法，先通过ServiceCheckerTools检查服务是否就绪
     */
    public ComponentName startService(final Intent service) {
        // The intent is revised, then ServiceCheckerTools is asked about it with this class's
        // loader and a Runnable that performs the real framework start. A non-null result is
        // returned as is and the direct start below is skipped. A null result starts the service
        // immediately.
        reviseIntentComponent(service);
        final ComponentName ret = ServiceCheckerTools.checkServiceReady(getClass().getClassLoader(), service,
                new Runnable() {
                    @Override
                    public void run() {
                        // Inside the anonymous class, the qualified super call reaches
                        // Application.startService directly. This avoids running this override's
                        // revision and check a second time.
                        AgilePluginApplication.super.startService(service);
                    }
                });
        if (ret != null) {
            return ret;
        }
        return super.startService(service);
    }

    public void sendBroadcast(Intent intent, String receiverPermission) {
        reviseIntentComponent(intent);
        super.sendBroadcast(intent, receiverPermission);
    }

    public boolean stopService(Intent name) {
        reviseIntentComponent(name);
        return super.stopService(name);
    }


    /**
     * 调用bindService方法，先通过ServiceCheckerTools检查服务是否就绪
     */
    public boolean bindService(final Intent service, final ServiceConnection conn, final int flags) {
        // Same flow as startService. A non-null ComponentName from the checker is reported as a
        // successful bind even though no framework bind has been made at this point.
        reviseIntentComponent(service);
        final ComponentName ret = ServiceCheckerTools.checkServiceReady(getClass().getClassLoader(), service,
                new Runnable() {
                    @Override
                    public void run() {
                        AgilePluginApplication.super.bindService(service, conn, flags);
                    }
                });
        if (ret != null) {
            return true;
        }
        return super.bindService(service, conn, flags);
    }

    public void sendBroadcast(Intent intent) {
        reviseIntentComponent(intent);
        super.sendBroadcast(intent);
    }

    /**
     * 去掉组件类名末尾的"_"
     */
    public void reviseIntentComponent(Intent intent) {
        // A null intent is ignored rather than throwing.
        if (intent == null) {
            return;
        }
        ComponentName name = intent.getComponent();
        if (name != null) {
            String className = name.getClassName();
            // Only implicit intents skip this, since they have no component. Example: class
            // "a.b.MainActivity_" becomes "a.b.MainActivity" with the package kept. Only one
            // underscore is removed, so "a.b.Foo__" becomes "a.b.Foo_".
            if (className.endsWith("_")) {
                int length = className.length();
                className = className.substring(0,length-1);
                ComponentName newName = new ComponentName(name.getPackageName(), className);
                intent.setComponent(newName);
            }
        }
    }
}
