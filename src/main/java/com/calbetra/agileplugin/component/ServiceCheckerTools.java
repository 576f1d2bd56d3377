/*
 * Loads a ServiceChecker class by name through the given loader and calls its static
 * checkServiceReady with the intent, the loader and the Runnable, returning its ComponentName.
 */
package com.calbetra.agileplugin.component;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Method;

public class ServiceCheckerTools {

	public static ComponentName checkServiceReady(ClassLoader classLoader,Intent intent,Runnable action){
		try {
			Class<?> serviceCheckerClass=classLoader.loadClass("com.calbetra.agileplugin.utils.ServiceChecker");
			Method method=serviceCheckerClass.getDeclaredMethod("checkServiceReady",Intent.class,ClassLoader.class,Runnable.class);
			ComponentName cn= (ComponentName) method.invoke(null,intent,classLoader,action);
			// A non-null result is logged as waiting for plugin install; any exception yields
			// null.
			if(cn!=null){
				Log.w("Aplugin","service "+intent+" wait plugin install.");
			}
			return cn;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
