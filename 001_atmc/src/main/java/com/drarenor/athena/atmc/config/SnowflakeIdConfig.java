/*
 * Claims one of eight Redis-backed worker id slots for this instance and initialises the shared
 * SnowflakeIdWorker with it. Every five minutes lockWorkerId does one of two things. If no slot is
 * held, it claims one of the keys "atmc:Snowflake:WorkerId:0" to "7", storing the host address
 * with an 8-minute expiry. If a slot is held, it extends that slot's expiry. Because 8 minutes is
 * longer than the 5-minute period, a live holder renews before its key lapses. A failed renewal
 * clears lockKey so the next run searches again. On shutdown, destroy deletes the key only while
 * it still holds this host's address.
 */
package com.drarenor.athena.atmc.config;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.SetParams;

@Configuration
public class SnowflakeIdConfig implements DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(SnowflakeIdConfig.class);

    /**
     * 5 min = 300000 ms, which against the 480000 ms expiry leaves three minutes for a renewal to
     * land.
     */
    private static final long FIXED_RATE = 5 * 60 * 1000;

    /**
     * 过期时间8分钟
     */
    private final long expire = 8 * 60 * 1000;

    /**
     * Compare-and-extend in one Lua call: PEXPIRE runs only if the key holds this host's value.
     * Redis returns integer 1 on success, which Jedis gives as Long 1 to match POSTPONE_SUCCESS. A
     * missing or foreign key returns the string '0'.
     */
    private static final String POSTPONE_EXPIRE = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('PEXPIRE', KEYS[1], ARGV[2]) else return '0' end";

    /**
     * Compare-and-delete done the same way, so this instance never removes a slot another host
     * holds.
     */
    private static final String DEL_LOCK = "if redis.call('get',KEYS[1]) == ARGV[1] then return redis.call('del',KEYS[1]) else return 0 end";

    /**
     * workerId 分布式锁的key
     */
    private String lockKey = null;

    /**
     * workerId 分布式锁的value
     */
    private String hostAddress = null;

    /**
     * Compared with equals against the Lua result, which arrives as a Long.
     */
    private static final Long POSTPONE_SUCCESS = 1L;

    private long workerId = 0;

    /**
     * Stays 0, so instances are told apart only by workerId 0 to 7.
     */
    private long dataCenterId = 0;

    @Autowired
    private RedisTemplate redisTemplate;


    @Scheduled(fixedRate = FIXED_RATE)
    public void lockWorkerId() {
        try {
            // A blank lockKey means no slot is held: either the first run or the run after a
            // failed renewal.
            if (StringUtils.isBlank(lockKey)) {
                InetAddress localHost = InetAddress.getLocalHost();
                //设置分布式锁的value
                hostAddress = localHost.getHostAddress();
                String key = null;
                //加锁尝试获取workerId 0-7
                for (int i = 0; i < 8; i++) {
                    key = String.format("atmc:Snowflake:WorkerId:%s", i);
                    //已开始锁定key，则先延期
                    if (exePostpone(key, hostAddress, expire)) {
                        workerId = i;
                        break;
                    }
                    //尚未锁定key，则加锁
                    if (lockWorkerId(key, hostAddress)) {
                        //加锁成功
                        workerId = i;
                        break;
                    }
                    //未获取到锁，重置key
                    key = null;
                }
                if (StringUtils.isBlank(key)) {
                    return;
                }
                //初始化id生成器
                lockKey = key;
                // Runs each time a slot is claimed, including when it is claimed again after a
                // failed renewal.
                SnowflakeIdWorker.getInstance().init(dataCenterId, workerId);
                log.warn("[SnowflakeIdConfig] lockKey:{}", lockKey);
            }else {
                //锁定状态下保持延期，延期失败则下次重新获取workerId
                if (!exePostpone(lockKey, hostAddress, expire)) {
                    log.warn("[SnowflakeIdConfig] postpone failed, lockKey:{}", lockKey);
                    lockKey = null;
                }
            }
        } catch (Exception e) {
            // Errors such as an unreachable Redis are logged and leave the state unchanged, so the
            // next scheduled run retries.
            log.warn("[SnowflakeIdConfig] error:{}", e);
        }

    }

    /**
     * lua脚本延期锁
     */
    private boolean exePostpone(String key, String value, long expire) {
        // Exceptions inside are caught and reported as false, so a Redis error looks the same as
        // not holding the key.
        Boolean isOK = false;
        try {

            isOK = (Boolean) redisTemplate.execute((RedisCallback<Boolean>) redisConnection -> {
                List<String> keys = new ArrayList<>();
                keys.add(key);
                List<String> params = new ArrayList<>();
                params.add(value);
                params.add(String.valueOf(expire));
                // Casts the native connection to Jedis, so this requires Spring Data Redis to run
                // on the Jedis client.
                Jedis jedis = (Jedis) redisConnection.getNativeConnection();
                Object result = jedis.eval(POSTPONE_EXPIRE, keys, params);

                //判断是否成功
                if (POSTPONE_SUCCESS.equals(result)) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            });
        } catch (Exception ex) {
            log.warn("[SnowflakeIdConfig] postPone error:{}", ex);
        }

        return Boolean.TRUE.equals(isOK);
    }

    private boolean lockWorkerId(String key, String value) {
        // Unlike exePostpone, exceptions here are not caught locally; they reach the catch in the
        // scheduled method.
        Boolean locked = (Boolean) redisTemplate.execute((RedisCallback<Boolean>) redisConnection -> {
            Jedis jedis = (Jedis) redisConnection.getNativeConnection();
            //setNX + 过期时间
            SetParams setParams = new SetParams().nx().px(expire);
            String result = jedis.set(key, value, setParams);

            //判断是否成功
            if ("OK".equals(result)) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        });
        return Boolean.TRUE.equals(locked);
    }

    @Override
    public void destroy() throws Exception {
        //尝试删除workerId分布式锁
        try {
            // Uses the compare-and-delete script with this host's address, so a key that has since
            // passed to another host stays in place.
            redisTemplate.execute((RedisCallback<Boolean>) redisConnection -> {
                List<String> keys = new ArrayList<>();
                keys.add(lockKey);
                List<String> params = new ArrayList<>();
                params.add(hostAddress);
                params.add(String.valueOf(expire));
                Jedis jedis = (Jedis) redisConnection.getNativeConnection();
                jedis.eval(DEL_LOCK, keys, params);
                return Boolean.TRUE;
            });
        } catch (Exception e) {
            log.warn("[SnowflakeIdConfig] del error:{}", e);
        }

    }
}
