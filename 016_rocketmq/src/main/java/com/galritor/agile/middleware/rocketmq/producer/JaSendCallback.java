/*
 * Adapts RocketMQ's SendCallback to a SendCallbackAdapter returned by the single abstract method
 * adapter(), so a lambda returning the adapter is enough. Both hooks fetch the message from the
 * adapter and forward to it. An error the adapter throws is logged rather than propagated, and the
 * send outcome is logged in every case afterwards.
 */
package com.galritor.agile.middleware.rocketmq.producer;

import com.galritor.agile.middleware.rocketmq.message.JaRocketMqMessage;

import org.apache.rocketmq.client.producer.SendCallback;
import org.apache.rocketmq.client.producer.SendResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FunctionalInterface
public interface JaSendCallback<T> extends SendCallback {

    Logger log = LoggerFactory.getLogger(JaSendCallback.class);

    SendCallbackAdapter<T> adapter();

    @Override
    default void onSuccess(SendResult sendResult) {
        JaRocketMqMessage<T> message = adapter().message();
        try {
            adapter().onSuccess(sendResult, message);
        } catch (Throwable e) {
            log.error("send rocket mq onSuccess error message:{}, sendResult:{}", message, sendResult, e);
        } finally {
            log.info("send rocket mq message:{}, sendResult:{}", message, sendResult);
        }
    }

    @Override
    default void onException(Throwable e) {
        JaRocketMqMessage<T> message = adapter().message();
        try {
            adapter().onException(e, message);
        } catch (Throwable ee) {
            log.error("send rocket mq onException error message:{} e:{}", message, e.getMessage(), ee);
        } finally {
            log.error("send rocket mq message error:{}", message, e);
        }
    }
}
