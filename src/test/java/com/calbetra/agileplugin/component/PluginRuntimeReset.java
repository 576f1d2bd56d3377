package com.calbetra.agileplugin.component;

import java.lang.reflect.Field;

/**
 * Test helper: AgilePluginRuntime keeps plugin mode in static fields, which outlive a test inside
 * a Robolectric sandbox, so tests that start plugin mode put them back to host mode.
 */
public class PluginRuntimeReset {

    public static void reset() throws ReflectiveOperationException {
        for (String name : new String[] {"sInPluginMode", "sPluginApplication", "sLayoutInflater", "sResources"}) {
            Field field = AgilePluginRuntime.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("sInPluginMode") ? false : null);
        }
    }
}
