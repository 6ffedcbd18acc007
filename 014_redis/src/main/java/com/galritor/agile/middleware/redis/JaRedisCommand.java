/*
 * Redis operations that JaRedis delegates to, implemented by the adapter that ja.redis.type
 * selects.
 */
package com.galritor.agile.middleware.redis;

import java.util.List;

public interface JaRedisCommand {

    Boolean set(String key, String value, Long... seconds);

    Boolean setNx(String key, String value, Long... seconds);

    Boolean exists(String key);

    Long del(String key);

    String get(String key);

    Long expire(String key, Long seconds);

    Long incr(String key, Long... increment);

    Long decr(String key, Long... increment);

    /**
     * Script keys and arguments are passed separately; JaRedis.eval turns its argument list into
     * this array.
     */
    Object eval(String script, List<String> keys, Object... args);

    Long lpush(String key, String... strings);

    Long rpush(String key, String... strings);

    List<String> lrange(String key, long start, long end);

    String lindex(String key, long index);

    Long lrem(String key, long count, String value);
}
