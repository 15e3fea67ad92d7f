package org.selnorel.core.lang;

/**
 * Description: 插件工厂类 <br/>
 */
public interface IPluginFactory {

    /**
     * 创建插件
     */
    public IPlugin create();

}
