package com.drarenor.athena.atmc.common.cache;

import java.time.Duration;

/**
 * Redis string cache. Keys are stored under the prefix "atmc:cache:", which the cache reset clears; only
 * cacheNoPrefix writes the key as given.
 */
public interface CacheService {

    void cache(String prefix, String method, String param, String value, Duration ttl);

    void cache(String key, String value, Duration ttl);

    void cacheNoPrefix(String key, String value);

    String get(String key);

    String get(String prefix, String method, String param);
}
