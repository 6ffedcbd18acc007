package com.drarenor.athena.atmc.share.constant;

import java.util.concurrent.TimeUnit;

public abstract class SharingTaskConstant {

    /**
     * sharing code 的長度
     */
    public static final int SHARING_CODE_LENGTH = 15;

    /**
     * sharing code 於 redis 儲存的 ttl
     */
    public static final long SHARING_CODE_TTL = 120L;

    /**
     * sharing code 於 redis 儲存的 ttl 單位時間
     */
    public static final TimeUnit SHARING_CODE_TTL_TIME_UNIT = TimeUnit.HOURS;

    /**
     * SharingCode/taskType 驗證 pattern
     */
    public static final String SHARING_CODE_VALUE_REGEX = "^[0-9a-zA-Z\\-_]{1,50}$";
}
