/*
 * Deletes Redis keys by pattern on a single connection. A SCAN cursor walks the matching keys
 * instead of listing them all at once. Keys are collected and deleted in batches of size, so at
 * most one batch is held in memory.
 */
package com.drarenor.athena.appcore.cache;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class RedisCacheManager implements CacheManager {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Override
    public void batchDelete(String prefix, String pattern, Integer size) {
        // The match is prefix followed by pattern, for example "atmc:" and "task*" give
        // "atmc:task*". count is only a hint to SCAN for how many keys to look at per step.
        ScanOptions options = ScanOptions.scanOptions().match(prefix + pattern).count(size).build();
        stringRedisTemplate.execute((RedisCallback<Void>) connection -> {
            List<byte[]> keys = new ArrayList<>();
            try (Cursor<byte[]> cursor = connection.scan(options)) {
                while (cursor.hasNext()) {
                    keys.add(cursor.next());
                    // With size 100 and 250 matching keys, two deletes of 100 keys happen during
                    // the scan and the last 50 keys are deleted after it.
                    if (keys.size() >= size) {
                        delete(connection, keys);
                    }
                }
            }
            delete(connection, keys);
            return null;
        });
    }

    /**
     * An empty list sends no DEL. Clearing the list after a delete lets the caller keep filling
     * the same list.
     */
    private static void delete(RedisConnection connection, List<byte[]> keys) {
        if (!keys.isEmpty()) {
            connection.del(keys.toArray(new byte[0][]));
            keys.clear();
        }
    }
}
