/*
 * Parses one console line and either exits the JVM on stop or prints the item with the given id
 * from ConfigService, its name translated through I18NPlugin into the given language or zh_CN.
 */
package org.selnorel.example.service;

import cn.hutool.core.convert.Convert;

import org.selnorel.core.lang.IServer;
import org.selnorel.core.plugin.cmd.CommandConfig;
import org.selnorel.core.plugin.i18n.I18NPlugin;
import org.selnorel.core.plugin.ioc.Autowired;
import org.selnorel.core.plugin.ioc.Service;
import org.selnorel.example.config.ItemConfig;

/**
 * 控制台命令：item 编号 [zh_CN|en]，stop
 */
@Service
public class GameCommand implements CommandConfig {

    @Autowired
    private ConfigService configService;

    @Override
    public void execCommand(String cmd) {
        // Trimming first means a blank line splits to a single empty word, which falls through to
        // the default case.
        String[] args = cmd.trim().split("\\s+");
        switch (args[0]) {
            case "stop":
                System.out.println("stop");
                System.exit(0);
                break;
            case "item":
                // A missing or non-numeric id becomes 0 through Convert.toInt's default, so "item
                // abc" asks for item 0.
                ItemConfig item = configService.get(ItemConfig.class, Convert.toInt(args.length > 1 ? args[1] : null, 0));
                if (item == null) {
                    System.out.println("no item " + cmd);
                    break;
                }
                String lang = args.length > 2 ? args[2] : "zh_CN";
                I18NPlugin i18n = IServer.me().getPlugins().getIPlugin(I18NPlugin.class);
                System.out.println(i18n.format(lang, "item.info", String.valueOf(item.getId()), i18n.get(lang, item.getName()), String.valueOf(item.getPrice())));
                break;
            default:
                System.out.println("got: " + cmd + " (item <id> [zh_CN|en], stop)");
        }
    }
}
