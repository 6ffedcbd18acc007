/*
 * Publishes an object tagged with an operation type and optional user.
 */
package com.drarenor.athena.atmc.proxy.mq;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/**
 * 消息通知服务接口
 */
public interface SendMqMessageService {

    boolean send(String op, Object obj, AuthoredUser user);

}
