/*
 * Turns a JaRocketMqMessage into a broker Message and sends it with a given DefaultMQProducer,
 * inside a JaDapper tracing span identified by "topic - tag" whose arguments are the key and body.
 * wrapMessage validates the fields, serializes the body as JSON bytes and copies the context
 * chain's transmitted entries into user properties. An optional Consumer can then adjust the
 * Message before the message type picks the send mode. Any failure is logged and rethrown as
 * JaException.
 */
package com.galritor.agile.middleware.rocketmq.producer;

import com.alibaba.fastjson.JSON;
import com.galritor.agile.framework.core.dapper.JaDapper;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.JaValidateUtil;
import com.galritor.agile.framework.meta.exception.JaException;
import com.galritor.agile.middleware.rocketmq.context.RocketMqContextChain;
import com.galritor.agile.middleware.rocketmq.message.JaRocketMqMessage;

import java.util.function.Consumer;

import lombok.SneakyThrows;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;

/**
 * rocketmq 生产者
 *
 */
public class JaRocketMqProducer {

    @SneakyThrows
    public static <T> void send(DefaultMQProducer producer, JaRocketMqMessage<T> message) {
        // Delegates with no Message customizer, so only the context-chain properties are added.
        send(producer, message, null);
    }

    @SneakyThrows
    public static <T> void send(DefaultMQProducer producer, JaRocketMqMessage<T> message, Consumer<Message> consumer) {
        // The lambda returns the SendResult, which stays null for Async and OneWay sends.
        JaDapper.dapper(NodeSpan.builder()
                        .dapperPolicy(message.getDapperPolicy())
                        .id(message.getTopic() + " - " + message.getTag())
                        .nodeKind(NodeKind.Constant.RocketMQProduce)
                        .build(), new Object[]{message.getKey(), message.getBody()},
                () -> {
                    SendResult sendResult = null;
                    try {
                        Message msg = wrapMessage(message);
                        // Runs after wrapMessage, so the customizer can overwrite or add to the
                        // user properties copied from the context chain.
                        if (null != consumer) {
                            consumer.accept(msg);
                        }
                        // A null type makes this switch throw NullPointerException, which the
                        // catch below wraps in JaException.
                        switch (message.getType()) {
                            case Async:
                                async(message, msg, producer);
                                break;
                            case Order:
                                sendResult = order(message, msg, producer);
                                break;
                            // No break: Delay sets the delay level and falls through to the
                            // synchronous send; a null delayLevelEnum throws here and is wrapped
                            // like any other failure.
                            case Delay:
                                msg.setDelayTimeLevel(message.getDelayLevelEnum().getLevel());
                            case Sync:
                                // 同步
                                sendResult = producer.send(msg);
                                break;
                            case OneWay:
                                // OneWay 发送，不关心每次发送的结果
                                producer.sendOneway(msg);
                                break;
                            default:
                                break;
                        }
                        // Only Sync, Order and Delay sends yield a result to log here; Async
                        // outcomes are logged by JaSendCallback.
                        if (null != sendResult) {
                            JaLog.info("send rocket mq message:{}, sendResult:{}", message, sendResult);
                        }
                        return sendResult;
                    } catch (Throwable e) {
                        // Catches everything, including validation failures from wrapMessage, logs
                        // the message and rethrows with the cause kept.
                        JaLog.get().error("send rocket mq message error:{}", message, e);
                        throw new JaException(e, "send rocket mq message error");
                    }
                });
    }

    /**
     * Picks a queue from the key's hash: hashCode modulo queue count, made non-negative by abs.
     * Example: hash -7 with 4 queues gives -7 % 4 = -3, abs 3, so queue index 3. Equal keys reach
     * the same queue while the queue count stays the same.
     */
    private static <T> SendResult order(JaRocketMqMessage<T> message, Message msg, DefaultMQProducer producer) throws Throwable {
        // 按消息 key 的哈希值选择队列，相同 key 的消息进入同一队列
        return producer.send(msg, (mqs, msg1, arg) ->
                mqs.get(Math.max(Math.abs(arg.hashCode() % mqs.size()), 0)), message.getKey());
    }

    /**
     * Passes a JaSendCallback whose adapter is the message's own callback or, when none is set, a
     * lambda that only supplies the message, so the default hooks do nothing and JaSendCallback
     * just logs.
     */
    private static <T> void async(JaRocketMqMessage<T> message, Message msg, DefaultMQProducer producer) throws Throwable {
        SendCallbackAdapter<T> sendCallback = message.getSendCallback();
        producer.send(msg, (JaSendCallback<T>) () -> null == sendCallback ? () -> message : sendCallback);
    }

    @SneakyThrows
    private static <T> Message wrapMessage(JaRocketMqMessage<T> message) {
        // All five fields are required whatever the send type, so even OneWay and Async sends need
        // a key; the checks run in this order and the first null is the one reported.
        JaValidateUtil.notNull(message, () -> "mq message is null");
        JaValidateUtil.notNull(message.getTopic(), () -> "mq message topic is null");
        JaValidateUtil.notNull(message.getTag(), () -> "mq message tag is null");
        JaValidateUtil.notNull(message.getKey(), () -> "mq message key is null");
        JaValidateUtil.notNull(message.getBody(), () -> "mq message body is null");
        Message msg = new Message();
        msg.setTopic(message.getTopic());
        msg.setTags(message.getTag());
        msg.setKeys(message.getKey());
        // Body is JSON-serialized, so a String body is sent as a quoted JSON string.
        msg.setBody(JaStringUtil.getBytes(JSON.toJSONString(message.getBody())));
        // Adds each entry of the context chain's transmit() map as a user property, before the
        // caller's customizer runs.
        RocketMqContextChain.getInstance().transmit().forEach(msg::putUserProperty);
        return msg;
    }
}
