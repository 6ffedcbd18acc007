package com.drarenor.athena.appcore.cache;

public interface CacheManager {

    /**
     * Deletes the Redis keys matching {@code prefix + pattern}, scanning and deleting {@code size} keys at a time.
     */
    void batchDelete(String prefix, String pattern, Integer size);
}
