package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.atmc.message.domain.DelayMessageDTO;

import org.springframework.stereotype.Component;

/**
 * Handles the delayed sign notices.
 */
@Component
public class SignNoticeDelayMessageHandler implements DelayMessageHandler {

    public static final String SUPPORT_KEY = "signNotice";

    @Override
    public String supportKey() {
        return SUPPORT_KEY;
    }

    @Override
    public void handle(DelayMessageDTO message) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
