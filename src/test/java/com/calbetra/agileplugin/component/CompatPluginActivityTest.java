/*
 * Checks CompatPluginActivity with and without plugin mode. In plugin mode, started activities and
 * finishAffinity go to the real activity set on it, state saving leaves the bundle empty, and its
 * static Super helpers reach the real activity's super* methods. Outside plugin mode the same
 * calls reach the framework unchanged.
 */
package com.calbetra.agileplugin.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CompatPluginActivityTest {

    /**
     * Declares nothing of its own, so every behavior tested is CompatPluginActivity's.
     */
    public static class PluginCompatActivity extends CompatPluginActivity {
    }

    /** The host's activity behind a CompatPluginActivity, with the super* methods it exposes. */
    public static class RealActivity extends Activity {
        /**
         * Names of the super* methods that Super reached, in call order.
         */
        final List<String> superCalls = new ArrayList<>();

        public void superOnCreate(Bundle savedInstanceState) {
            superCalls.add("onCreate");
        }

        public void superOnTrimMemory(int level) {
            superCalls.add("onTrimMemory " + level);
        }

        public boolean superDispatchKeyEvent(KeyEvent event) {
            // Answers true so the test can tell this method was reached, apart from the false
            // answer for the compat activity.
            return true;
        }
    }

    private static Intent target() {
        return new Intent().setClassName("a.b", "a.b.Main_");
    }

    @Test
    public void inPluginModeCallsGoToTheRealActivityOrAreDropped() {
        RealActivity real = Robolectric.buildActivity(RealActivity.class).setup().get();
        PluginCompatActivity compat = Robolectric.buildActivity(PluginCompatActivity.class).setup().get();
        // Plugin mode and the real activity are set on the instance directly instead of through
        // the plugin runtime.
        compat.mIsPluginMode = true;
        compat.mRealActivity = real;

        Bundle options = new Bundle();
        // The system class loader is set first so that the check below shows
        // startActivityForResult replaced it with the plugin's loader.
        options.setClassLoader(ClassLoader.getSystemClassLoader());
        compat.startActivityForResult(target(), 7, options);
        ShadowActivity.IntentForResult started = shadowOf(real).getNextStartedActivityForResult();
        // The request reaches the real activity with the trailing underscore dropped: a.b.Main_
        // starts as a.b.Main, and request code 7 is kept.
        assertEquals("a.b.Main", started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        assertSame(PluginCompatActivity.class.getClassLoader(), options.getClassLoader());
        assertNull(shadowOf(compat).getNextStartedActivityForResult());

        // Finishes the real activity and leaves the compat one running.
        compat.finishAffinity();
        assertTrue(real.isFinishing());
        assertFalse(compat.isFinishing());
        Bundle state = new Bundle();
        compat.onSaveInstanceState(state, new PersistableBundle());
        // In plugin mode nothing is written to the state; outside it the framework fills the
        // bundle, as the second test checks.
        assertTrue(state.isEmpty());
        assertFalse(compat.onSearchRequested(null));

        CompatPluginActivity.Super.onCreate(real, null);
        CompatPluginActivity.Super.onTrimMemory(real, 5);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(CompatPluginActivity.Super.dispatchKeyEvent(real, back));
        assertEquals(Arrays.asList("onCreate", "onTrimMemory 5"), real.superCalls);
        // PluginCompatActivity declares no super* methods, and the test expects false here and
        // null from onCreateView.
        assertFalse(CompatPluginActivity.Super.dispatchKeyEvent(compat, back));
        assertNull(CompatPluginActivity.Super.onCreateView(compat, null, "View", compat, null));
    }

    @Test
    public void outsidePluginModeCallsGoToTheFramework() {
        PluginCompatActivity compat = Robolectric.buildActivity(PluginCompatActivity.class).setup().get();
        compat.startActivityForResult(target(), 7, null);
        // Outside plugin mode the class name keeps its underscore.
        assertEquals("a.b.Main_", shadowOf(compat).getNextStartedActivityForResult().intent.getComponent().getClassName());
        compat.finishAffinity();
        assertTrue(compat.isFinishing());
        Bundle state = new Bundle();
        compat.onSaveInstanceState(state, new PersistableBundle());
        assertFalse(state.isEmpty());
    }
}
