/*
 * Scans this package for @Service classes and checks injection by name, by class and by interface.
 * It also checks that each class gets one shared instance, and that a field with no matching
 * service makes inject throw.
 */
package org.selnorel.core.plugin.ioc;

import static org.junit.jupiter.api.Assertions.*;

import cn.hutool.setting.Setting;

import org.junit.jupiter.api.Test;
import org.selnorel.core.lang.IServer;

class IocPluginTest {

    interface Api {
    }

    @Service
    static class Impl implements Api {
    }

    @Service("bag")
    static class Bag {
    }

    @Service
    static class User {
        @Autowired("bag")
        Object byName;
        @Autowired
        Bag byClass;
        @Autowired
        Api byInterface;
        @Autowired
        Impl impl;
    }

    static class Holder {
        @Autowired
        String text;
    }

    @Test
    void createsAndInjectsServices() {
        Setting setting = new Setting();
        // The scan package comes from the plugins.ioc group of the shared context setting, so it
        // is set before start.
        setting.putByGroup("scanPackage", "plugins.ioc", "org.selnorel.core.plugin.ioc");
        IServer.me().getContext().setSetting(setting);
        IocPlugin plugin = new IocPlugin();
        assertTrue(plugin.start());
        User user = plugin.getService(User.class);
        Bag bag = plugin.getService("bag");
        assertNotNull(bag);
        assertSame(bag, user.byName);
        assertSame(bag, user.byClass);
        assertSame(plugin.getService(Impl.class), user.byInterface);
        // Interface injection and class injection give the very same Impl instance.
        assertSame(user.byInterface, user.impl);
        // Holder is not a service and no service matches String, so injection fails.
        assertThrows(RuntimeException.class, () -> plugin.inject(new Holder()));
    }
}
