/*
 * Runs a callable under a Redis lock taken through the Jedis lock command, with one optional
 * wait-and-retry and per-thread reentry. A thread-local holds the request id from acquisition
 * until release, and nested lock calls on that thread skip locking. Release follows the callable,
 * or the end of the surrounding Spring transaction when the entity asks for that.
 */
package com.galritor.agile.middleware.redis;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.JaValidateUtil;
import com.galritor.agile.framework.core.util.concurrent.JaThreadLocal;
import com.galritor.agile.middleware.redis.adapter.jedis.command.JaJedisSimpleLockCommand;
import com.galritor.agile.middleware.redis.meta.JaRedisLockEntity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class JaRedisLock {

    private static final String MaxSpinTimeKey = "ja.redis.lock.maxSpinTime";

    private static final JaThreadLocal<String> ReentrantRequestId = new JaThreadLocal<>();

    private static final JaRedisLockCommand redisLockCommand = new JaJedisSimpleLockCommand();

    @SneakyThrows
    public static <T> T lock(JaRedisLockEntity entity, Callable<T> callable) {
        // Nested calls reuse the outer lock, whatever their lockKey, and never release it.
        if (JaStringUtil.isNotEmpty(ReentrantRequestId.get())) {
            JaLog.get().info("lock reentry");
            return callable.call();
        }
        String lockKey = entity.getLockKey();
        String apiName = entity.getApiName();
        if (JaStringUtil.isEmpty(lockKey)) {
            JaLog.get().info("lockKey is null,{}", apiName);
            return callable.call();
        }
        JaLog.get().info("lockKey:{}", lockKey);
        String requestId = lockKey + System.currentTimeMillis();
        long timeout = entity.getTimeout();
        long spinTime = entity.getSpinTime();
        boolean lock = redisLockCommand.lock(lockKey, requestId, timeout);
        // Spinning is one sleep and one retry, not a loop: with spinTime 30000 and the default cap
        // of 10000, the thread waits 10 seconds and tries once more.
        if (!lock && spinTime > 0) {
            TimeUnit.MILLISECONDS.sleep(Math.min(spinTime, getMaxSpinTime()));
            lock = redisLockCommand.lock(lockKey, requestId, timeout);
        }
        JaValidateUtil.isTrue(!lock, entity::getMessage);
        // Set after the lock check and before the callable, so lock calls made inside it are
        // treated as reentry.
        ReentrantRequestId.set(requestId);
        try {
            return callable.call();
        } finally {
            unlock(lockKey, requestId, entity.isTx());
        }
    }

    private static long getMaxSpinTime() {
        String maxSpinTime = JaProperty.get(MaxSpinTimeKey);
        // Read on every spin; an unset or empty property means 10000 ms, and a non-numeric value
        // makes parseLong throw.
        return JaStringUtil.isEmpty(maxSpinTime) ? 10000 : Long.parseLong(maxSpinTime);
    }

    private static void unlock(String lockKey, String requestId, boolean tx) {
        // With tx set inside an active transaction synchronization, release waits for
        // afterCompletion, which runs on commit and on rollback, so the lock covers the whole
        // transaction and the thread-local stays set until then. If registration fails, the lock
        // is released at once.
        if (TransactionSynchronizationManager.isSynchronizationActive() && tx) {
            try {
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                    @Override
                    public void afterCompletion(int status) {
                        JaRedisLock.unlock(lockKey, requestId);
                    }
                });
            } catch (java.lang.Throwable e1) {
                JaLog.get().error("Transaction afterCompletion unLock lock failed", e1);
                unlock(lockKey, requestId);
            }
        } else {
            unlock(lockKey, requestId);
        }
    }

    private static void unlock(String lockKey, String requestId) {
        try {
            // A false result or an error is only logged, never thrown, and the thread-local is
            // cleared in either case.
            if (!redisLockCommand.unLock(lockKey, requestId)) {
                JaLog.get().error("jedis unlock fail:{}", lockKey);
            }
        } catch (java.lang.Throwable throwable) {
            JaLog.get().error("jedis unlock error:{}", lockKey);
        } finally {
            ReentrantRequestId.remove();
        }
    }

}
