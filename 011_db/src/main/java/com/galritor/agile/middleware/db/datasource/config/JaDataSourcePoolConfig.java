package com.galritor.agile.middleware.db.datasource.config;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据源池配置
 */
public class JaDataSourcePoolConfig {

    /**
     * 是否开启数据源
     */
    @Setter
    @Getter
    private boolean enabled = false;

    /**
     * 数据源池子，key是数据源名称
     */
    @Setter
    @Getter
    private Map<String, JaDataSourceConfig> pool;
}
