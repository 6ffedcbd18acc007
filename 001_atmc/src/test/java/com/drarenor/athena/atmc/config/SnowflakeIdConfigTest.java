/*
 * Tests the lease of a worker id in Redis: the key in SnowflakeIdConfig's private lockKey field
 * stores this host's address with an expiry, and the scheduled lockWorkerId renews it. A second
 * instance in its own Spring context, sharing the test's RedisTemplate, leases another key and
 * frees it on close. Each test hands the original key back to this host and re-initialises the
 * shared SnowflakeIdWorker.
 */
package com.drarenor.athena.atmc.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.AtmcTestBase;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.scheduling.annotation.SchedulingConfiguration;
import org.springframework.test.util.ReflectionTestUtils;

class SnowflakeIdConfigTest extends AtmcTestBase {

    @Autowired
    private SnowflakeIdConfig snowflakeIdConfig;

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    @Autowired
    private StringRedisTemplate redis;

    @Test
    void theWorkerIdLeaseIsRenewedOnScheduleSkipsOtherMachinesAndIsReleasedAtShutdown() throws Exception {
        String host = InetAddress.getLocalHost().getHostAddress();
        String held = (String) ReflectionTestUtils.getField(snowflakeIdConfig, "lockKey");
        // the lease of this instance is about to run out
        redis.opsForValue().set(held, host, Duration.ofMinutes(1));

        runScheduled("lockWorkerId");

        // The one-minute expiry grows past 420 seconds only if the run renewed the lease.
        assertTrue(redis.getExpire(held, TimeUnit.SECONDS) > 7 * 60);
        // another machine holds that id now: a second instance of the program leases the next one, and its ids
        // carry it, until it stops
        redis.opsForValue().set(held, "10.0.0.99", Duration.ofMinutes(1));
        String taken;
        try (AnnotationConfigApplicationContext instance = new AnnotationConfigApplicationContext()) {
            // Sharing the RedisTemplate lets both instances see the same keys;
            // SchedulingConfiguration turns on the scheduled methods.
            instance.getBeanFactory().registerSingleton("redisTemplate", redisTemplate);
            instance.register(SchedulingConfiguration.class, SnowflakeIdConfig.class);
            instance.refresh();
            SnowflakeIdConfig second = instance.getBean(SnowflakeIdConfig.class);
            // The lease may be taken after refresh returns, so the test waits until lockKey is
            // set.
            await(() -> ReflectionTestUtils.getField(second, "lockKey") != null);
            taken = (String) ReflectionTestUtils.getField(second, "lockKey");
            assertNotEquals(held, taken);
            assertEquals(host, redis.opsForValue().get(taken));
            // Here >> binds tighter than &: an id of 0x5000 shifted right by 12 gives 5, and & 31
            // keeps five bits, which must equal the number that ends the key.
            assertEquals(worker(taken), id() >> 12 & 31);
        }
        assertFalse(redis.hasKey(taken));
        // Closing the second instance left the other machine's key untouched.
        assertEquals("10.0.0.99", redis.opsForValue().get(held));
        redis.opsForValue().set(held, host, Duration.ofMinutes(8));
        // The second instance re-initialised the shared worker, so the original number is
        // restored.
        SnowflakeIdWorker.getInstance().init(0, worker(held));
    }

    @Test
    void aLeaseLostToAnotherMachineIsGivenUpAndAnotherIdIsLeasedAtTheNextRun() throws Exception {
        String host = InetAddress.getLocalHost().getHostAddress();
        String held = (String) ReflectionTestUtils.getField(snowflakeIdConfig, "lockKey");
        redis.opsForValue().set(held, "10.0.0.99", Duration.ofMinutes(8));
        try {
            runScheduled("lockWorkerId");
            runScheduled("lockWorkerId");
            String taken = (String) ReflectionTestUtils.getField(snowflakeIdConfig, "lockKey");
            assertNotEquals(held, taken);
            assertEquals(host, redis.opsForValue().get(taken));
            redis.delete(taken);
        } finally {
            // Runs even when an assertion fails, so the key, the field and the worker all return
            // to this host's original lease.
            redis.opsForValue().set(held, host, Duration.ofMinutes(8));
            ReflectionTestUtils.setField(snowflakeIdConfig, "lockKey", held);
            SnowflakeIdWorker.getInstance().init(0, worker(held));
        }
    }

    private static long worker(String key) {
        // Reads the number after the last colon, so a key ending in :7 gives worker 7.
        return Long.parseLong(key.substring(key.lastIndexOf(':') + 1));
    }
}
