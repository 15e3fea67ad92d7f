/*
 * A converter whose doConvert returns null for every protocol type name.
 */
package org.selnorel.protocol.convert;

public class LuaConvert extends AbstractConvert {

    @Override
    protected String doConvert(String classPath, String protocolType, boolean baseType) {
        return null;
    }
}
