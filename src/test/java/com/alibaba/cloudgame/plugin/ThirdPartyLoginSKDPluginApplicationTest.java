/*
 * Checks the two ways the plugin application starts, as the manifest's application and by hand
 * under a host, and that each puts a login factory into CloudGameService whose create picks the
 * protocol class by terminal type.
 */
package com.alibaba.cloudgame.plugin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.cloudgame.plugin.web.PhoneThirdPartyLoginProtocolImpl;
import com.alibaba.cloudgame.plugin.web.TVThirdPartyLoginProtocolImpl;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.plugin_protocol.TerminalEquipmentType;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocolFacotry;
import com.calbetra.agileplugin.component.PluginRuntimeReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginSKDPluginApplicationTest {

    @After
    public void leavePluginMode() throws ReflectiveOperationException {
        // Runtime state is static, so a plugin-mode start would carry into later tests without
        // this reset; the reset works by reflection, hence the throws clause.
        PluginRuntimeReset.reset();
    }

    @Test
    public void standaloneStartFromTheManifestRegistersTheFactory() {
        // There is no @Config here, so Robolectric builds the manifest's application, which must
        // be ThirdPartyLoginSKDPluginApplication.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ThirdPartyLoginSKDPluginApplication);
        assertSame(app, ThirdPartyLoginSKDPluginApplication.getInstance());
        assertNotNull(CloudGameService.getService(ThirdPartyLoginProtocolFacotry.class));
    }

    @Test
    public void pluginModeStartRegistersTheFactory() {
        // Clearing the factory first proves that the one found afterwards comes from this plugin's
        // onCreate and not from the manifest application's start.
        CloudGameService.registerService(ThirdPartyLoginProtocolFacotry.class, null);
        Application host = RuntimeEnvironment.getApplication();
        ThirdPartyLoginSKDPluginApplication plugin = new ThirdPartyLoginSKDPluginApplication();
        plugin.setHostApplication(host);
        plugin.attachBaseContext(host.getBaseContext());
        plugin.onCreate();

        assertSame(plugin, ThirdPartyLoginSKDPluginApplication.getInstance());
        assertNotNull(CloudGameService.getService(ThirdPartyLoginProtocolFacotry.class));
    }

    @Test
    public void factoryGivesTheProtocolOfTheTerminal() {
        ThirdPartyLoginProtocolFacotry factory = CloudGameService.getService(ThirdPartyLoginProtocolFacotry.class);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(factory.create(app, TerminalEquipmentType.TV) instanceof TVThirdPartyLoginProtocolImpl);
        assertTrue(factory.create(app, TerminalEquipmentType.PHONE) instanceof PhoneThirdPartyLoginProtocolImpl);
        // A null terminal type yields null rather than a default protocol.
        assertNull(factory.create(app, null));
    }
}
