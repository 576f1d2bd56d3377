package com.calbetra.agileplugin.utils;

import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the plugin host's ServiceChecker, which ServiceCheckerTools loads by name.
 * A service is ready when its component's class loads from the given class loader: then it
 * answers null and the caller starts the service at once. Otherwise the service's plugin is not
 * installed yet, so the start is kept for the install to run and the component is answered.
 */
public class ServiceChecker {
    private static final List<Runnable> sWaitingStarts = new ArrayList<>();

    public static ComponentName checkServiceReady(Intent intent, ClassLoader classLoader, Runnable action) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return null;
        }
        try {
            classLoader.loadClass(component.getClassName());
            return null;
        } catch (ClassNotFoundException e) {
            synchronized (sWaitingStarts) {
                sWaitingStarts.add(action);
            }
            return component;
        }
    }
}
