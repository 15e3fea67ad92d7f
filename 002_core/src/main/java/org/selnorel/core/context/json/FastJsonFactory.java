/*
 * Implements IJsonFactory with fastjson's static helpers: toJSONString to serialize and
 * parseObject to bind to a class.
 */
package org.selnorel.core.context.json;

import com.alibaba.fastjson.JSON;

public class FastJsonFactory implements IJsonFactory {

    @Override
    public String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    @Override
    public <T> T parse(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
