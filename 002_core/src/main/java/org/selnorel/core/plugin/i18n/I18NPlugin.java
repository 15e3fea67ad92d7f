/*
 * Loads translated strings from properties files and looks them up by language. start walks
 * i18nDir for files whose names begin with the prefix, takes the text between the prefix and the
 * suffix as the language code, and loads each file into an I18nRes kept in a map; stop empties
 * that map. get and format return the key itself when the language or the key is unknown, and
 * format fills MessageFormat placeholders in the pattern it finds.
 */
package org.selnorel.core.plugin.i18n;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.selnorel.core.lang.AbstractPlugin;

public class I18NPlugin extends AbstractPlugin {

    static final Log log = LogFactory.get(I18NPlugin.class);

    private String i18nDir;
    private String fileNamePrefix;
    private String fileNameSuffix;

    private final Map<String, I18nRes> resourceBundleMap = new HashMap<>();

    public I18NPlugin(String i18nDir, String fileNamePrefix, String fileNameSuffix) {
        this.i18nDir = i18nDir;
        this.fileNamePrefix = fileNamePrefix;
        this.fileNameSuffix = fileNameSuffix;
    }

    public String get(final String language, final String key) {
        I18nRes res = resourceBundleMap.get(language);

        if (res == null) {
            return key;
        }
        return res.get(key);
    }

    public String format(final String language, final String key, String... arguments) {
        I18nRes res = resourceBundleMap.get(language);

        if (res == null) {
            return key;
        }
        return res.format(key, arguments);
    }

    @Override
    public boolean start() {
        // loopFiles also descends into subdirectories, so matching files anywhere under i18nDir
        // are loaded.
        List<File> files = FileUtil.loopFiles(i18nDir, f -> StrUtil.startWith(f.getName(), fileNamePrefix));
        for (File file : files) {
            String language = StrUtil.subBetween(file.getName(), fileNamePrefix, fileNameSuffix);
            I18nRes res = resourceBundleMap.get(language);
            // When two files give the same language, only the first one found is loaded, and the
            // others are skipped.
            if (res == null) {
                res = new I18nRes(file);
                res.load();
                resourceBundleMap.put(language, res);
                log.debug("加载国际化资源文件：" + file.getName() + " 条数:" + res.getCount());
            }
        }
        return true;
    }

    @Override
    public boolean stop() {
        // After stop, every lookup falls back to the key until start runs again.
        resourceBundleMap.clear();
        return true;
    }

    class I18nRes {

        //文件对象
        private File file;
        //文件内容
        private Map<String, String> contents = new HashMap<>();

        public I18nRes(File file) {
            this.file = file;
        }

        /**
         * Properties.load(InputStream) reads the file as ISO-8859-1, and every entry is then
         * copied into contents. A read failure is printed, and contents keeps only what was parsed
         * before it.
         */
        public void load() {
            Properties properties = null;
            FileInputStream inputStream = null;
            try {
                properties = new Properties();
                inputStream = new FileInputStream(this.file);
                properties.load(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Enumeration<Object> keys = properties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = properties.getProperty(key);
                this.contents.put(key, value);
            }
        }

        public String get(String key) {
            // A missing key returns the key itself, so untranslated text shows its key.
            return this.contents.getOrDefault(key, key);
        }

        public String format(String key, Object... arguments) {
            // Example: the pattern "Level {0}" with the argument "5" gives "Level 5"; single
            // quotes in a pattern act as MessageFormat escapes.
            return MessageFormat.format(this.get(key), arguments);
        }


        public int getCount() {
            return this.contents.size();
        }

    }
}
