/*
 * Implements the Redis command interface on one JedisCluster that all instances share, created
 * lazily from JaRedisConfig on the first command. Each method forwards to the cluster client,
 * which routes the command by key to the node that owns it. Optional varargs such as seconds or
 * increment are read only at index 0, and any extra values are ignored.
 */
package com.galritor.agile.middleware.redis.adapter.jedis.command;

import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.middleware.redis.JaRedisCommand;
import com.galritor.agile.middleware.redis.adapter.jedis.pool.JedisSimplePool;
import com.galritor.agile.middleware.redis.config.JaRedisConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

/**
 * JaRedisCommand on a Redis cluster, whose nodes ja.redis.cluster lists as "host:port,host:port".
 */
public class JaJedisClusterCommand implements JaRedisCommand {

    /**
     * Being volatile lets the double-checked lazy init publish a fully built client to other
     * threads.
     */
    private static volatile JedisCluster cluster;

    private static JedisCluster cluster() {
        if (null == cluster) {
            synchronized (JaJedisClusterCommand.class) {
                if (null == cluster) {
                    JaRedisConfig config = JaRedisConfig.load();
                    // Each comma-separated entry is trimmed and parsed, and duplicate nodes
                    // collapse in the Set; e.g. "a:7000, b:7001" yields two HostAndPort values.
                    Set<HostAndPort> nodes = Arrays.stream(config.getCluster().split(","))
                            .map(String::trim).map(HostAndPort::from).collect(Collectors.toSet());
                    // The null argument is the client name; the pool limits come from the same
                    // poolConfig that the single-node pool uses.
                    cluster = new JedisCluster(nodes, config.getConnectionTimeout(), config.getSoTimeout(),
                            config.getMaxAttempts(), config.getUser(), config.getPassword(), null,
                            JedisSimplePool.poolConfig(config));
                }
            }
        }
        return cluster;
    }

    @Override
    public Boolean set(String key, String value, Long... seconds) {
        // With seconds given, SETEX sets the value and the TTL in one command; the result is true
        // only for an OK reply.
        return "OK".equals(JaCollectionUtil.isEmpty(seconds) ? cluster().set(key, value) : cluster().setex(key, seconds[0], value));
    }

    @Override
    public Boolean setNx(String key, String value, Long... seconds) {
        boolean result = 1L == cluster().setnx(key, value);
        if (result && JaCollectionUtil.isNotEmpty(seconds)) {
            // EXPIRE runs only when this call created the key, so an existing key keeps its own
            // TTL.
            expire(key, seconds[0]);
        }
        return result;
    }

    @Override
    public Boolean exists(String key) {
        return cluster().exists(key);
    }

    @Override
    public Long del(String key) {
        return cluster().del(key);
    }

    @Override
    public String get(String key) {
        return cluster().get(key);
    }

    @Override
    public Long expire(String key, Long seconds) {
        return cluster().expire(key, seconds);
    }

    @Override
    public Long incr(String key, Long... increment) {
        // With no increment INCR adds 1; otherwise INCRBY uses increment[0], e.g. incr(k, 5L) on 2
        // gives 7.
        return JaCollectionUtil.isEmpty(increment) ? cluster().incr(key) : cluster().incrBy(key, increment[0]);
    }

    @Override
    public Long decr(String key, Long... increment) {
        return JaCollectionUtil.isEmpty(increment) ? cluster().decr(key) : cluster().decrBy(key, increment[0]);
    }

    @Override
    public Object eval(String script, List<String> keys, Object... args) {
        // Each arg becomes a string through String.valueOf, e.g. 5 becomes "5" and null becomes
        // "null".
        return cluster().eval(script, keys, Arrays.stream(args).map(String::valueOf).collect(Collectors.toList()));
    }

    @Override
    public Long lpush(String key, String... strings) {
        return cluster().lpush(key, strings);
    }

    @Override
    public Long rpush(String key, String... strings) {
        return cluster().rpush(key, strings);
    }

    @Override
    public List<String> lrange(String key, long start, long end) {
        return cluster().lrange(key, start, end);
    }

    @Override
    public String lindex(String key, long index) {
        return cluster().lindex(key, index);
    }

    @Override
    public Long lrem(String key, long count, String value) {
        return cluster().lrem(key, count, value);
    }
}
