/*
 * Turns on Spring's annotation-driven caching for the application context.
 */
package com.drarenor.athena.atmc.config.cache;

import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableCaching
public class CacheConfig {
}
