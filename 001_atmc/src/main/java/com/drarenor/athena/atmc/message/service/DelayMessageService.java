package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/**
 * @description
 * 延遲消息
 */
public interface DelayMessageService {

    /**
     * 將延遲消息丟進redis
     * @param type
     * @param authoredUser
     * @param data
     * @param delayTimeMills（毫秒）
     */
    void produceDelayMessage(String type, AuthoredUser authoredUser, Object data, long delayTimeMills);

    /**
     * 從redis刪除延遲消息
     * @param seqId
     */
    void deleteMsgBySeqId(String seqId);

    /**
     * 重試次數累增
     * @param seqId
     */
    void incrMessageRetryCount(String seqId);
}
