/*
 * Tests AgilePluginApplication and the static AgilePluginRuntime as a host would use them, with
 * PluginHost helpers building the host side. An application enters plugin mode when a host or
 * package info is set on it, and the runtime follows only if that happens before
 * attachBaseContext. In plugin mode, lifecycle callbacks follow the host's activities but report
 * the plugin activities inside proxies, and component callbacks go to the host application.
 * Outside plugin mode, both go to the framework. Intents sent through the application lose one
 * trailing underscore from their target class name.
 */
package com.calbetra.agileplugin.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * The plugin application and AgilePluginRuntime, as a plugin host starts and uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class AgilePluginApplicationTest {
    /**
     * A no-op connection, needed only as an argument to bindService.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) { }
        public void onServiceDisconnected(ComponentName name) { }
    };

    @After
    public void leavePluginMode() throws ReflectiveOperationException {
        // Runtime state is static; without this reset one test's plugin mode would leak into the
        // next.
        PluginRuntimeReset.reset();
    }

    @Test
    public void hostApplicationOrPackageInfoSwitchesPluginModeOnAndAttachStartsTheRuntime() {
        AgilePluginApplication attachedFirst = new AgilePluginApplication();
        attachedFirst.attachBaseContext(PluginHost.pluginContext());
        // Package info set after attaching marks the application as a plugin, but the runtime
        // stays off because it is started only at attach.
        attachedFirst.setPackageInfo(new PackageInfo());
        assertTrue(attachedFirst.isPluginMode());
        assertFalse(AgilePluginRuntime.isPluginMode());

        AgilePluginApplication plugin = new AgilePluginApplication();
        PackageInfo info = new PackageInfo();
        plugin.setPackageInfo(info);
        assertTrue(plugin.isPluginMode());
        // With package info set first, attaching starts the runtime, which then answers with this
        // application as app, context and resource owner.
        plugin.attachBaseContext(PluginHost.pluginContext());
        assertTrue(AgilePluginRuntime.isPluginMode());
        assertSame(info, plugin.getPackageInfo());
        assertSame(plugin, AgilePluginRuntime.getPluginApplication());
        assertSame(plugin, AgilePluginRuntime.getContext());
        assertSame(plugin.getResources(), AgilePluginRuntime.getResources());
        assertNotNull(AgilePluginRuntime.getLayoutInflater());

        assertTrue(PluginHost.startPlugin().isPluginMode());
    }

    @Test
    public void activityKindsAnswerFromTheActivityAndFallBackWithoutIt() {
        PluginHost.ProxyActivity proxy = new PluginHost.ProxyActivity();
        Activity plain = new Activity();
        // No plugin mode is started here: getPluginActivity unwraps a proxy to its mPluginActivity
        // and returns any other activity as given.
        assertSame(proxy.mPluginActivity, AgilePluginRuntime.getPluginActivity(proxy));
        assertSame(plain, AgilePluginRuntime.getPluginActivity(plain));
        // Only the wrapped activity counts as a plugin activity, and only the proxy as a proxy
        // activity.
        assertTrue(AgilePluginRuntime.isPluginActivity(proxy.mPluginActivity));
        assertFalse(AgilePluginRuntime.isPluginActivity(proxy));
        assertFalse(AgilePluginRuntime.isPluginActivity(plain));
        assertTrue(AgilePluginRuntime.isProxyActivity(proxy));
        assertFalse(AgilePluginRuntime.isProxyActivity(plain));
    }

    @Test
    public void inPluginModeCallbacksGetPluginActivitiesOfTheHostsEventsAndComponentCallbacksGoToTheHost() {
        AgilePluginApplication plugin = PluginHost.startPlugin();
        List<String> events = new ArrayList<>();
        Application.ActivityLifecycleCallbacks callbacks = PluginHost.recorder(events);
        plugin.registerActivityLifecycleCallbacks(callbacks);
        ActivityController<PluginHost.ProxyActivity> proxy = Robolectric.buildActivity(PluginHost.ProxyActivity.class).setup();
        Robolectric.buildActivity(Activity.class).setup();
        // The plain host activity built above adds nothing; the proxy's events are named after the
        // PluginActivity it wraps.
        assertEquals(Arrays.asList("created PluginActivity", "started PluginActivity", "resumed PluginActivity"), events);
        plugin.unregisterActivityLifecycleCallbacks(callbacks);
        proxy.pause().stop().destroy();
        // After unregistering, the proxy's pause, stop and destroy are not recorded.
        assertEquals(3, events.size());

        List<String> memory = new ArrayList<>();
        ComponentCallbacks componentCallbacks = PluginHost.lowMemoryRecorder(memory);
        plugin.registerComponentCallbacks(componentCallbacks);
        // onLowMemory on the host application reaches a callback registered on the plugin, until
        // it is unregistered.
        RuntimeEnvironment.getApplication().onLowMemory();
        plugin.unregisterComponentCallbacks(componentCallbacks);
        RuntimeEnvironment.getApplication().onLowMemory();
        assertEquals(Collections.singletonList("low memory"), memory);
    }

    @Test
    @Config(application = AgilePluginApplication.class)
    public void outsidePluginModeCallbacksGoToTheFramework() {
        // With @Config the application itself is the test application and not in plugin mode, so a
        // plain activity's create and its own onLowMemory reach the recorders.
        AgilePluginApplication app = (AgilePluginApplication) RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        app.registerActivityLifecycleCallbacks(PluginHost.recorder(events));
        app.registerComponentCallbacks(PluginHost.lowMemoryRecorder(events));
        Robolectric.buildActivity(Activity.class).create();
        app.onLowMemory();
        assertEquals(Arrays.asList("created Activity", "low memory"), events);
    }

    @Test
    public void startAndStopCallsStripOneTrailingUnderscoreFromTheTarget() {
        AgilePluginApplication plugin = PluginHost.startPlugin();
        List<Consumer<Intent>> calls = Arrays.asList(plugin::startActivity,
                intent -> plugin.startActivity(intent, null),
                intent -> plugin.startActivities(new Intent[] {intent}),
                intent -> plugin.startActivities(new Intent[] {intent}, null),
                plugin::startService, plugin::stopService,
                intent -> plugin.bindService(intent, connection, Context.BIND_AUTO_CREATE),
                plugin::sendBroadcast, intent -> plugin.sendBroadcast(intent, null));
        for (Consumer<Intent> call : calls) {
            // A fresh intent is built per call, since each call renames its component in place;
            // NEW_TASK lets an activity start from an application context.
            Intent intent = new Intent().setClassName("a.b", "a.b.Main__").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            call.accept(intent);
            // a.b.Main__ becomes a.b.Main_: exactly one underscore is removed.
            assertEquals("a.b.Main_", intent.getComponent().getClassName());
        }
        // The host's shadow saw the renamed class in the first activity start.
        assertEquals("a.b.Main_", shadowOf(plugin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceStartsAtOnceWhenReadyAndIsLeftToTheHostWhileItsPluginIsNotInstalled() {
        AgilePluginApplication plugin = PluginHost.startPlugin();
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        Intent missing = new Intent().setClassName("com.example", "com.example.MissingService");
        // The missing service is not passed to the host: startService still returns the component
        // and bindService returns true, yet nothing is started or bound.
        assertEquals(missing.getComponent(), plugin.startService(missing));
        assertTrue(plugin.bindService(missing, connection, Context.BIND_AUTO_CREATE));
        assertNull(host.getNextStartedService());
        assertTrue(host.getBoundServiceConnections().isEmpty());

        Intent ready = new Intent(plugin, PluginHost.PluginService.class);
        plugin.startService(ready);
        // A service class that resolves is started and bound through the host at once.
        assertEquals(ready, host.getNextStartedService());
        plugin.bindService(ready, connection, Context.BIND_AUTO_CREATE);
        assertEquals(1, host.getBoundServiceConnections().size());
    }

    @Test
    public void intentsWithoutAComponentOrATrailingUnderscoreStayAsTheyAre() {
        List<Consumer<Intent>> revisers = Arrays.asList(new AgilePluginApplication()::reviseIntentComponent,
                new CompatPluginActivity()::reviseIntentComponent);
        for (Consumer<Intent> revise : revisers) {
            Intent implicit = new Intent("a.b.ACTION");
            // An intent without a component is left as is and gets none.
            revise.accept(implicit);
            assertNull(implicit.getComponent());
            Intent plain = new Intent().setClassName("a.b", "a.b.Main");
            revise.accept(plain);
            assertEquals("a.b.Main", plain.getComponent().getClassName());
            // A null intent is accepted without an exception.
            revise.accept(null);
        }
    }
}
