package com.galritor.agile.middleware.rocketmq.message;

/**
 * 消息类型
 *
 */
public enum JaRocketMqMessageType {
    /**
     * OneWay 发送，不关心每次发送的结果
     */
    OneWay,
    /**
     * 同步
     */
    Sync,
    /**
     * 异步
     */
    Async,
    /**
     * 顺序消息
     */
    Order,
    /**
     * 延时消息
     */
    Delay
}
