/*
 * Lets an activity class run either as a normal Activity or as a shell whose calls go to another
 * Activity instance. Each override tests mIsPluginMode. When it is false, the override calls the
 * Activity implementation through super. When it is true, the override either forwards the call to
 * mRealActivity or, for framework callbacks such as state saving, assist data and multi-window
 * changes, does nothing at all. In plugin mode, most start calls first pass the options Bundle
 * through changeBundleClassLoader and the Intent through reviseIntentComponent, and only then
 * forward. The nested Super class calls methods named superXxx on any object through reflection,
 * and turns any failure into a printed stack trace and a null or false result.
 */
package com.calbetra.agileplugin.component;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.SharedElementCallback;
import android.app.TaskStackBuilder;
import android.app.VoiceInteractor;
import android.app.assist.AssistContent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toolbar;

import java.lang.reflect.Method;

public class CompatPluginActivity extends Activity{
	/**
	 * Picks the branch taken by every override in this class. While it is true, mRealActivity must
	 * be non-null, because the forwarding branches call it directly without a null test.
	 */
	protected boolean mIsPluginMode = false;
	/**
	 * Receives every forwarded call in plugin mode, so queries such as isDestroyed or getReferrer
	 * then describe this instance rather than the object they are called on.
	 */
	protected Activity mRealActivity = null;


