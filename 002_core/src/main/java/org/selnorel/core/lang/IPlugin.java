package org.selnorel.core.lang;

/**
 * Description: 插件接口 <br/>
 */
public interface IPlugin {

    /**
     * 启动组件
     */
    public boolean start();

    /**
     * 停止组件
     */
    public boolean stop();

}
