/*
 * Turns a protocol type string such as "map<int|string>" into a ProtocolType: the part before "<"
 * goes through doConvert with baseType true, and each "|"-separated name between "<" and ">" goes
 * through it with baseType false.
 */
package org.selnorel.protocol.convert;

import cn.hutool.core.util.StrUtil;

import org.selnorel.protocol.ProtocolType;

public abstract class AbstractConvert {
    public ProtocolType convert(String classPath, String type) {
        ProtocolType unit = new ProtocolType();
        unit.setType(doConvert(classPath, StrUtil.subBefore(type, "<", false), true));
        if (StrUtil.containsAny(type, "<", "|", ">")) {
            String generic = StrUtil.subBetween(type, "<", ">");
            String[] generics = StrUtil.splitToArray(generic, "|");
            unit.setGenerics(new String[generics.length]);
            for (int i = 0; i < generics.length; i++) {
                unit.getGenerics()[i] = doConvert(classPath, generics[i], false);
            }
        }
        return unit;
    }

    protected abstract String doConvert(String classPath, String protocolType, boolean baseType);
}
