package com.galritor.agile.middleware.db.datasource.config;

import com.galritor.agile.middleware.db.datasource.hikari.JaHikariConfig;
import com.galritor.agile.middleware.db.jdbc.config.JdbcPropertyConfig;
import com.galritor.agile.middleware.db.jdbc.config.JdbcUrlConfig;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据源配置
 */
public class JaDataSourceConfig {

    /**
     * 数据库名称
     */
    @Setter
    @Getter
    private String database;

    /**
     * 数据库ip
     */
    @Setter
    @Getter
    private String ip;

    /**
     * 数据库端口
     */
    @Setter
    @Getter
    private String port;

    /**
     * 用户名
     */
    @Setter
    @Getter
    private String username;

    /**
     * 密码
     */
    @Setter
    @Getter
    private String password;

    /**
     * jdbc连接url
     */
    @Getter
    @Setter
    private String jdbcUrl;

    /**
     * 驱动类名
     */
    @Setter
    @Getter
    private String driverClassName;

    /**
     * 初始化连接大小
     */
    @Getter
    @Setter
    private int initialSize = 20;

    /**
     * 最大连接数
     */
    @Getter
    @Setter
    private int maxActive = 200;

    /**
     * 最小空闲连接数
     */
    @Getter
    @Setter
    private int minIdle = 20;

    /**
     * 连接空闲超时时间（毫秒）
     */
    @Getter
    @Setter
    private long idleTimeout = 25000L;

    /**
     * 连接最大生命时长（毫秒）
     */
    @Getter
    @Setter
    private long maxLifetime = 30000L;

    /**
     * 获取连接的等待超时时间（毫秒）
     */
    @Getter
    @Setter
    private int connectionTimeout = 5000;

    /**
     * hikari连接池配置
     */
    @Getter
    @Setter
    private JaHikariConfig hikariPC = new JaHikariConfig();

    /**
     * jdbc连接属性配置
     */
    @Getter
    @Setter
    private JdbcPropertyConfig jdbcProperty = new JdbcPropertyConfig();

    /**
     * jdbc连接url的相关参数
     */
    @Getter
    @Setter
    private JdbcUrlConfig jdbcUrlParam = new JdbcUrlConfig();
}