	/**
	 * In plugin mode the save with a PersistableBundle is skipped entirely rather than forwarded,
	 * so mRealActivity gets no outState from this call.
	 */
	@TargetApi(21)
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		if(!mIsPluginMode){
			super.onSaveInstanceState(outState,outPersistentState);
		}
	}
	/**
	 * In plugin mode the fully-drawn report is made for mRealActivity, not for this object.
	 */
	@TargetApi(19)
	public void reportFullyDrawn() {
		if(!mIsPluginMode){
			super.reportFullyDrawn();
		}else{
			mRealActivity.reportFullyDrawn();
		}
	}

	@TargetApi(21)
    public void setActionBar(Toolbar toolbar) {
		if(!mIsPluginMode){
			super.setActionBar(toolbar);
		}else{
			mRealActivity.setActionBar(toolbar);
		}
	}
	@TargetApi(23)
	public boolean isVoiceInteraction() {
		// The same split written as a ternary: in normal mode the framework answers for this
		// instance, and in plugin mode mRealActivity answers.
		return !mIsPluginMode ? super.isVoiceInteraction() : mRealActivity.isVoiceInteraction();
	}

	@TargetApi(23)
	public boolean isVoiceInteractionRoot() {
		return !mIsPluginMode ? super.isVoiceInteractionRoot() : mRealActivity.isVoiceInteractionRoot();
	}
	@TargetApi(23)
	public VoiceInteractor getVoiceInteractor() {
		return !mIsPluginMode ? super.getVoiceInteractor() : mRealActivity.getVoiceInteractor();
		
	}
	
	@TargetApi(24)
	public boolean isLocalVoiceInteractionSupported() {
		return !mIsPluginMode ? super.isLocalVoiceInteractionSupported() : mRealActivity.isLocalVoiceInteractionSupported();
	}

	@TargetApi(24)
	public void startLocalVoiceInteraction(Bundle privateOptions) {
		// In plugin mode the Bundle's class loader is switched before forwarding, so any
		// Parcelable values inside it are unparceled with the loader that loaded this object's
		// class.
		if(!mIsPluginMode){
			super.startLocalVoiceInteraction(privateOptions);
		}else{
			this.changeBundleClassLoader(privateOptions);
			mRealActivity.startLocalVoiceInteraction(privateOptions);
		}
	}
	@TargetApi(24)
	public void onLocalVoiceInteractionStarted() {
		if(!mIsPluginMode){
			super.onLocalVoiceInteractionStarted();
		}else{
			mRealActivity.onLocalVoiceInteractionStarted();
		}
	}
	@TargetApi(24)
	public void onLocalVoiceInteractionStopped() {
		if(!mIsPluginMode){
			super.onLocalVoiceInteractionStopped();
		}else{
			mRealActivity.onLocalVoiceInteractionStopped();
		}
	}
	@TargetApi(24)
	public void stopLocalVoiceInteraction() {
		if(!mIsPluginMode){
			super.stopLocalVoiceInteraction();
		}else{
			mRealActivity.stopLocalVoiceInteraction();
		}
	}
	/**
	 * In plugin mode the order is: fix the options loader, then rewrite the Intent's component,
	 * then forward. The Intent is changed in place, so the caller's own Intent object also keeps
	 * the rewritten name afterwards, e.g. a.b.MainActivity_ stays a.b.MainActivity.
	 */
	@TargetApi(16)
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		if(!mIsPluginMode){
			super.startActivityForResult(intent, requestCode, options);
		}else{
			this.changeBundleClassLoader(options);
			this.reviseIntentComponent(intent);
			mRealActivity.startActivityForResult(intent, requestCode, options);
		}
	}
	
	@TargetApi(16)
	public void startIntentSenderForResult(IntentSender intent,
			int requestCode, Intent fillInIntent, int flagsMask,
			int flagsValues, int extraFlags, Bundle options)
			throws IntentSender.SendIntentException {
		// Only the options Bundle is adjusted here. The IntentSender and fillInIntent reach
		// mRealActivity unchanged, so no trailing underscore is stripped on this path.
		if(!mIsPluginMode){
			super.startIntentSenderForResult(intent,requestCode, fillInIntent,flagsMask,flagsValues, extraFlags,options);
		}else{
			this.changeBundleClassLoader(options);
			mRealActivity.startIntentSenderForResult(intent,requestCode, fillInIntent,flagsMask,flagsValues, extraFlags,options);
		}
	}

	@TargetApi(16)
	public void startActivities(Intent[] intents, Bundle options) {
		if(!mIsPluginMode){
			super.startActivities(intents,options);
		}else{
			this.changeBundleClassLoader(options);
			// Each element is rewritten in place before the array is forwarded. A null element is
			// passed over by reviseIntentComponent, but a null array throws NullPointerException
			// at this loop.
			for(Intent intent:intents){
				this.reviseIntentComponent(intent);
			}
			mRealActivity.startActivities(intents,options);
		}
	}

	@TargetApi(16)
	public boolean startActivityIfNeeded(Intent intent, int requestCode,Bundle options) {
		if(!mIsPluginMode){
			return super.startActivityIfNeeded(intent,requestCode,options);
		}else{
			this.changeBundleClassLoader(options);
			this.reviseIntentComponent(intent);
			return mRealActivity.startActivityIfNeeded(intent,requestCode,options);
		}
	}

	@TargetApi(16)
	public boolean startNextMatchingActivity(Intent intent, Bundle options) {
		if(!mIsPluginMode){
			return super.startNextMatchingActivity(intent,options);
		}else{
			this.changeBundleClassLoader(options);
			this.reviseIntentComponent(intent);
			return mRealActivity.startNextMatchingActivity(intent,options);
		}
	}

	/**
	 * The child Activity is passed through as given; only the Intent and options are adjusted
	 * before forwarding.
	 */
	@TargetApi(16)
	public void startActivityFromChild(Activity child, Intent intent,
			int requestCode, Bundle options) {
		if(!mIsPluginMode){
			super.startActivityFromChild(child, intent, requestCode, options);
		}else{
			this.changeBundleClassLoader(options);
			this.reviseIntentComponent(intent);
			mRealActivity.startActivityFromChild(child, intent, requestCode, options);
		}
	}
	/**
	 * The Fragment is handed to mRealActivity untouched, so it is that instance which starts the
	 * activity for the fragment.
	 */
	@TargetApi(16)
	public void startActivityFromFragment(Fragment fragment, Intent intent,
			int requestCode, Bundle options) {
		if(!mIsPluginMode){
			super.startActivityFromFragment(fragment, intent, requestCode, options);
		}else{
			this.changeBundleClassLoader(options);
			this.reviseIntentComponent(intent);
			mRealActivity.startActivityFromFragment(fragment, intent, requestCode, options);
		}
	}
	
	@TargetApi(22)
	public Uri getReferrer() {
		return !mIsPluginMode ? super.getReferrer() : mRealActivity.getReferrer();
	}

	/**
	 * In plugin mode this reports whether mRealActivity is destroyed, not this object.
	 */
	@TargetApi(17)
	public boolean isDestroyed() {
		return !mIsPluginMode ? super.isDestroyed() : mRealActivity.isDestroyed();
	}
	/**
	 * The finish calls in plugin mode act on mRealActivity and its task, and they leave this
	 * object's own finish state as it is.
	 */
	@TargetApi(16)
	public void finishAffinity() {
		if(!mIsPluginMode){
			super.finishAffinity();
		}else{
			mRealActivity.finishAffinity();
		}
	}
	@TargetApi(21)
    public void finishAfterTransition() {
		if(!mIsPluginMode){
			super.finishAfterTransition();
		}else{
			mRealActivity.finishAfterTransition();
		}
	}
	@TargetApi(21)
    public void finishAndRemoveTask() {
		if(!mIsPluginMode){
			super.finishAndRemoveTask();
		}else{
			mRealActivity.finishAndRemoveTask();
		}
	}
	@SuppressWarnings("deprecation")
	@Deprecated
    public void setTitleColor(int textColor) {
		if(!mIsPluginMode){
			super.setTitleColor(textColor);
		}else{
			mRealActivity.setTitleColor(textColor);
		}
	}

	/**
	 * Task description changes in plugin mode are applied through mRealActivity, so they describe
	 * the task that instance belongs to.
	 */
	@TargetApi(21)
	public void setTaskDescription(ActivityManager.TaskDescription taskDescription) {
		if(!mIsPluginMode){
			super.setTaskDescription(taskDescription);
		}else{
			mRealActivity.setTaskDescription(taskDescription);
		}
	}
	
	@TargetApi(21)
	public boolean requestVisibleBehind(boolean visible) {
		// The request and its boolean answer both belong to mRealActivity in plugin mode.
		return !mIsPluginMode ? super.requestVisibleBehind(visible) :mRealActivity.requestVisibleBehind(visible);
	}
	
	/**
	 * NameNotFoundException from either branch propagates to the caller unchanged, because neither
	 * branch catches it.
	 */
	@TargetApi(24)
    public void setVrModeEnabled(boolean enabled, ComponentName requestedComponent)
            throws PackageManager.NameNotFoundException {
		if(!mIsPluginMode){
			super.setVrModeEnabled(enabled,requestedComponent);
		}else{
			mRealActivity.setVrModeEnabled(enabled,requestedComponent);
		}
		
	}
	/**
	 * In plugin mode the action mode is started by mRealActivity, and the ActionMode it returns is
	 * handed back as is.
	 */
	@TargetApi(23)
	public ActionMode startActionMode(ActionMode.Callback callback,
			int type) {
		 return  !mIsPluginMode ? super.startActionMode(callback,type) : mRealActivity.startActionMode(callback,type);
	}
	@TargetApi(16)
	public boolean navigateUpTo(Intent upIntent) {
		 return  !mIsPluginMode ? super.navigateUpTo(upIntent) : mRealActivity.navigateUpTo(upIntent);
    }
	
	@TargetApi(16)
	public Intent getParentActivityIntent() {
		 return  !mIsPluginMode ? super.getParentActivityIntent() : mRealActivity.getParentActivityIntent();
    }
	
	/**
	 * In plugin mode, shared-element callbacks and postponed enter transitions are registered on
	 * mRealActivity, so they take effect on its transitions rather than on this object's.
	 */
	@TargetApi(21)
	public void setEnterSharedElementCallback(SharedElementCallback listener) {
		if(!mIsPluginMode){
			super.setEnterSharedElementCallback(listener);
		}else{
			mRealActivity.setEnterSharedElementCallback(listener);
		}
	}
	
	@TargetApi(21)
	public void setExitSharedElementCallback(SharedElementCallback listener) {
		if(!mIsPluginMode){
			super.setExitSharedElementCallback(listener);
		}else{
			mRealActivity.setExitSharedElementCallback(listener);
		}
	}
	
	@TargetApi(21)
	public void postponeEnterTransition() {
		if(!mIsPluginMode){
			super.postponeEnterTransition();
		}else{
			mRealActivity.postponeEnterTransition();
		}
	}
	
	@TargetApi(21)
	public void startPostponedEnterTransition() {
		if(!mIsPluginMode){
			super.startPostponedEnterTransition();
		}else{
			mRealActivity.startPostponedEnterTransition();
		}
	}
	
	@TargetApi(24)
	public DragAndDropPermissions requestDragAndDropPermissions(DragEvent event) {
		return  !mIsPluginMode ? super.requestDragAndDropPermissions(event) : mRealActivity.requestDragAndDropPermissions(event);
	}
	
	/**
	 * From here on, framework callbacks are not forwarded in plugin mode: the super call is
	 * skipped, and nothing reaches mRealActivity.
	 */
	@TargetApi(18)
	public void onProvideAssistData(Bundle data) {
		if(!mIsPluginMode){
			super.onProvideAssistData(data);
		}
	}
	
	@TargetApi(23)
	public void onProvideAssistContent(AssistContent outContent) {
		if(!mIsPluginMode){
			super.onProvideAssistContent(outContent);
		}
	}
	
	@TargetApi(24)
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		if(!mIsPluginMode){
			super.onMultiWindowModeChanged(isInMultiWindowMode);
		}
	}
	
	@TargetApi(24)
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
		if(!mIsPluginMode){
			super.onPictureInPictureModeChanged(isInPictureInPictureMode);
		}
	}
	
