package com.galritor.agile.middleware.db.jdbc.config;

import java.nio.charset.StandardCharsets;
import java.time.ZoneId;

import lombok.Getter;
import lombok.Setter;

/**
 * jdbc_url 配置
 *
 **/
@Getter
public class JdbcUrlConfig {
    /**
     * 是否使用unicode编码
     */
    @Setter
    private boolean useUnicode = true;

    /**
     * 允许多语句同时执行
     */
    @Setter
    private boolean allowMultiQueries = true;

    /**
     * 链接mysql时,是否在当前回话中重连
     */
    @Setter
    private boolean autoReconnect = true;

    /**
     * 是否使用ssl连接
     */
    @Setter
    private boolean useSSL = false;

    /**
     * 是否自动将1的长度的tinyInt类型映射成bit
     */
    @Setter
    private boolean tinyInt1isBit = false;

    /**
     * 故障转移后连接是否只读
     */
    @Setter
    private boolean failOverReadOnly = false;

    /**
     * 设置服务器时区编码
     */
    @Setter
    private String serverTimezone = ZoneId.systemDefault().getId();

    /**
     * 设置zero-datetime 行为, 默认为 convertToNull
     */
    @Setter
    private String zeroDateTimeBehavior = "convertToNull";

    /**
     * 设置字符集默认为UTF-8
     */
    @Setter
    private String characterEncoding = StandardCharsets.UTF_8.name();

    /**
     * 是否开启允许公钥检索, 安全角度可禁止
     */
    @Setter
    private boolean allowPublicKeyRetrieval = false;
}
