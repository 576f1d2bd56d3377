/*
 * In plugin mode, answers package queries for the plugin itself with the plugin application's
 * PackageInfo. Any other package name, or non-plugin mode, goes to the real PackageManager.
 */
package com.calbetra.agileplugin.redirect;

import android.content.pm.PackageInfo;

import com.calbetra.agileplugin.component.AgilePluginRuntime;

public class PackageManager {

    public static PackageInfo getPackageInfo(android.content.pm.PackageManager pm,
                                             String packageName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        if (AgilePluginRuntime.isPluginMode()) {
            PackageInfo packageInfo = AgilePluginRuntime.getPluginApplication().getPackageInfo();
            // Either name may match, so a request using the applicationInfo package name or the
            // PackageInfo package name both return the plugin's info, and flags are ignored.
            if (packageInfo.applicationInfo.packageName.equals(packageName) ||
                packageInfo.packageName.equals(packageName)) {
                return AgilePluginRuntime.getPluginApplication().getPackageInfo();
            }
        }
        return pm.getPackageInfo(packageName, flags);
    }
}
