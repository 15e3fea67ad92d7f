/*
 * Keeps each csv table as a map from id to bean. CsvPlugin's callback fills it through load, and
 * get reads it.
 */
package org.selnorel.example.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.text.csv.CsvData;
import cn.hutool.core.text.csv.CsvRow;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.selnorel.core.db.BaseCsv;
import org.selnorel.core.plugin.ioc.Service;

/**
 * 配置表：CsvPlugin 读入或重载的 csv，首行为字段名，首列为编号
 */
@Service
public class ConfigService {
    static final Log log = LogFactory.get(ConfigService.class);

    /**
     * Each load replaces a class's whole table in one put, so readers see either the old table or
     * the new one.
     */
    private final Map<Class<?>, Map<Integer, BaseCsv>> configs = new ConcurrentHashMap<>();

    public void load(Class<? extends BaseCsv> clazz, CsvData data) {
        List<String> header = data.getRow(0).getRawList();
        Map<Integer, BaseCsv> rows = new LinkedHashMap<>();
        // Row 0 is the header, and each later row is zipped with it into a field map and converted
        // to a bean. For example, header id,name and row 1,sword give a bean with id 1 and name
        // sword, stored under key 1. A repeated id keeps the later row.
        for (CsvRow row : data.getRows().subList(1, data.getRowCount())) {
            rows.put(Convert.toInt(row.get(0)), BeanUtil.toBean(CollUtil.zip(header, row.getRawList()), clazz));
        }
        configs.put(clazz, rows);
        log.info("加载配置 {} {} 条", clazz.getSimpleName(), rows.size());
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseCsv> T get(Class<T> clazz, int id) {
        // Returns null for an unknown class or id.
        return (T) configs.getOrDefault(clazz, Map.of()).get(id);
    }
}
