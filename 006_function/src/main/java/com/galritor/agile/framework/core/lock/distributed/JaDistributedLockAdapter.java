package com.galritor.agile.framework.core.lock.distributed;

import com.galritor.agile.framework.core.util.concurrent.JaThreadLocal;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import lombok.SneakyThrows;

/**
 * What every distributed lock shares: the thread's set of keys it holds, and the spin of tries.
 */
public class JaDistributedLockAdapter {

    private static final JaThreadLocal<Set<String>> reentrantThreadLocal = new JaThreadLocal<>(HashSet::new);

    private JaDistributedLockAdapter() {
    }

    public static JaThreadLocal<Set<String>> getReentrantThreadLocal() {
        return reentrantThreadLocal;
    }

    /**
     * Tries once, then up to spinNum more times, spinTime ms apart; true once a try succeeds.
     */
    @SneakyThrows
    public static boolean spin(JaDistributedLockEntity entity, Supplier<Boolean> tryLock) {
        for (long i = 0; i <= Math.max(0, entity.getSpinNum()); i++) {
            if (i > 0 && entity.getSpinTime() > 0) {
                TimeUnit.MILLISECONDS.sleep(entity.getSpinTime());
            }
            if (Boolean.TRUE.equals(tryLock.get())) {
                return true;
            }
        }
        return false;
    }
}
