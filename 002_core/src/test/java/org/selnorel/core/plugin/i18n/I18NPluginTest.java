/*
 * Loads two property files named prefix, then language, then suffix, and checks lookups,
 * placeholder formatting and fallbacks. An unknown language or an unknown key returns the key
 * itself.
 */
package org.selnorel.core.plugin.i18n;

import static org.junit.jupiter.api.Assertions.*;

import cn.hutool.core.io.FileUtil;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class I18NPluginTest {

    @Test
    void translatesTwoLanguages(@TempDir File dir) {
        FileUtil.writeUtf8String("hi=Hello\nbag={0} has {1} items\n", new File(dir, "msg_en.properties"));
        // Unicode escapes in the file are decoded on load, as the Chinese assertions show.
        FileUtil.writeUtf8String("hi=\\u4F60\\u597D\nbag={0}\\u6709{1}\\u4E2A\n", new File(dir, "msg_zh_CN.properties"));
        I18NPlugin plugin = new I18NPlugin(dir.getAbsolutePath(), "msg_", ".properties");
        assertTrue(plugin.start());
        assertEquals("Hello", plugin.get("en", "hi"));
        assertEquals("你好", plugin.get("zh_CN", "hi"));
        // Placeholders {0} and {1} take the arguments in order.
        assertEquals("Tom has 3 items", plugin.format("en", "bag", "Tom", "3"));
        assertEquals("Tom有3个", plugin.format("zh_CN", "bag", "Tom", "3"));
        assertEquals("hi", plugin.get("fr", "hi"));
        // An unknown language returns the key without filling in the placeholders.
        assertEquals("bag", plugin.format("fr", "bag", "x"));
        assertEquals("none", plugin.get("en", "none"));
    }
}