//=================navigate up========================
	@TargetApi(16)
	public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {
		if(!mIsPluginMode){
			super.onCreateNavigateUpTaskStack(builder);
		}
	}
	
	@TargetApi(16)
	public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder) {
		if(!mIsPluginMode){
			super.onPrepareNavigateUpTaskStack(builder);
		}
	}
	
//====================onSearchRequested
	@TargetApi(23)
	public boolean onSearchRequested(SearchEvent searchEvent) {
		// In plugin mode the search is reported as not handled (false), and mRealActivity is not
		// consulted.
		return !mIsPluginMode ? super.onSearchRequested(searchEvent) : false;
	}
	
//=====================onactivityreenter===============
	@TargetApi(21)
	public void onActivityReenter(int resultCode, Intent data) {
		if(!mIsPluginMode){
			super.onActivityReenter(resultCode,data);
		}
	}
	
	@TargetApi(21)
	public void onEnterAnimationComplete() {
		if(!mIsPluginMode){
			super.onEnterAnimationComplete();
		}
	}

	/**
	 * As with the other PersistableBundle callbacks, plugin mode skips the restore and does not
	 * forward it.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState,PersistableBundle persistentState) {
		if(!mIsPluginMode){
			super.onRestoreInstanceState(savedInstanceState,persistentState);
		}
	}
	
	public void onPostCreate(Bundle savedInstanceState,PersistableBundle persistentState) {
		if(!mIsPluginMode){
			super.onPostCreate(savedInstanceState,persistentState);
		}
	}
	
	/**
	 * A null bundle is left alone, so callers can pass an absent options Bundle directly. The
	 * loader comes from the runtime class of this object, so for a subclass it is the subclass's
	 * loader.
	 */
	public void changeBundleClassLoader(Bundle bundleValue){
		if(bundleValue!=null){
			bundleValue.setClassLoader(getClass().getClassLoader());
		}
	}
	
	// Strips a trailing "_" from the target class name of the intent's component.
	public void reviseIntentComponent(Intent intent){
		// A null Intent, or an implicit Intent with no component, is returned unchanged.
		if(intent!=null){
			ComponentName source=intent.getComponent();
			if(source!=null){
				String clsName=source.getClassName();
				// Only one underscore is removed per call, e.g. a.b.Main__ becomes a.b.Main_, and
				// the package name is kept as is.
				if(clsName.endsWith("_")){
					String newClsName=clsName.substring(0, clsName.length()-1);
					// Replaces the component on the same Intent object, so the rewritten name is
					// what mRealActivity and the caller both see.
					intent.setComponent(new ComponentName(source.getPackageName(),newClsName));
				}
			}
		}
	}

	// Reflectively calls the "super*" methods exposed by the real activity object.
	static class Super {
		/**
		 * Each helper uses getMethod, which finds only public methods on real's runtime class and
		 * its supertypes, and then invokes the method. A missing method, an exception thrown
		 * inside it or a null real all end in a printed stack trace, and the step is simply not
		 * performed, with no error reaching the caller.
		 */
		static void onRestoreInstanceState(Object real,Bundle savedInstanceState){
			try {
				Method method=real.getClass().getMethod("superOnRestoreInstanceState",Bundle.class);
				method.invoke(real,savedInstanceState);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Unlike its neighbours, this helper calls showLoadingView itself, not a method with a
		 * super prefix.
		 */
		static void showLoadingView(Object real){
			try {
				Method method=real.getClass().getMethod("showLoadingView");
				method.invoke(real);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * The same Bundle is passed on unchanged, so a null savedInstanceState reaches
		 * superOnCreate as null.
		 */
		static void onCreate(Object real,Bundle savedInstanceState){
			try {
				Method method=real.getClass().getMethod("superOnCreate",Bundle.class);
				method.invoke(real,savedInstanceState);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		static void onPostCreate(Object real,Bundle savedInstanceState) {
			try {
				Method method=real.getClass().getMethod("superOnPostCreate",Bundle.class);
				method.invoke(real,savedInstanceState);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		static void onStart(Object real){
			try {
				Method method=real.getClass().getMethod("superOnStart");
				method.invoke(real);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		static void onRestart(Object real){
			try {
				Method method=real.getClass().getMethod("superOnRestart");
				method.invoke(real);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		static void onResume(Object real){
			try {
				Method method=real.getClass().getMethod("superOnResume");
				method.invoke(real);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		static void onPostResume(Object real){
			try {
				Method method=real.getClass().getMethod("superOnPostResume");
				method.invoke(real);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		static void onPause(Object real){
			try {
				Method method=real.getClass().getMethod("superOnPause");
				method.invoke(real);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		static void onStop(Object real){
			try {
				Method method=real.getClass().getMethod("superOnStop");
				method.invoke(real);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		
		static void onDestroy(Object real){
			try {
				Method method=real.getClass().getMethod("superOnDestroy");
				method.invoke(real);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
				
		static void onSaveInstanceState(Object real,Bundle outState){
			try {
				Method method=real.getClass().getMethod("superOnSaveInstanceState",Bundle.class);
				method.invoke(real,outState);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		static void onConfigurationChanged(Object real,Configuration newConfig){
			try {
				Method method=real.getClass().getMethod("superOnConfigurationChanged",Configuration.class);
				method.invoke(real,newConfig);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		static void onLowMemory(Object real){
			try {
				Method method=real.getClass().getMethod("superOnLowMemory");
				method.invoke(real);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * The lookup uses int.class, so the target must declare a primitive int parameter; an
		 * Integer parameter would not match. The level is boxed for invoke and unboxed again by
		 * reflection.
		 */
		static void onTrimMemory(Object real,int level){
			try {
				Method method=real.getClass().getMethod("superOnTrimMemory",int.class);
				method.invoke(real,level);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		static void onAttachFragment(Object real,Fragment fragment){
			try {
				Method method=real.getClass().getMethod("superOnAttachFragment",Fragment.class);
				method.invoke(real,fragment);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		static void onWindowAttributesChanged(Object real,WindowManager.LayoutParams params){
			try {
				Method method=real.getClass().getMethod("superOnWindowAttributesChanged",WindowManager.LayoutParams.class);
				method.invoke(real,params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns null when the lookup or the invocation fails, so a null result does not on its
		 * own show whether superOnCreateView ran.
		 */
		static View onCreateView(Object real,View parent,String name,Context context,AttributeSet attrs){
			try {
				Method method=real.getClass().getMethod("superOnCreateView",View.class,String.class,Context.class,AttributeSet.class);
				return (View) method.invoke(real,parent,name,context,attrs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * The Boolean cast requires the target to return boolean or Boolean. Any other type throws
		 * ClassCastException, and a null Boolean throws NullPointerException on unboxing. Both are
		 * caught, and the helper then returns false, meaning not handled.
		 */
		static boolean dispatchKeyEvent(Object real,KeyEvent event){
			try {
				Method method=real.getClass().getMethod("superDispatchKeyEvent",KeyEvent.class);
				return (Boolean) method.invoke(real,event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		static boolean dispatchKeyShortcutEvent(Object real,KeyEvent event){
			try {
				Method method=real.getClass().getMethod("superDispatchKeyShortcutEvent",KeyEvent.class);
				return (Boolean) method.invoke(real,event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		static boolean dispatchTouchEvent(Object real,MotionEvent me){
			try {
				Method method=real.getClass().getMethod("superDispatchTouchEvent",MotionEvent.class);
				return (Boolean) method.invoke(real,me);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		static boolean dispatchTrackballEvent(Object real,MotionEvent event){
			try {
				Method method=real.getClass().getMethod("superDispatchTrackballEvent",MotionEvent.class);
				return (Boolean) method.invoke(real,event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		static boolean dispatchGenericMotionEvent(Object real,MotionEvent ev){
			try {
				Method method=real.getClass().getMethod("superDispatchGenericMotionEvent",MotionEvent.class);
				return (Boolean) method.invoke(real,ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		static boolean dispatchPopulateAccessibilityEvent(Object real,AccessibilityEvent event){
			try {
				Method method=real.getClass().getMethod("superDispatchPopulateAccessibilityEvent",AccessibilityEvent.class);
				return (Boolean) method.invoke(real,event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * The parameter types are looked up as (int, KeyEvent) and must match the target's
		 * declaration exactly; keyCode is boxed for invoke.
		 */
		static boolean onKeyDown(Object real,int keyCode,KeyEvent event){
			try {
				Method method=real.getClass().getMethod("superOnKeyDown",int.class,KeyEvent.class);
				return (Boolean) method.invoke(real,keyCode,event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		static boolean onKeyLongPress(Object real,int keyCode,KeyEvent event){
			try {
				Method method=real.getClass().getMethod("superOnKeyLongPress",int.class,KeyEvent.class);
				return (Boolean) method.invoke(real,keyCode,event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

        static boolean onKeyUp(Object real,int keyCode,KeyEvent event){
			try {
				Method method=real.getClass().getMethod("superOnKeyUp",int.class,KeyEvent.class);
				return (Boolean) method.invoke(real,keyCode,event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
        /**
         * The lookup signature is (int, int, KeyEvent), in that order, so repeatCount is the
         * second argument.
         */
        static boolean onKeyMultiple(Object real,int keyCode, int repeatCount, KeyEvent event){
			try {
				Method method=real.getClass().getMethod("superOnKeyMultiple",int.class,int.class,KeyEvent.class);
				return (Boolean) method.invoke(real,keyCode,repeatCount,event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

        /**
         * Returns nothing, like the lifecycle helpers, so if the lookup fails the back press is
         * dropped and the caller cannot detect it.
         */
        static void onBackPressed(Object real){
			try {
				Method method=real.getClass().getMethod("superOnBackPressed");
				method.invoke(real);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        static boolean onKeyShortcut(Object real,int keyCode, KeyEvent event){
			try {
				Method method=real.getClass().getMethod("superOnKeyShortcut",int.class,KeyEvent.class);
				return (Boolean) method.invoke(real,keyCode,event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
        static boolean onTouchEvent(Object real,MotionEvent event){
			try {
				Method method=real.getClass().getMethod("superOnTouchEvent",MotionEvent.class);
				return (Boolean) method.invoke(real,event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
        static boolean onTrackballEvent(Object real,MotionEvent event){
			try {
				Method method=real.getClass().getMethod("superOnTrackballEvent",MotionEvent.class);
				return (Boolean) method.invoke(real,event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
        /**
         * On any failure this returns false, the same as every boolean helper above it.
         */
        static boolean onGenericMotionEvent(Object real,MotionEvent event){
			try {
				Method method=real.getClass().getMethod("superOnGenericMotionEvent",MotionEvent.class);
				return (Boolean) method.invoke(real,event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
    }
}
