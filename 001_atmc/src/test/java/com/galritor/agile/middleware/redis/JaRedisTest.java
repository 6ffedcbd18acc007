/*
 * Runs against the Redis the application context connects to: a Lua script through eval, the
 * distributed lock, and the token manager's create, check and expire cycle. Each case uses keys
 * under ja-test: or the token ja-test-token and removes or expires what it writes.
 */
package com.galritor.agile.middleware.redis;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.drarenor.athena.atmc.AtmcApplication;
import com.drarenor.athena.atmc.AtmcTestBase;
import com.galritor.agile.biz.auth.entity.JaAccountEntity;
import com.galritor.agile.biz.auth.entity.JaTokenEntity;
import com.galritor.agile.biz.auth.handler.JaTokenCallback;
import com.galritor.agile.biz.auth.manager.JaTokenManager;
import com.galritor.agile.framework.core.lock.distributed.JaDistributedLockEntity;
import com.galritor.agile.framework.core.util.concurrent.JaThreadPool;
import com.galritor.agile.framework.meta.exception.JaException;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.ContextConfiguration;

/** JaRedis, its lock and the token manager, on the application's Redis. */
@ContextConfiguration(classes = AtmcApplication.class)
class JaRedisTest extends AtmcTestBase {

    @Test
    void evalHandsEachArgumentToTheScript() {
        // KEYS[1] is the one key and ARGV holds a and b; Lua's .. joins them, so the stored and
        // returned value is ab.
        Object stored = JaRedis.eval("redis.call('set', KEYS[1], ARGV[1] .. ARGV[2]) return redis.call('get', KEYS[1])",
                Collections.singletonList("ja-test:eval"), Arrays.asList("a", "b"));
        assertThat(stored).isEqualTo("ab");
        // del returns the count of keys removed, 1 here.
        assertThat(JaRedis.del("ja-test:eval")).isEqualTo(1L);
    }

    @Test
    void lockRefusesOthersUntilItsBodyEnds() {
        JaDistributedLockEntity entity = JaDistributedLockEntity.builder().lockKey("ja-test:lock").tx(false).build();
        String held = JaRedisLock.lock(entity, () -> {
            // The inner attempt runs on a pool thread while this lock is held; its JaException
            // comes back from Future.get wrapped in an ExecutionException, hence
            // hasCauseInstanceOf.
            assertThatThrownBy(() -> JaThreadPool.submit(() -> JaRedisLock.lock(entity, () -> "other")).get())
                    .hasCauseInstanceOf(JaException.class);
            return JaRedis.getString("ja-test:lock");
        });
        // The value held under the lock key begins with the key and a colon.
        assertThat(held).startsWith("ja-test:lock:");
        // Once the body returns the key is gone, so the lock is released on exit.
        assertThat(JaRedis.exists("ja-test:lock")).isFalse();
    }

    @Test
    void expiredTokenIsReportedWithItsEntity() {
        JaTokenManager.create("ja-test-token", new JaAccountEntity());
        // A fresh token checked with the default callback reports an expire time of 180.
        assertThat(JaTokenManager.check("ja-test-token", new JaTokenCallback() {}).getExpireTime()).isEqualTo(180L);
        JaTokenManager.expire("ja-test-token");
        AtomicReference<JaTokenEntity> expired = new AtomicReference<>();
        assertThat(JaTokenManager.check("ja-test-token", new JaTokenCallback() {
            @Override
            public void expire(JaTokenEntity jaTokenEntity) {
                expired.set(jaTokenEntity);
            }
        })).isNull();
        // After expire, check hands the callback an entity whose createTime is -1 and itself
        // returns null.
        assertThat(expired.get().getCreateTime()).isEqualTo(-1L);
    }
}
