/*
 * Single-node Redis target: host, port, database index (default 0), client name and an SSL flag
 * (default off).
 */
package com.galritor.agile.middleware.redis.config;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class JaRedisSimpleConfig {
    private String host;

    private int port;

    private int database = 0;

    private String clientName;

    private boolean ssl = false;
}
