/*
 * Hooks that JaTokenManager.check calls: expire() when no record is found, expire(entity) when the
 * token has aged out, and renew() before it extends one.
 */
package com.galritor.agile.biz.auth.handler;

import com.galritor.agile.biz.auth.entity.JaTokenEntity;

public interface JaTokenCallback {

    /**
     * 过期回调
     */
    default void expire(JaTokenEntity jaTokenEntity) {}

    /**
     * 过期回调
     */
    default void expire() {}

    /**
     * 续期回调
     */
    default void renew() {}
}
