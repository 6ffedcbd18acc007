/*
 * Describes one outgoing message: payload, topic, tag, key, send mode (the builder defaults it to
 * Async), delay level for delayed sends and callback for asynchronous sends; JaRocketMqProducer
 * reads it to build and send the broker Message.
 */
package com.galritor.agile.middleware.rocketmq.message;

import com.galritor.agile.framework.core.dapper.meta.DapperAnnotation;
import com.galritor.agile.middleware.rocketmq.producer.SendCallbackAdapter;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * rocketmq 消息对象
 *
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class JaRocketMqMessage<T> {
    /**
     * 消息类型
     */
    @Builder.Default
    private JaRocketMqMessageType type = JaRocketMqMessageType.Async;
    /**
     * 消息体
     */
    private T body;
    /**
     * 消息主题
     */
    private String topic;
    /**
     * 消息 Tag
     */
    private String tag;
    /**
     * 消息 KEYs
     */
    private String key;
    /**
     * 延时消息专用
     */
    private DelayLevelEnum delayLevelEnum;
    /**
     * 消息回调(异步消息专用)
     */
    private SendCallbackAdapter<T> sendCallback;

    /**
     * Passed unchanged as the dapperPolicy of the tracing span built for each send.
     */
    private DapperAnnotation dapperPolicy;
}
