/*
 * Contract for a bulk cache clear that takes a batch size, which may be null.
 */
package com.drarenor.athena.atmc.cache;

public interface CacheServiceWrapper {

    void clearAllCache(Integer size);


}
