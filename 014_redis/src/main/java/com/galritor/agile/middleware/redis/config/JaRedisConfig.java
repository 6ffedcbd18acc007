/*
 * Holds Redis settings that load() binds from the YAML section "ja.redis": a cluster string or a
 * single-node block, credentials, timeouts, a retry count and pool sizes.
 */
package com.galritor.agile.middleware.redis.config;

import com.galritor.agile.framework.core.config.processor.JaYamlProcessor;

import lombok.Getter;
import lombok.Setter;

/**
 * @Description: redis相关配置
 * @className: com.galritor.agile.middleware.redis.config.JaRedisConfig
 */
@Setter
@Getter
public class JaRedisConfig {

    private int type = 0;

    /**
     * 集群
     */
    private String cluster;

    /**
     * 单机
     */
    private JaRedisSimpleConfig simple;

    private String user;

    private String password;

    /**
     * The initial values 10000, 10000 and 3 hold for any instance whose setters are never called.
     */
    private Integer connectionTimeout = 10000;

    private Integer soTimeout = 10000;

    private Integer maxAttempts = 3;

    private JaRedisPoolConfig pool;

    public static JaRedisConfig load() {
        return JaYamlProcessor.getConfig("ja.redis", JaRedisConfig.class);
    }
}
