package com.galritor.agile.middleware.redis.config;

import lombok.Getter;
import lombok.Setter;

/**
 * @Description: Redis连接池配置
 * @className: com.galritor.agile.middleware.redis.config.JaRedisPoolConfig
 */
@Setter
@Getter
public class JaRedisPoolConfig {
    /**
     * 连接池最大空闲连接数
     */
    private Integer maxIdle = 20;

    /**
     * 连接池最大连接数
     */
    private Integer maxTotal = 500;

    /**
     * 连接池最少空闲连接数
     */
    private Integer minIdle = 10;
}
