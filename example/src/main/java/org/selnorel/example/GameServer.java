/*
 * Configures and starts the example server. The constructor registers the role module.
 * configContext installs the settings, session and packet factories and a Dispatcher that looks
 * modules up in that map. configPlugin adds the plugins in start order. afterServerStart opens the
 * TCP and WebSocket listeners and beforeServerStop closes them. main reads a setting file, hands
 * this config to IServer, starts it and registers a shutdown hook that stops it.
 */
package org.selnorel.example;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.hutool.setting.Setting;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.selnorel.core.context.packet.IPacketInterceptor;
import org.selnorel.core.lang.Dispatcher;
import org.selnorel.core.lang.IConfig;
import org.selnorel.core.lang.IContext;
import org.selnorel.core.lang.IModule;
import org.selnorel.core.lang.IServer;
import org.selnorel.core.lang.Plugins;
import org.selnorel.core.plugin.cmd.CommandPlugin;
import org.selnorel.core.plugin.csv.CsvPlugin;
import org.selnorel.core.plugin.i18n.I18NPlugin;
import org.selnorel.core.plugin.ioc.IocPlugin;
import org.selnorel.core.plugin.mongo.MongoPlugin;
import org.selnorel.core.plugin.netty.packet.NettyPacketFactory;
import org.selnorel.core.plugin.netty.server.NettyGameServer;
import org.selnorel.core.plugin.netty.server.NettyWebSocketServer;
import org.selnorel.core.plugin.netty.session.NettySessionFactory;
import org.selnorel.core.plugin.quartz.QuartzPlugin;
import org.selnorel.example.config.ItemConfig;
import org.selnorel.example.service.ConfigService;
import org.selnorel.example.service.GameCommand;

/**
 * 示例游戏服务器：配置来自 .setting 文件（默认 example/conf/game.setting）
 */
public class GameServer implements IConfig {
    static final Log log = LogFactory.get(GameServer.class);

    private final Setting setting;

    /**
     * Maps module id to module; an id absent here gives the dispatcher a null module, which
     * DispatcherTest answers with 404.
     */
    private final Map<Integer, IModule> modules = new HashMap<>();

    /**
     * Built here but opened only in afterServerStart, which runs after the plugins have started.
     */
    private final NettyGameServer tcpServer = new NettyGameServer();

    private final NettyWebSocketServer webSocketServer = new NettyWebSocketServer();

    public GameServer(Setting setting) {
        this.setting = setting;
        modules.put(RoleModule.ID, new RoleModule());
    }

    @Override
    public void configContext(IContext context) {
        context.setSetting(setting);
        context.setSessionFactory(new NettySessionFactory());
        context.setPacketFactory(new NettyPacketFactory());
        // Logs each packet and returns false, which lets it go on to its module; returning true
        // would consume it, as DispatcherTest shows.
        IPacketInterceptor interceptor = (session, packet) -> {
            log.debug("module {} cmd {}", packet.getModuleId(), packet.getCmd());
            return false;
        };
        context.setDispatcher(new Dispatcher(modules::get, interceptor));
    }

    @Override
    public void configPlugin(Plugins plugins) {
        // hutool 把相对路径当作 classpath 下的路径，所以按工作目录转成绝对路径
        Function<String, String> dir = key -> new File(setting.getByGroup(key, "game")).getAbsolutePath() + File.separator;
        // 插件按加入顺序启动：IocPlugin 先创建服务，CsvPlugin 读入的配置再交给 ConfigService
        IocPlugin ioc = new IocPlugin();
        plugins.add(ioc);
        // With i18nDir set to i18n, this reads i18n_ files with the .properties suffix from the
        // i18n folder under the working directory.
        plugins.add(new I18NPlugin(dir.apply("i18nDir"), "i18n_", ".properties"));
        // Added as a factory, so the CsvPlugin is built only when create is called. Each loaded or
        // reloaded table goes to the ConfigService held by ioc.
        plugins.add(() -> new CsvPlugin(setting.getByGroup("csvUrl", "game"), setting.getByGroup("csvMd5", "game"), dir.apply("csvDir"),
                ItemConfig.class.getPackage().getName(), true, (clazz, data) -> ioc.<ConfigService>getService(ConfigService.class).load(clazz, data)));
        QuartzPlugin quartz = new QuartzPlugin();
        // The report job's cron expression comes from the reportCron key of the game group, and
        // the job takes no data.
        quartz.addJob("report", "game", new Date(), setting.getByGroup("reportCron", "game"), ReportJob.class, null);
        plugins.add(quartz);
        // Mongo is added only when the plugins.mongo group has entries.
        if (!setting.getMap("plugins.mongo").isEmpty()) {
            plugins.add(new MongoPlugin());
        }
        // The service is looked up on each command, so the lookup happens after ioc has started.
        CommandPlugin.me().setConfig(cmd -> ioc.<GameCommand>getService(GameCommand.class).execCommand(cmd));
        plugins.add(CommandPlugin.me());
    }

    @Override
    public void afterServerStart() {
        tcpServer.init(setting.getMap("server.tcp"));
        tcpServer.startup();
        webSocketServer.init(setting.getMap("server.websocket"));
        // Each listener takes its own setting group.
        webSocketServer.startup();
    }

    @Override
    public void beforeServerStop() {
        // Listeners close before the plugins stop, since beforeServerStop comes first.
        tcpServer.shutdown();
        webSocketServer.shutdown();
    }

    public static void main(String[] args) {
        String path = args.length > 0 ? args[0] : "example/conf/game.setting";
        IServer.me().setConfig(new GameServer(new Setting(new File(path), CharsetUtil.CHARSET_UTF_8, false)));
        IServer.me().start();
        // The hook is registered after start, so stop runs when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> IServer.me().stop()));
    }
}
