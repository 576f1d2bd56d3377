/*
 * Checks that both plugin fragment kinds receive the plugin's objects in their attach, inflate and
 * create-view callbacks while in plugin mode, and the framework's objects outside it. It also
 * checks that the dialog fragment's getters agree. Each test adds a fragment through the
 * activity's fragment manager. The recording subclasses put every argument into the shared GOT
 * list and then defer to their base class. GOT keeps the order that attach produces: attach with a
 * context, attach with an activity, create view, inflate with a context, inflate with an activity.
 */
package com.calbetra.agileplugin.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Both plugin fragment kinds, through the framework's fragment manager on the host's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AgilePluginFragmentTest {
    /** What the fragments' _onAttach, _onInflate and _onCreateView got, in order. */
    static final List<Object> GOT = new ArrayList<>();

    /**
     * Each override records its argument and then calls the base method, so GOT holds exactly what
     * the fragment's base class handed down; _onCreateView records the inflater and builds its
     * view with it.
     */
    public static class PluginFragment extends AgilePluginFragment {
        @Override public void _onAttach(Context context) { GOT.add(context); super._onAttach(context); }
        @Override public void _onAttach(Activity activity) { GOT.add(activity); super._onAttach(activity); }
        @Override public void _onInflate(Context context, AttributeSet attrs, Bundle state) { GOT.add(context); super._onInflate(context, attrs, state); }
        @Override public void _onInflate(Activity activity, AttributeSet attrs, Bundle state) { GOT.add(activity); super._onInflate(activity, attrs, state); }
        @Override public View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) { GOT.add(inflater); return inflater.inflate(android.R.layout.simple_list_item_1, container, false); }
    }

    /**
     * Records the same way as PluginFragment but on the dialog fragment base, so both kinds run
     * through one loop and meet the same expected list.
     */
    public static class PluginDialogFragment extends AgilePluginDialogFragment {
        @Override public void _onAttach(Context context) { GOT.add(context); super._onAttach(context); }
        @Override public void _onAttach(Activity activity) { GOT.add(activity); super._onAttach(activity); }
        @Override public void _onInflate(Context context, AttributeSet attrs, Bundle state) { GOT.add(context); super._onInflate(context, attrs, state); }
        @Override public void _onInflate(Activity activity, AttributeSet attrs, Bundle state) { GOT.add(activity); super._onInflate(activity, attrs, state); }
        @Override public View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) { GOT.add(inflater); return inflater.inflate(android.R.layout.simple_list_item_1, container, false); }
    }

    /**
     * Runs after every test: the runtime's plugin mode and GOT are both static, so a plugin test
     * would otherwise leave the next test in plugin mode with stale entries.
     */
    @After
    public void leavePluginMode() throws ReflectiveOperationException {
        PluginRuntimeReset.reset();
        GOT.clear();
    }

    /** Adds the fragment to the activity, then inflates it as a layout's fragment tag would. */
    private static void attach(Fragment fragment, Activity activity) {
        // Cleared here because the tests call this once per fragment and each expected list covers
        // one fragment only.
        GOT.clear();
        // commitNow runs the fragment's attach and create-view callbacks before returning, so GOT
        // is filled by the time the inflate call below runs.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The cast selects the onInflate(Context, ...) overload, which Java would otherwise pass
        // over for the more specific onInflate(Activity, ...); the expected lists still hold an
        // entry for each inflate overload after this single call.
        fragment.onInflate((Context) activity, Robolectric.buildAttributeSet().build(), null);
    }

    /**
     * AgilePluginFragment's getters answer through redirect.Fragment in RedirectTest. The plugin's
     * resources answer in Spanish, the host's in English.
     */
    private static void assertDialogFragmentAnswers(PluginDialogFragment fragment, Activity activity,
                                                    Resources resources, String ok) {
        assertSame(activity, fragment._getActivity());
        assertSame(activity, fragment._getContext());
        assertSame(resources, fragment._getResources());
        assertEquals(ok, fragment._getText(android.R.string.ok).toString());
        assertEquals(ok, fragment._getString(android.R.string.ok));
        // The extra format argument has no placeholder to fill in the string, so this overload
        // must return the same text.
        assertEquals(ok, fragment._getString(android.R.string.ok, "unused"));
    }

    @Test
    public void inPluginModeFragmentsAnswerFromThePluginAndBuildTheirViewWithItsInflater() {
        AgilePluginApplication plugin = PluginHost.startPlugin();
        PluginHost.ProxyActivity proxy = null;
        PluginDialogFragment dialogFragment = new PluginDialogFragment();
        // The dialog fragment comes last, so after the loop proxy is the activity it was attached
        // to; each fragment gets an activity of its own.
        for (Fragment fragment : Arrays.asList(new PluginFragment(), dialogFragment)) {
            proxy = Robolectric.buildActivity(PluginHost.ProxyActivity.class).setup().get();
            attach(fragment, proxy);
            Activity pluginActivity = proxy.mPluginActivity;
            // Trace in plugin mode: attach sees the plugin application and then the proxy's
            // wrapped plugin activity, the view is built with the runtime's inflater, and inflate
            // sees the plugin application and plugin activity again, never the proxy.
            assertEquals(Arrays.asList(plugin, pluginActivity, AgilePluginRuntime.getLayoutInflater(), plugin, pluginActivity), GOT);
        }
        assertDialogFragmentAnswers(dialogFragment, proxy.mPluginActivity, plugin.getResources(), "Aceptar");
    }

    @Test
    public void outsidePluginModeFragmentsAnswerFromTheFramework() {
        Activity activity = null;
        PluginDialogFragment dialogFragment = new PluginDialogFragment();
        for (Fragment fragment : Arrays.asList(new PluginFragment(), dialogFragment)) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            attach(fragment, activity);
            // Index 2 is the create-view entry; outside plugin mode that inflater is bound to the
            // activity itself.
            LayoutInflater inflater = (LayoutInflater) GOT.get(2);
            assertSame(activity, inflater.getContext());
            // Every context and activity entry is the plain activity, for both overloads of each
            // callback.
            assertEquals(Arrays.asList(activity, activity, inflater, activity, activity), GOT);
        }
        assertDialogFragmentAnswers(dialogFragment, activity, activity.getResources(), "OK");
    }
}
