/*
 * Holds one push consumer's settings: the listener's preConfig, the server address, group and
 * topic set by getConfig, then the joined tags, the log label and the listeners keyed by tag.
 */
package com.galritor.agile.middleware.rocketmq.consumer.push;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class JaRocketMqPushConsumerConfig {

    @Builder.Default
    private JaRocketMqPushConsumerPreConfig preConfig = new JaRocketMqPushConsumerPreConfig();

    private String namesrvAddr;
    private String consumerGroup;
    private String topic;
    private String tags;
    private String info;

    /**
     * Keyed by message tag, or by "*" alone for a wildcard consumer.
     */
    private Map<String, JaRocketMqPushListenerInfo> listenerMap;
}
