package org.selnorel.example.config;

import lombok.Data;

import org.selnorel.core.db.BaseCsv;

/**
 * 道具，数据为 item_config.csv
 */
@Data
public class ItemConfig extends BaseCsv {

    /** 编号 */
    private int id;

    /** 名称（国际化键） */
    private String name;

    /** 价格 */
    private int price;

    /** 图标 */
    private String icon;

    /** 效果 */
    private int[] effects;
}
