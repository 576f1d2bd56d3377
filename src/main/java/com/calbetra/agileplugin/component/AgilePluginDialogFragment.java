/*
 * A DialogFragment base for code that may run as a plugin. When AgilePluginRuntime is in plugin
 * mode, the onInflate, onAttach and onCreateView overrides swap the framework's context, activity
 * or inflater for the plugin's. They then forward to underscore-prefixed methods that subclasses
 * override. The underscore accessors return the cached plugin activity and the plugin resources,
 * and fall back to the framework values otherwise. _onCreateView returns null, so a subclass must
 * override it to show any content view.
 */
package com.calbetra.agileplugin.component;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 插件模式下 DialogFragment的基本模板 </br>
 */
public class AgilePluginDialogFragment extends DialogFragment {
	
	/**
	 * Assigned only in onAttach(Activity) while in plugin mode; until then _getContext and
	 * _getActivity return null in plugin mode.
	 */
	private Activity mPluginActivity = null;// 插件模式下使用
	/**
	 * Nothing in this class sets it to true, so the second superclass call with the framework's
	 * own values does not happen here.
	 */
	private boolean mCallSuper = false;
	
	/**
	 * 插件模式下返回插件Activity
	 * */
	@TargetApi(Build.VERSION_CODES.M)
	public Context _getContext(){
		// In plugin mode this is the plugin activity, not the plugin application that
		// AgilePluginRuntime.getContext returns.
		if(AgilePluginRuntime.isPluginMode())
			return	mPluginActivity;
		else
			return super.getContext();
	}
	/**
	 * 插件模式下返回插件Activity
	 * */
	public Activity _getActivity(){
		if(AgilePluginRuntime.isPluginMode())	
			return	mPluginActivity;
		else
			return super.getActivity();
	}
	/**
	 * 插件模式下返回插件资源，替代 {@link DialogFragment#getResources()}
	 * */
	public Resources _getResources(){
		// These resources are the ones captured from the plugin application when the runtime was
		// initialized.
		if(AgilePluginRuntime.isPluginMode())
			return AgilePluginRuntime.getResources();
		else
			return super.getResources();
	}
	public CharSequence _getText(int resId){
		if(AgilePluginRuntime.isPluginMode())
			return AgilePluginRuntime.getResources().getText(resId);	
		else
			return super.getText(resId);
	}
	public String _getString(int resId){
		if(AgilePluginRuntime.isPluginMode())
			return AgilePluginRuntime.getResources().getString(resId);	
		else
			return super.getString(resId);
	}
	public String _getString(int resId, Object... formatArgs){
		if(AgilePluginRuntime.isPluginMode())
			return AgilePluginRuntime.getResources().getString(resId, formatArgs);	
		else
			return super.getString(resId, formatArgs);
	}
	
	/**
	 * 插件模式下 {@link AgilePluginDialogFragment}的onInflate方法,对应onInflate方法(Context, ...)
	 * */
	@TargetApi(Build.VERSION_CODES.M)
	public void	_onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState){
		// These defaults only call the superclass. A subclass overriding them without calling
		// super skips the DialogFragment handling.
		super.onInflate(context, attrs, savedInstanceState);
	}
	
	/**
	 * 插件模式下 {@link AgilePluginDialogFragment}的onInflate方法,对应onInflate方法(Activity, ...)
	 * */
	public void _onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState){
		super.onInflate(activity, attrs, savedInstanceState);
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	public void _onAttach(Context	context){
		super.onAttach(context);
	}
	
	public void _onAttach(Activity	activity){
		super.onAttach(activity);
	}
	
	/**
	 * In plugin mode the plugin application replaces the framework's context before it reaches the
	 * superclass. The framework's own context is passed on only when mCallSuper is set.
	 */
	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {		
		if(AgilePluginRuntime.isPluginMode()){
			_onInflate(AgilePluginRuntime.getContext(), attrs, savedInstanceState);
		}else
			_onInflate(context, attrs, savedInstanceState);
		
		if(mCallSuper)	super.onInflate(context, attrs, savedInstanceState);
	}
	
	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		if(AgilePluginRuntime.isPluginMode()){
			// The plugin activity is looked up by reflection; without a getPluginActivity method
			// the framework's activity is used.
			_onInflate(AgilePluginRuntime.getPluginActivity(activity), attrs, savedInstanceState);
		}else
			_onInflate(activity, attrs, savedInstanceState);
		
		if(mCallSuper)	super.onInflate(activity, attrs, savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(AgilePluginRuntime.isPluginMode()){
			// The framework's inflater is discarded, so layouts inflate against the plugin
			// application's context and resources.
			return	_onCreateView(AgilePluginRuntime.getLayoutInflater(), container, savedInstanceState);
		}else
			return	_onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onAttach(Context	context) {
		if(AgilePluginRuntime.isPluginMode()){
			_onAttach(AgilePluginRuntime.getContext());
		}else
			_onAttach(context);
		
		if(mCallSuper)	super.onAttach(context);
	}
	
	@Override
	public void onAttach(Activity	activity) {
		if(AgilePluginRuntime.isPluginMode()){
			// Cached here so that later _getActivity and _getContext calls return the same plugin
			// activity.
			mPluginActivity = AgilePluginRuntime.getPluginActivity(activity);
			_onAttach(mPluginActivity);
		}else
			_onAttach(activity);
		
		if(mCallSuper)	super.onAttach(activity);
	}
	
	public View	_onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
