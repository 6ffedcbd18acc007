/*
 * Per-message asynchronous send hooks that do nothing by default; only message() must be
 * implemented, and its result is passed to both hooks.
 */
package com.galritor.agile.middleware.rocketmq.producer;

import com.galritor.agile.middleware.rocketmq.message.JaRocketMqMessage;

import org.apache.rocketmq.client.producer.SendResult;

@FunctionalInterface
public interface SendCallbackAdapter<T> {

    default void onSuccess(SendResult sendResult, JaRocketMqMessage<T> message) {
    }

    default void onException(Throwable e, JaRocketMqMessage<T> message) {
    }

    JaRocketMqMessage<T> message();
}
