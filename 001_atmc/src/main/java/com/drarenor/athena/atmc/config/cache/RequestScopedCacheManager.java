/*
 * Primary Spring CacheManager whose caches live in thread-local maps, so cached values are seen
 * only by the current thread. Caches are kept only after supportCache flags the thread.
 * clearCaches drops both the map and the flag and must run when the thread's work ends.
 */
package com.drarenor.athena.atmc.config.cache;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.MapUtils;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component("requestScopedCacheManager")
@Primary
public class RequestScopedCacheManager implements CacheManager {

    /**
     * Maps cache name to cache for the current thread; withInitial gives each thread its own empty
     * map on first access.
     */
    private ThreadLocal<Map<String, Cache>> requestCacheThreadLocal = ThreadLocal.withInitial(() -> new ConcurrentHashMap<>());

    private ThreadLocal<Boolean> requestCacheSupportThreadLocal = new ThreadLocal<>();

    @Override
    public Cache getCache(String name) {
        boolean useCache = Boolean.TRUE.equals(requestCacheSupportThreadLocal.get());
        Map<String, Cache> cacheMap = requestCacheThreadLocal.get();
        // 从本地线程变量中获取已有缓存
        Cache cache = cacheMap.get(name);
        // 如果已有缓存不为空，则直接返回
        if (Objects.isNull(cache)){
            cache = createCache(name);
            // Without the flag the new cache is never stored, so values put into it are lost by
            // the next getCache call for that name.
            if (useCache) {
                cacheMap.put(name, cache);
            }
        }
        return cache;
    }

    private Cache createCache(String name) {
        return new ConcurrentMapCache(name);
    }

    @Override
    public Collection<String> getCacheNames() {
        return requestCacheThreadLocal.get().keySet();
    }

    public void clearCaches() {
        Map<String, Cache> cacheMap = requestCacheThreadLocal.get();
        if (MapUtils.isNotEmpty(cacheMap)) {
            cacheMap.clear();
        }
        requestCacheSupportThreadLocal.remove();
        requestCacheThreadLocal.remove();
    }

    public void supportCache() {
        requestCacheSupportThreadLocal.set(Boolean.TRUE);
    }
}
