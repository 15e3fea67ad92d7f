/*
 * Loads CSV data files from a folder and hands each parsed file, together with a class derived
 * from its name, to a consumer supplied by the caller. When a download URL is set, start first
 * fetches a manifest of file names and MD5 sums and downloads only the files whose local copy is
 * missing or differs. It then reads every .csv file under the folder with a semicolon-separated
 * reader. When monitoring is on, it watches the folder and passes each changed file to the same
 * consumer again. stop closes that watcher.
 */
package org.selnorel.core.plugin.csv;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.watch.WatchMonitor;
import cn.hutool.core.io.watch.watchers.DelayWatcher;
import cn.hutool.core.io.watch.Watcher;
import cn.hutool.core.text.csv.CsvData;
import cn.hutool.core.text.csv.CsvReadConfig;
import cn.hutool.core.text.csv.CsvReader;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.hutool.setting.Setting;

import java.io.File;
import java.io.FileFilter;
import java.nio.charset.Charset;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.WatchEvent;
import java.util.List;
import java.util.function.BiConsumer;

import org.selnorel.core.db.BaseCsv;
import org.selnorel.core.lang.IPlugin;

/**
 * Description:读取CSV插件 <br/>
 */
public class CsvPlugin implements IPlugin {

    static final Log log = LogFactory.get(CsvPlugin.class);

    private String downloadUrl;

    private String verifyFileName;

    private String csvFolderPath;

    private String providerPackage;

    private boolean monitor;

    private WatchMonitor watchMonitor;

    private CsvReader reader;

    private BiConsumer<Class<BaseCsv>, CsvData> consumer;

    public CsvPlugin(String downloadUrl, String verifyFileName, String csvFolderPath, String providerPackage, boolean monitor, BiConsumer<Class<BaseCsv>, CsvData> consumer) {
        this.downloadUrl = downloadUrl;
        this.verifyFileName = verifyFileName;
        this.csvFolderPath = csvFolderPath;
        this.providerPackage = providerPackage;
        this.monitor = monitor;
        this.consumer = consumer;
        // Fields are split on semicolons, not commas, for both the startup load and reloads, since
        // both use this one reader.
        CsvReadConfig config = new CsvReadConfig();
        config.setFieldSeparator(';');
        reader = new CsvReader(config);
    }

    /**
     * Any exception from download, loading or starting the watcher is logged and turned into
     * false, which Plugins.start reports as a failed start.
     */
    @Override
    public boolean start() {
        try {
            if (StrUtil.isNotBlank(downloadUrl)) {
                download();
            }
            //遍历文件夹下所有文件
            List<File> files = FileUtil.loopFiles(csvFolderPath, new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return StrUtil.endWith(pathname.getName(), ".csv");
                }
            });
            // 读取所有配置文件
            for (File file : files) {
                // A CSV file with no matching class makes loadClass throw, which ends start with
                // false before any later files are read.
                Class<BaseCsv> clazz = getClassByFileName(file.getName());
                consumer.accept(clazz, reader.read(file));
            }
            if (monitor) {
                monitor();
            }
            return true;
        } catch (Exception e) {
            log.error(e);
            return false;
        }
    }

    /**
     * Example: "item_info.csv" becomes "item_info", then camel case "itemInfo", then "ItemInfo",
     * and the class loaded is providerPackage + ".ItemInfo".
     */
    private Class<BaseCsv> getClassByFileName(String fileName) {
        fileName = StrUtil.removeSuffix(fileName, ".csv");
        fileName = StrUtil.toCamelCase(fileName);
        fileName = StrUtil.upperFirst(fileName);
        return ClassUtil.loadClass(providerPackage + "." + fileName);
    }

    /**
     * 监听文件变更并重新加载
     */
    private void monitor() {
        // Only modify events are registered, so newly created or deleted files do not trigger a
        // reload.
        watchMonitor = WatchMonitor.create(csvFolderPath, WatchMonitor.ENTRY_MODIFY);
        // DelayWatcher reads a file once its writes settle (a rewrite truncates it first) and runs
        // the reload on its own thread, so a failing reload does not end the watch.
        watchMonitor.setWatcher(new DelayWatcher(new Watcher() {

            @Override
            public void onCreate(WatchEvent<?> event, Path currentPath) {

            }

            @Override
            public void onModify(WatchEvent<?> event, Path currentPath) {
                // The event context is the changed file's name relative to the directory in
                // currentPath, so resolving it against currentPath gives the file in nested
                // folders too.
                String fileName = event.context().toString();
                // Only csv files are mapped to classes.
                if (!StrUtil.endWith(fileName, ".csv")) {
                    return;
                }
                Class<BaseCsv> clazz = getClassByFileName(fileName);
                if (clazz != null) {
                    File file = currentPath.resolve(fileName).toFile();
                    consumer.accept(clazz, reader.read(file));
                }
                log.info("修改：{}-> {}", currentPath, fileName);
            }

            @Override
            public void onDelete(WatchEvent<?> event, Path currentPath) {

            }

            @Override
            public void onOverflow(WatchEvent<?> event, Path currentPath) {

            }
        }, 500));
        /*
         * 设置监听目录的最大深入，目录层级大于制定层级的变更将不被监听
         */
        watchMonitor.setMaxDepth(3);
        //启动监听
        watchMonitor.start();
    }

    /**
     * The URL and folder are joined to names by plain concatenation, so both need a trailing
     * separator. The manifest lists file=md5 entries, and nothing is synced when the manifest
     * download yields no bytes.
     */
    private void download() {
        long contentSize = HttpUtil.downloadFile(downloadUrl + verifyFileName, csvFolderPath);
        if (contentSize > 0) {
            // Variable substitution is off, so manifest values are read exactly as written.
            Setting setting = new Setting(new File(csvFolderPath + verifyFileName), Charset.forName("UTF-8"), false);
            setting.forEach((k, v) -> {
                String fileName = k.toString();
                if (!isRelativeName(fileName)) {
                    log.warn("忽略文件：{}", fileName);
                    return;
                }
                // 文件存在判断md5
                if (FileUtil.exist(csvFolderPath + fileName)) {
                    // SecureUtil.md5 of the UTF-8 text gives lowercase hex, so manifest sums must
                    // be lowercase hex to count as a match.
                    String content = FileUtil.readString(csvFolderPath + fileName, "UTF-8");
                    String md5 = SecureUtil.md5(content);
                    if (v.equals(md5)) {
                        return;
                    }
                }
                HttpUtil.downloadFile(downloadUrl + fileName, csvFolderPath);
            });
        }
    }

    /**
     * Example: "/etc/a.csv" has a root, "../a.csv" normalizes to a leading "..", and both return
     * false; "sub/../a.csv" normalizes to "a.csv" and returns true. Names Paths cannot parse also
     * return false.
     */
    private static boolean isRelativeName(String name) {
        try {
            Path path = Paths.get(name).normalize();
            return path.getRoot() == null && !path.startsWith("..");
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Only the watcher is closed; data already given to the consumer stays where it is, and the
     * result is always true.
     */
    @Override
    public boolean stop() {
        if (monitor && watchMonitor != null) {
            watchMonitor.close();
        }
        return true;
    }
}
