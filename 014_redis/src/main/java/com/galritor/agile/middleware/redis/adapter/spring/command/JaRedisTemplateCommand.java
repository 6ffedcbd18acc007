/*
 * Implements the Redis command interface on the RedisTemplate taken from JaRedisTemplateProcessor
 * when an instance is built, mapping each command onto the template's value or list operations.
 * For del and expire, the template's Boolean replies are turned into the 0/1 counts that the
 * interface returns.
 */
package com.galritor.agile.middleware.redis.adapter.spring.command;

import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.middleware.redis.JaRedisCommand;
import com.galritor.agile.middleware.redis.adapter.spring.JaRedisTemplateProcessor;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.RedisScript;

/**
 * JaRedisCommand on the application's RedisTemplate.
 */
@SuppressWarnings("unchecked")
public class JaRedisTemplateCommand implements JaRedisCommand {

    /**
     * Fetched once per instance at construction, so the template must already be available when an
     * instance is created.
     */
    private final RedisTemplate<String, String> redisTemplate = JaRedisTemplateProcessor.getRedisTemplate();

    @Override
    public Boolean set(String key, String value, Long... seconds) {
        if (JaCollectionUtil.isEmpty(seconds)) {
            redisTemplate.opsForValue().set(key, value);
        } else {
            redisTemplate.opsForValue().set(key, value, seconds[0], TimeUnit.SECONDS);
        }
        // Always true: the template's set returns nothing, so there is no reply to check.
        return true;
    }

    @Override
    public Boolean setNx(String key, String value, Long... seconds) {
        // With seconds given, the value and the TTL are set together in one SET with NX and EX,
        // not as separate SETNX and EXPIRE commands.
        return JaCollectionUtil.isEmpty(seconds)
                ? redisTemplate.opsForValue().setIfAbsent(key, value)
                : redisTemplate.opsForValue().setIfAbsent(key, value, seconds[0], TimeUnit.SECONDS);
    }

    @Override
    public Boolean exists(String key) {
        return redisTemplate.hasKey(key);
    }

    @Override
    public Long del(String key) {
        // A deleted key counts as 1 and anything else as 0, e.g. a missing key gives 0.
        return Boolean.TRUE.equals(redisTemplate.delete(key)) ? 1L : 0L;
    }

    @Override
    public String get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    @Override
    public Long expire(String key, Long seconds) {
        return Boolean.TRUE.equals(redisTemplate.expire(key, seconds, TimeUnit.SECONDS)) ? 1L : 0L;
    }

    @Override
    public Long incr(String key, Long... increment) {
        // With no increment the step is 1, e.g. incr(k) on 4 gives 5.
        return redisTemplate.opsForValue().increment(key, JaCollectionUtil.isEmpty(increment) ? 1L : increment[0]);
    }

    @Override
    public Long decr(String key, Long... increment) {
        // The same default applies here; decr(k, 2L) on 5 gives 3.
        return redisTemplate.opsForValue().decrement(key, JaCollectionUtil.isEmpty(increment) ? 1L : increment[0]);
    }

    @Override
    public Object eval(String script, List<String> keys, Object... args) {
        // The script's result type is Object.class, and args go to the template's argument
        // serializer as they are.
        return redisTemplate.execute(RedisScript.of(script, Object.class), keys, args);
    }

    @Override
    public Long lpush(String key, String... strings) {
        return redisTemplate.opsForList().leftPushAll(key, strings);
    }

    @Override
    public Long rpush(String key, String... strings) {
        return redisTemplate.opsForList().rightPushAll(key, strings);
    }

    @Override
    public List<String> lrange(String key, long start, long end) {
        return redisTemplate.opsForList().range(key, start, end);
    }

    @Override
    public String lindex(String key, long index) {
        return redisTemplate.opsForList().index(key, index);
    }

    @Override
    public Long lrem(String key, long count, String value) {
        // Returns how many matches were removed; the sign of count picks the direction, as in
        // LREM.
        return redisTemplate.opsForList().remove(key, count, value);
    }
}
