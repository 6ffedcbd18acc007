/*
 * Keeps login tokens as JSON records in Redis under a prefixed key and judges each token by its
 * age. create writes a record. check reads it, reports expiry through the callback, and slides the
 * start time forward once less than half the lifetime remains. expire forces a negative start time
 * so later checks fail while the key still exists.
 */
package com.galritor.agile.biz.auth.manager;

import com.galritor.agile.biz.auth.entity.JaAccountEntity;
import com.galritor.agile.biz.auth.entity.JaTokenEntity;
import com.galritor.agile.biz.auth.handler.JaTokenCallback;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.JaPropertyListener;
import com.galritor.agile.middleware.redis.JaRedis;

public class JaTokenManager {

    /**
     * Token lifetime in minutes, 180 by default; it is copied into each new record, so existing
     * tokens keep the lifetime they were created with.
     */
    private static long expireTime;

    private static String cachePrefix;

    /**
     * Redis entry lifetime in minutes (default 10080, seven days); it is multiplied by 60 before
     * being passed to JaRedis.
     */
    private static long cacheTime;

    static {
        // initConfig is handed to the property listener when the class loads; until it runs, the
        // fields hold zero or null.
        JaPropertyListener.addAndRunCommonListener(JaTokenManager :: initConfig);
    }

    public static long getExpireTime() {
        return expireTime;
    }

    private static void initConfig() {
        expireTime = JaProperty.getLong("ja.auth.token.expireTime", 180L);
        cachePrefix = JaProperty.get("ja.auth.token.cachePrefix", "v01");
        cacheTime = JaProperty.getLong("ja.auth.token.cacheTime", 10080L);
    }

    /**
     * 生成token
     */
    public static void create(String token, JaAccountEntity account) {
        create(token, 0, account);
    }

    /**
     * 生成token
     */
    public static void create(String token, int type, JaAccountEntity account) {
        JaRedis.setJson(cacheKey(token), JaTokenEntity.builder().account(account)
                .createTime(System.currentTimeMillis()).expireTime(expireTime).type(type).build(), cacheTime * 60L);
    }

    /**
     * 获取token
     */
    public static JaTokenEntity get(String token) {
        return JaRedis.getByJson(cacheKey(token), JaTokenEntity.class);
    }

    /**
     * 检测token
     */
    public static JaTokenEntity check(String token, JaTokenCallback callback) {
        JaTokenEntity jaTokenEntity = get(token);
        // A missing record, whether never created or dropped by Redis, gets the no-argument
        // expire; callback must not be null.
        if (null == jaTokenEntity) {
            callback.expire();
            return null;
        }
        // Example: a lifetime of 180 gives 10,800,000 ms, and a token created 100 minutes ago has
        // 80 minutes left.
        long tokenExpireTimeMs = jaTokenEntity.getExpireTime() * 60 * 1000;
        long remainingTime = tokenExpireTimeMs - (System.currentTimeMillis() - jaTokenEntity.getCreateTime());
        if (remainingTime < 0) {
            callback.expire(jaTokenEntity);
            return null;
        }
        // 80 is below half of 180 (90), so that token is renewed; the callback fires before the
        // write.
        if (remainingTime < tokenExpireTimeMs / 2) {
            callback.renew();
            renew(token, jaTokenEntity);
        }
        return jaTokenEntity;
    }

    /**
     * 续期token
     */
    public static void renew(String token, JaTokenEntity jaTokenEntity) {
        // Only the start time moves; the lifetime stays as created, and the Redis entry gets the
        // full cacheTime again.
        jaTokenEntity.setCreateTime(System.currentTimeMillis());
        JaRedis.setJson(cacheKey(token), jaTokenEntity, cacheTime * 60L);
    }

    /**
     * 使token过期
     */
    public static void expire(String token) {
        JaTokenEntity jaTokenEntity = get(token);
        if (null != jaTokenEntity) {
            // With a start time of -1, the elapsed time exceeds any lifetime, so check reports
            // expire(entity).
            jaTokenEntity.setCreateTime(-1);
            JaRedis.setJson(cacheKey(token), jaTokenEntity, cacheTime * 60L);
        }
    }

    private static String cacheKey(String token) {
        // With the default prefix the key is v01token:<token>; changing the prefix leaves older
        // keys unreachable.
        return cachePrefix + "token:" + token;
    }
}
