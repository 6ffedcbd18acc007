/*
 * Supplies default MyBatis settings through the JaPrePropertyHandler hook: second-level cache off,
 * multiple result sets, underscore-to-camel-case mapping and generated keys on, with mapper XML
 * found under mapper.
 */
package com.galritor.agile.middleware.db.mybatis.config;

import com.galritor.agile.framework.core.config.JaPrePropertyHandler;

/**
 * mybatis 配置属性处理器
 *
 **/
public class JaMybatisConfigurationPropertyHandler implements JaPrePropertyHandler {
    @Override
    public void addAndCover() {
        addAndCover("mybatis.configuration.cacheEnabled", false);
        addAndCover("mybatis.configuration.multipleResultSetsEnabled", true);
        addAndCover("mybatis.configuration.mapUnderscoreToCamelCase", true);
        addAndCover("mybatis.configuration.useGeneratedKeys", true);
        // The classpath*: prefix with ** matches mapper XML files in every classpath root and at
        // any depth below mapper.
        addAndCover("mybatis.mapper-locations", "classpath*:mapper/**/*.xml");
    }

    @Override
    public int order() {
        return -100;
    }
}
