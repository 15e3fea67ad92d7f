package org.selnorel.core.lang;

/**
 * Description: 程序配置类，各配置类需要实现此接口<br/>
 * 1.configContext <br/>
 * 2.configPlugin <br/>
 * 3. afterServerStart() <br/>
 * 4. beforeServerStop <br/>
 */
public interface IConfig {

    /**
     * 配置Context，Server所需要的内容全部配置在Context
     */
    void configContext(IContext context);

    /**
     * 配置插件
     */
    void configPlugin(Plugins plugins);

    /**
     * 服务启动后可能会执行的事件
     */
    void afterServerStart();

    /**
     * 服务关闭前可能会执行的事件
     */
    void beforeServerStop();
}
