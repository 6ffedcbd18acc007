/*
 * Implements the Redis command interface on a single Redis node, borrowing a pooled connection
 * from JedisSimplePool for each command. No connection is held between calls and the class has no
 * fields, so instances are interchangeable. TTL arguments are narrowed with intValue before they
 * reach Jedis.
 */
package com.galritor.agile.middleware.redis.adapter.jedis.command;

import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.middleware.redis.JaRedisCommand;
import com.galritor.agile.middleware.redis.adapter.jedis.pool.JedisSimplePool;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import redis.clients.jedis.Jedis;

/**
 * JaRedisCommandJedis适配器
 */
public class JaJedisSimpleCommand implements JaRedisCommand {

    @Override
    public Boolean set(String key, String value, Long... seconds) {
        // try-with-resources closes the Jedis on every exit path, including exceptions.
        try (Jedis jedis = JedisSimplePool.get()) {
            // Only seconds[0] is read, narrowed to int; with no seconds the key has no expiry.
            // Returns true only on an "OK" reply.
            return "OK".equals(JaCollectionUtil.isEmpty(seconds) ? jedis.set(key, value) : jedis.setex(key, seconds[0].intValue(), value));
        }
    }

    @Override
    public Boolean setNx(String key, String value, Long... seconds) {
        try (Jedis jedis = JedisSimplePool.get()) {
            boolean result = 1L == jedis.setnx(key, value);
            // Expiry is applied only when this call created the key, so an existing key keeps its
            // TTL; it runs as a separate command after SETNX.
            if (result && JaCollectionUtil.isNotEmpty(seconds)) {
                jedis.expire(key, seconds[0].intValue());
            }
            return result;
        }
    }

    @Override
    public Boolean exists(String key) {
        try (Jedis jedis = JedisSimplePool.get()) {
            // Each call borrows and returns its own connection, so one instance can serve many
            // threads at once.
            return jedis.exists(key);
        }
    }

    @Override
    public Long del(String key) {
        try (Jedis jedis = JedisSimplePool.get()) {
            // Returns the number of keys removed: 1 if the key existed, else 0.
            return jedis.del(key);
        }
    }

    @Override
    public String get(String key) {
        try (Jedis jedis = JedisSimplePool.get()) {
            // A missing key gives null.
            return jedis.get(key);
        }
    }

    @Override
    public Long expire(String key, Long seconds) {
        try (Jedis jedis = JedisSimplePool.get()) {
            // Returns 1 when the TTL was set and 0 when the key does not exist.
            return jedis.expire(key, seconds.intValue());
        }
    }

    @Override
    public Long incr(String key, Long... increment) {
        try (Jedis jedis = JedisSimplePool.get()) {
            // Only increment[0] is used; with none the step is 1.
            return JaCollectionUtil.isEmpty(increment) ? jedis.incr(key) : jedis.incrBy(key, increment[0]);
        }
    }

    @Override
    public Long decr(String key, Long... increment) {
        try (Jedis jedis = JedisSimplePool.get()) {
            // Only increment[0] is read; with none DECR subtracts 1, e.g. decr(k, 3L) on 10 gives
            // 7.
            return JaCollectionUtil.isEmpty(increment) ? jedis.decr(key) : jedis.decrBy(key, increment[0]);
        }
    }

    @Override
    public Object eval(String script, List<String> keys, Object... args) {
        try (Jedis jedis = JedisSimplePool.get()) {
            // Args become strings through String.valueOf, e.g. 42 becomes "42"; keys and args
            // reach the script as KEYS and ARGV.
            return jedis.eval(script, keys, Arrays.stream(args).map(String::valueOf).collect(Collectors.toList()));
        }
    }

    @Override
    public Long lpush(String key, String... strings) {
        try (Jedis jedis = JedisSimplePool.get()) {
            // Each string is pushed to the head in turn, so lpush(k, a, b) leaves b before a;
            // returns the new list length.
            return jedis.lpush(key, strings);
        }
    }

    @Override
    public Long rpush(String key, String... strings) {
        try (Jedis jedis = JedisSimplePool.get()) {
            // Appends the strings in the given order and returns the new list length.
            return jedis.rpush(key, strings);
        }
    }

    @Override
    public List<String> lrange(String key, long start, long end) {
        try (Jedis jedis = JedisSimplePool.get()) {
            // Both indexes are inclusive and may be negative, with -1 the last element; lrange(k,
            // 0, -1) returns the whole list.
            return jedis.lrange(key, start, end);
        }
    }

    @Override
    public String lindex(String key, long index) {
        try (Jedis jedis = JedisSimplePool.get()) {
            // Negative indexes count from the tail; an index out of range gives null.
            return jedis.lindex(key, index);
        }
    }

    @Override
    public Long lrem(String key, long count, String value) {
        try (Jedis jedis = JedisSimplePool.get()) {
            // A count above 0 removes matches from the head, below 0 from the tail, and 0 removes
            // all of them; returns how many were removed.
            return jedis.lrem(key, count, value);
        }
    }
}
