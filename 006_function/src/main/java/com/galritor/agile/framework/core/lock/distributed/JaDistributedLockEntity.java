/*
 * Settings of one distributed lock call; a builder that leaves a field unset takes the default
 * given below.
 */
package com.galritor.agile.framework.core.lock.distributed;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Builder.Default;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * JaRedisLock 参数对象
 */
@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
@Builder
public class JaDistributedLockEntity {

    private String lockKey;

    @Default
    private long timeout = defaultTimeout();

    /**
     * spin pauses between tries only when spinTime is above zero, so -1 retries at once.
     */
    @Default
    private long spinTime = defaultSpinTime();

    /**
     * spin tries once and then up to spinNum more times, so the default 0 gives a single try.
     */
    @Default
    private long spinNum = defaultSpinNum();

    @Default
    private boolean tx = defaultTx();

    @Default
    private String message = defaultMessage();

    private String apiName;

    private static long defaultTimeout() {
        return 10 * 1000;
    }

    private static long defaultSpinTime() {
        return -1;
    }

    private static long defaultSpinNum() {
        return 0;
    }

    private static boolean defaultTx() {
        return true;
    }

    private static String defaultMessage() {
        return "重复调用, 请稍后重试";
    }

}
