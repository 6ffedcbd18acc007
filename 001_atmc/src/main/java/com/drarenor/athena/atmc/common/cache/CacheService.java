package com.drarenor.athena.atmc.common.cache;

import java.time.Duration;

public interface CacheService {

    void cache(String arg0, String arg1, String arg2, String arg3, Duration arg4);

    void cache(String arg0, String arg1, Duration arg2);

    void cacheNoPrefix(String arg0, String arg1);

    String get(String arg0);

    String get(String arg0, String arg1, String arg2);
}
