/*
 * Contract for sending an app message object on a topic to a target tenant.
 */
package com.drarenor.athena.atmc.proxy.emc;

import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;

/**
 * 消息通知服务接口
 */
public interface SendAppMessageService {

    void sendAppMessage(String obj, String topic, String targetTenantId, AppMessageDTO dto);
}
