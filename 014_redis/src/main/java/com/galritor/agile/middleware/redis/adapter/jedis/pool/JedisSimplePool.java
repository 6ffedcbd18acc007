/*
 * Holds one JedisPool for a single Redis node, built from JaRedisConfig on the first get and kept
 * for the life of the process. poolConfig turns the optional pool settings into Commons Pool
 * limits, and the cluster client reuses it.
 */
package com.galritor.agile.middleware.redis.adapter.jedis.pool;

import com.galritor.agile.middleware.redis.config.JaRedisConfig;
import com.galritor.agile.middleware.redis.config.JaRedisPoolConfig;
import com.galritor.agile.middleware.redis.config.JaRedisSimpleConfig;

import java.util.Optional;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * The pool of the single-node Redis named by ja.redis.simple.*, made on first use.
 */
public class JedisSimplePool {

    /**
     * Being volatile means double-checked locking never exposes a partly built pool.
     */
    private static volatile JedisPool pool;

    private JedisSimplePool() {
    }

    /**
     * A connection from the pool; closing it returns it.
     */
    public static Jedis get() {
        if (null == pool) {
            synchronized (JedisSimplePool.class) {
                if (null == pool) {
                    JaRedisConfig config = JaRedisConfig.load();
                    // A missing simple section falls back to the defaults of JaRedisSimpleConfig
                    // instead of causing a null dereference.
                    JaRedisSimpleConfig simple = Optional.ofNullable(config.getSimple()).orElseGet(JaRedisSimpleConfig::new);
                    pool = new JedisPool(poolConfig(config), simple.getHost(), simple.getPort(), config.getConnectionTimeout(),
                            config.getSoTimeout(), config.getUser(), config.getPassword(), simple.getDatabase(),
                            simple.getClientName(), simple.isSsl());
                }
            }
        }
        return pool.getResource();
    }

    public static GenericObjectPoolConfig<Jedis> poolConfig(JaRedisConfig config) {
        // Same fallback: with no pool section, the default settings of JaRedisPoolConfig apply.
        JaRedisPoolConfig pool = Optional.ofNullable(config.getPool()).orElseGet(JaRedisPoolConfig::new);
        GenericObjectPoolConfig<Jedis> poolConfig = new GenericObjectPoolConfig<>();
        poolConfig.setMaxIdle(pool.getMaxIdle());
        poolConfig.setMaxTotal(pool.getMaxTotal());
        poolConfig.setMinIdle(pool.getMinIdle());
        return poolConfig;
    }
}
