/*
 * Contract a push consumer calls: per-listener settings, the topic and tag to subscribe to, and a
 * per-message handler returning a boolean.
 */
package com.galritor.agile.middleware.rocketmq.consumer.push;

public interface JaRocketMqPushListener<T> {

    /**
     * The default returns a fresh config on each call, so every call yields a separate object.
     */
    default JaRocketMqPushConsumerPreConfig preConfig() {
        return new JaRocketMqPushConsumerPreConfig();
    }

    String topic();

    String tag();

    boolean consumeMessage(String messageId, T message, Object[] args);
}
