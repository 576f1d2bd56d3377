/*
 * Checks this package's static redirect helpers Activity, PackageManager, Fragment and Window,
 * which take the framework object as their first argument. In plugin mode they answer with the
 * plugin's application, package info, activity, resources and layout inflater; outside it they
 * give the framework's answers. These unqualified names resolve to this package's classes because
 * no framework class of those names is imported. Framework types are therefore written out in
 * full.
 */
package com.calbetra.agileplugin.redirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.calbetra.agileplugin.component.AgilePluginApplication;
import com.calbetra.agileplugin.component.AgilePluginFragment;
import com.calbetra.agileplugin.component.AgilePluginRuntime;
import com.calbetra.agileplugin.component.PluginHost;
import com.calbetra.agileplugin.component.PluginRuntimeReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedirectTest {

    /**
     * Puts the runtime's static plugin-mode fields back so the next test starts in host mode.
     */
    @After
    public void leavePluginMode() throws ReflectiveOperationException {
        PluginRuntimeReset.reset();
    }

    /**
     * Returns the fragment so that one line can attach it and check it.
     */
    private static android.app.Fragment attach(android.app.Fragment fragment, android.app.Activity activity) {
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The plugin's resources answer in Spanish, the host's in English. */
    private static void assertFragmentAnswers(android.app.Fragment fragment, android.app.Activity activity,
                                              Resources resources, String ok) {
        // Each helper receives the fragment; which activity and resources come back depends on
        // whether it is a plugin fragment.
        assertSame(activity, Fragment.getActivity(fragment));
        assertSame(activity, Fragment.getContext(fragment));
        assertSame(resources, Fragment.getResources(fragment));
        assertEquals(ok, Fragment.getText(fragment, android.R.string.ok).toString());
        assertEquals(ok, Fragment.getString(fragment, android.R.string.ok));
        assertEquals(ok, Fragment.getString(fragment, android.R.string.ok, "unused"));
    }

    /** The plugin's resources are at another density, so their drawables have another size. */
    private static void assertWindowAnswers(android.view.Window window, Resources resources, Context inflatedIn) {
        // The background is loaded through the redirect, and its width is compared with the same
        // drawable taken from the expected resources.
        Window.setBackgroundDrawableResource(window, android.R.drawable.ic_delete);
        assertEquals(resources.getDrawable(android.R.drawable.ic_delete).getIntrinsicWidth(),
                shadowOf(window).getBackgroundDrawable().getIntrinsicWidth());
        Window.setContentView(window, android.R.layout.simple_list_item_1);
        // Child 0 of the content view is the root of the inflated layout; its context shows which
        // inflater built it.
        assertSame(inflatedIn, ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0).getContext());
    }

    @Test
    public void inPluginModeRedirectsAnswerFromThePlugin() throws Exception {
        AgilePluginApplication plugin = PluginHost.startPlugin();
        // Package info for the plugin, with both package name fields set, handed to the plugin
        // below so the redirect can answer it for that name.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.plugin";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.plugin";
        plugin.setPackageInfo(info);
        PluginHost.ProxyActivity proxy = Robolectric.buildActivity(PluginHost.ProxyActivity.class).setup().get();

        // The proxy's application answers as the plugin, not the host.
        assertSame(plugin, Activity.getApplication(proxy));
        assertSame(info, PackageManager.getPackageInfo(proxy.getPackageManager(), "com.example.plugin", 0));
        // A name other than the plugin's, here the host's, is still answered for that same
        // package.
        assertEquals(proxy.getPackageName(),
                PackageManager.getPackageInfo(proxy.getPackageManager(), proxy.getPackageName(), 0).packageName);
        // An AgilePluginFragment in the proxy answers with the wrapped plugin activity and the
        // plugin's resources, while a plain framework Fragment in the same proxy keeps the proxy
        // and its own resources.
        assertFragmentAnswers(attach(new AgilePluginFragment(), proxy), proxy.mPluginActivity, plugin.getResources(), "Aceptar");
        assertFragmentAnswers(attach(new android.app.Fragment(), proxy), proxy, proxy.getResources(), "OK");
        // The window loads drawables from the plugin's resources and inflates content with the
        // runtime's inflater.
        assertWindowAnswers(proxy.getWindow(), plugin.getResources(), AgilePluginRuntime.getLayoutInflater().getContext());
    }

    @Test
    public void outsidePluginModeRedirectsAnswerFromTheFramework() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Outside plugin mode each redirect here gives the framework's own answer, and views are
        // inflated in the activity itself.
        assertSame(activity.getApplication(), Activity.getApplication(activity));
        assertEquals(activity.getPackageName(),
                PackageManager.getPackageInfo(activity.getPackageManager(), activity.getPackageName(), 0).packageName);
        assertFragmentAnswers(attach(new AgilePluginFragment(), activity), activity, activity.getResources(), "OK");
        assertWindowAnswers(activity.getWindow(), activity.getResources(), activity);
    }
}
