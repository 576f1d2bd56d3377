/*
 * Static state for the current plugin, filled in by AgilePluginApplication.attachBaseContext
 * through initRuntime. Plugin mode becomes true only after the inflater and resources are obtained
 * without an exception. Until then the getters return null and the fragments use framework values.
 * The activity helpers call public getPluginActivity and getActivityType methods by reflection, so
 * activities need no shared base type here.
 */
package com.calbetra.agileplugin.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import java.lang.reflect.Method;

/**
 * 插件运行时相关 
 */
public class AgilePluginRuntime {

    /**
     * 是否在插件中运行
     */
    private static boolean    sInPluginMode = false;

    /**
     * Application
     */
    private static AgilePluginApplication sPluginApplication;

    private static LayoutInflater sLayoutInflater;
    private static Resources sResources;

    /**
     * 是否在插件模式下运行
     * @return true：插件模式，否则：宿主模式
     */
    public static boolean isPluginMode() {
        return sInPluginMode;
    }

    /**
     * 初始化插件运行时
     * @param pluginApp 插件的Application
     */
    public static void initRuntime(AgilePluginApplication pluginApp) {
        sPluginApplication = pluginApp;
        try{
            // If either call throws, plugin mode is left false but sPluginApplication stays set.
            sLayoutInflater = LayoutInflater.from(sPluginApplication);
            sResources = sPluginApplication.getResources();
        }catch (Exception e) {
            e.printStackTrace();
            sInPluginMode = false;
            return;
        }
        sInPluginMode = true;
    }

    /**
     * 获取插件中定义的Application
     */
    public static AgilePluginApplication getPluginApplication() {
        return sPluginApplication;
    }

    /**
     * 获取插件Context
     */
    public static Context getContext() {
        return sPluginApplication;
    }

    /**
     * @return 插件资源
     */
    public static Resources getResources() {
        return sResources;
    }

    public static Activity getPluginActivity(Activity activity) {
        try {
            // getMethod sees only public methods, inherited ones included. Any failure is caught:
            // a missing method, a null activity or a result that is not an Activity. The trace is
            // printed and the argument is returned unchanged, or null for a null activity.
            Method m = activity.getClass().getMethod("getPluginActivity");
            return (Activity) m.invoke(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * 判断Activity是否是插件Activity
     *
     * @return true 插件Activity
     */
    public static boolean isPluginActivity(final Activity activity) {
        try {
            Method m = activity.getClass().getMethod("getActivityType");
            // Type 1 means a plugin activity and 2 a proxy one. Any other value, a missing method,
            // or a null result that fails unboxing yields false.
            int type = (Integer) m.invoke(activity);
            return (type == 1);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断Activity是否是代理Activity
     *
     * @return true 代理Activity
     */
    public static boolean isProxyActivity(final Activity activity) {
        try {
            Method m = activity.getClass().getMethod("getActivityType");
            int type = (Integer) m.invoke(activity);
            return (type == 2);
        } catch (Exception e) {
            return false;
        }
    }

    public static LayoutInflater getLayoutInflater() {
        return sLayoutInflater;
    }
}
