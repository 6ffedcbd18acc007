/*
 * Runs a callback under a Redis lock taken with setNx, storing a per-call requestId as the lock
 * value. A thread-local set of held keys lets nested calls on the same thread and key run directly
 * without taking the lock again. Release deletes the key only while it still holds this call's
 * requestId. When the entity asks for it and Spring transaction synchronization is active, release
 * waits until the transaction completes.
 */
package com.galritor.agile.middleware.redis;

import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.lock.distributed.JaDistributedLockAdapter;
import com.galritor.agile.framework.core.lock.distributed.JaDistributedLockEntity;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.JaValidateUtil;
import com.galritor.agile.framework.core.util.algorithm.id.JaUUID;
import com.galritor.agile.framework.meta.adapter.JaI18nAdapter;
import com.galritor.agile.framework.meta.function.JaFunctionTR;
import lombok.SneakyThrows;

import java.util.Set;

import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * JaRedisLock
 */
public class JaRedisLock {

    private JaRedisLock() {
    }

    /**
     * 默认的分布式锁
     *
     * @param entity 实体
     */
    @SneakyThrows
    public static <T> T lock(JaDistributedLockEntity entity, final JaFunctionTR<T> callable) {
        String lockKey = entity.getLockKey();
        String apiName = entity.getApiName();
        // Without a lock key the callback runs with no lock at all, and only a warning is logged.
        if (JaStringUtil.isEmpty(lockKey)) {
            JaLog.get().warn("lockKey is null,{}", apiName);
            return callable.apply();
        }
        Set<String> reentrantLockKeySet = JaDistributedLockAdapter.getReentrantThreadLocal().getNotNull();
        // The key is already held on this thread, so the callback runs without a second setNx,
        // which would fail against our own value.
        if (reentrantLockKeySet.contains(lockKey)) {
            return callable.apply();
        }
        JaLog.biz("lockKey:{}", lockKey);
        // The random suffix makes the value unique per acquisition, e.g. "order:42:" plus the
        // UUID19 id, so release can tell its own lock from a later holder's.
        String requestId = lockKey + ":" + JaUUID.UUID19();
        // Acquisition is handed to JaDistributedLockAdapter.spin with a setNx whose expiry is the
        // entity's timeout.
        boolean lock = JaDistributedLockAdapter.spin(entity, () -> JaRedis.setNx(lockKey, requestId, entity.getTimeout()));
        // Validates the acquisition result, resolving the entity's message through JaI18nAdapter.
        JaValidateUtil.isTrue(!lock, () -> JaI18nAdapter.getMessage(entity.getMessage()));
        try {
            // Marked as held before the callback so nested calls hit the reentrant check; the mark
            // is removed only in unlock's finally.
            reentrantLockKeySet.add(lockKey);
            return callable.apply();
        } finally {
            unlock(lockKey, requestId, entity.isTx());
        }
    }

    /**
     * Transaction afterCompletion unLock lock
     */
    private static void unlock(String lockKey, String requestId, boolean tx) {
        // Deferring release to afterCompletion keeps the lock until the transaction commits or
        // rolls back, and the reentrant mark stays until then too.
        if (TransactionSynchronizationManager.isSynchronizationActive() && tx) {
            try {
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                    @Override
                    public void afterCompletion(int status) {
                        JaRedisLock.unlock(lockKey, requestId);
                    }
                });
            } catch (Throwable e) {
                JaLog.get().error("Transaction afterCompletion unLock lock failed", e);
                // If registration fails, the lock is released immediately instead.
                JaRedisLock.unlock(lockKey, requestId);
            }
        } else {
            unlock(lockKey, requestId);
        }
    }

    /**
     * unlock
     */
    private static void unlock(String lockKey, String requestId) {
        try {
            String currentValue = JaRedis.getString(lockKey);
            // A different value means our lock expired and another holder may own the key, so it
            // is left alone.
            if (!requestId.equals(currentValue)) {
                JaLog.get().warn("redis unlock warn {}:[currentValue:{}, requestId:{}", lockKey, currentValue, requestId);
                return;
            }
            if (JaRedis.del(lockKey) < 1) {
                JaLog.get().error("redis unlock fail:{}", lockKey);
            }
        } catch (Throwable e) {
            JaLog.get().error("redis unlock error:{}", lockKey);
        } finally {
            // The reentrant mark is cleared even when the read or delete throws.
            JaDistributedLockAdapter.getReentrantThreadLocal().get().remove(lockKey);
        }
    }

}
