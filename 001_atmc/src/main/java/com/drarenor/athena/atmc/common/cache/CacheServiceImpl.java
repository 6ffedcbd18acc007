package com.drarenor.athena.atmc.common.cache;

import java.time.Duration;
import org.springframework.stereotype.Service;

@Service
public class CacheServiceImpl implements CacheService {

    @Override
    public void cache(String arg0, String arg1, String arg2, String arg3, Duration arg4) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void cache(String arg0, String arg1, Duration arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void cacheNoPrefix(String arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public String get(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public String get(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
