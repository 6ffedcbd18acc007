/*
 * Contract for delayed-message processors: supportKey names the type they take, and handle
 * processes one due message.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.atmc.message.domain.DelayMessageDTO;

public interface DelayMessageHandler {

    /**
     * 支援的type類型
     * @return
     */
    String supportKey();

    /**
     * 實際處理
     * @param message
     */
    void handle(DelayMessageDTO message);
}
