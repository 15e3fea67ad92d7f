/*
 * Lets a plugin act as its own factory, since create hands back this same instance.
 */
package org.selnorel.core.lang;

/**
 * Description: 插件基类，插件本身即是自己的工厂 <br/>
 */
public abstract class AbstractPlugin implements IPlugin, IPluginFactory {

    @Override
    public IPlugin create() {
        return this;
    }
}
