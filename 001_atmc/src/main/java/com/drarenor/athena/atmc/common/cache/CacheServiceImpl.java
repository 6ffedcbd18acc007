/*
 * Stores and reads string values in Redis through StringRedisTemplate. The three-part overloads
 * join prefix, method and param into one key and then call the single-key forms, which add
 * CACHE_PREFIX. A value is therefore found again only when the read adds the same prefix as the
 * write.
 */
package com.drarenor.athena.atmc.common.cache;

import java.time.Duration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class CacheServiceImpl implements CacheService {

    private static final String CACHE_PREFIX = "atmc:cache:";

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Override
    public void cache(String prefix, String method, String param, String value, Duration ttl) {
        cache(key(prefix, method, param), value, ttl);
    }

    @Override
    public void cache(String key, String value, Duration ttl) {
        stringRedisTemplate.opsForValue().set(CACHE_PREFIX + key, value, ttl);
    }

    @Override
    public void cacheNoPrefix(String key, String value) {
        // This write has no prefix and no TTL, so the key does not expire. Neither get method can
        // read it back, because both add the prefix.
        stringRedisTemplate.opsForValue().set(key, value);
    }

    @Override
    public String get(String key) {
        return stringRedisTemplate.opsForValue().get(CACHE_PREFIX + key);
    }

    @Override
    public String get(String prefix, String method, String param) {
        return get(key(prefix, method, param));
    }

    /**
     * For example, ("user", "find", "42") becomes "user:find:42", which is stored under
     * "atmc:cache:user:find:42".
     */
    private static String key(String prefix, String method, String param) {
        return prefix + ":" + method + ":" + param;
    }
}
