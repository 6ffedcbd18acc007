/*
 * A token's stored state, kept by JaTokenManager as JSON in Redis: createTime holds epoch
 * milliseconds, and expireTime holds the lifetime in minutes that check measures against.
 */
package com.galritor.agile.biz.auth.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class JaTokenEntity {

    /**
     * 创建时间
     */
    private long createTime;

    /**
     * 过期时间
     */
    private long expireTime;

    /**
     * token类型 默认为0
     */
    private int type;

    /**
     * 账号
     */
    private JaAccountEntity account;
}
