/*
 * Holds the settings a push listener supplies for the consumer built for it: consumer type, a key
 * for picking the name-server address, a group name prefix, thread pool bounds, retry count, batch
 * size, suspend time, start position and a tracing policy. Instances come from the Lombok
 * super-builder, the no-argument constructor, or the all-arguments constructor, and setters can
 * change any field afterwards. No setter or constructor checks its value, so a minimum thread
 * count above the maximum or a null type is stored as given.
 */
package com.galritor.agile.middleware.rocketmq.consumer.push;

import com.galritor.agile.framework.core.dapper.meta.DapperAnnotation;
import com.galritor.agile.middleware.rocketmq.consumer.JaRocketMqConsumerType;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
public class JaRocketMqPushConsumerPreConfig {

    /**
     * Unless set, a listener gets the clustering, concurrently consuming push type.
     */
    @Builder.Default
    private JaRocketMqConsumerType type = JaRocketMqConsumerType.PushClusteringConcurrently;
    /**
     * Defaults to the consumer class's DefaultFlag constant, so listeners that never set a key all
     * share that one.
     */
    @Builder.Default
    private String namesrvAddrKey = JaRocketMqPushConsumer.DefaultFlag;
    /**
     * Has no default and stays null unless a builder call or setter fills it.
     */
    private String groupNamePrefix;


    // 设置consumeMessage线程池的最小线程数
    @Builder.Default
    private int consumeThreadMin = 5;

    // 设置consumeMessage线程池的最大线程数
    @Builder.Default
    private int consumeThreadMax = 10;

    // 消息重试次数
    @Builder.Default
    private int maxReconsumeTimes = 2;

    // 设置一次消费消息的条数，默认为1条
    @Builder.Default
    private int consumeMessageBatchMaxSize = 1;

    // 消费者阻塞的时间
    @Builder.Default
    private long suspendCurrentQueueTimeMillis = 1000L;

    /**
     * Kept as a raw int defaulting to 0; this class does not map it to a start position.
     */
    @Builder.Default
    private int consumeFromWhere = 0;

    /**
     * No default, so it is null unless set.
     */
    private String consumeTimestamp;

    //dapper agent
    private DapperAnnotation dapperPolicy;

    /**
     * Unlike the builder, this constructor applies none of the defaults: every value, including
     * zeros and nulls, is stored exactly as passed.
     */
    public JaRocketMqPushConsumerPreConfig(
            JaRocketMqConsumerType type,
            String namesrvAddrKey,
            String groupNamePrefix,
            int consumeThreadMin,
            int consumeThreadMax,
            int maxReconsumeTimes,
            int consumeMessageBatchMaxSize,
            long suspendCurrentQueueTimeMillis,
            int consumeFromWhere,
            String consumeTimestamp,
            DapperAnnotation dapperPolicy){

        this.type = type;
        this.namesrvAddrKey = namesrvAddrKey;
        this.groupNamePrefix = groupNamePrefix;
        this.consumeThreadMin = consumeThreadMin;
        this.consumeThreadMax = consumeThreadMax;
        this.maxReconsumeTimes = maxReconsumeTimes;
        this.consumeMessageBatchMaxSize = consumeMessageBatchMaxSize;
        this.suspendCurrentQueueTimeMillis = suspendCurrentQueueTimeMillis;
        this.consumeFromWhere = consumeFromWhere;
        this.consumeTimestamp = consumeTimestamp;
        this.dapperPolicy = dapperPolicy;
    }

    /**
     * The setters change the instance in place, so code still holding a config returned earlier
     * sees later changes.
     */
    public void setType(JaRocketMqConsumerType type) {
        this.type = type;
    }

    public void setNamesrvAddrKey(String namesrvAddrKey) {
        this.namesrvAddrKey = namesrvAddrKey;
    }

    public void setGroupNamePrefix(String groupNamePrefix) {
        this.groupNamePrefix = groupNamePrefix;
    }

    public void setConsumeThreadMin(int consumeThreadMin) {
        this.consumeThreadMin = consumeThreadMin;
    }

    public void setConsumeThreadMax(int consumeThreadMax) {
        this.consumeThreadMax = consumeThreadMax;
    }

    public void setMaxReconsumeTimes(int maxReconsumeTimes) {
        this.maxReconsumeTimes = maxReconsumeTimes;
    }

    public void setConsumeMessageBatchMaxSize(int consumeMessageBatchMaxSize) {
        this.consumeMessageBatchMaxSize = consumeMessageBatchMaxSize;
    }

    public void setSuspendCurrentQueueTimeMillis(long suspendCurrentQueueTimeMillis) {
        this.suspendCurrentQueueTimeMillis = suspendCurrentQueueTimeMillis;
    }

    public void setConsumeFromWhere(int consumeFromWhere) {
        this.consumeFromWhere = consumeFromWhere;
    }

    public void setConsumeTimestamp(String consumeTimestamp) {
        this.consumeTimestamp = consumeTimestamp;
    }

    public void setDapperPolicy(DapperAnnotation dapperPolicy) {
        this.dapperPolicy = dapperPolicy;
    }

    public JaRocketMqConsumerType getType() {
        return type;
    }

    public String getNamesrvAddrKey() {
        return namesrvAddrKey;
    }

    public String getGroupNamePrefix() {
        return groupNamePrefix;
    }

    public int getConsumeThreadMin() {
        return consumeThreadMin;
    }

    public int getConsumeThreadMax() {
        return consumeThreadMax;
    }

    public int getMaxReconsumeTimes() {
        return maxReconsumeTimes;
    }

    public int getConsumeMessageBatchMaxSize() {
        return consumeMessageBatchMaxSize;
    }

    public long getSuspendCurrentQueueTimeMillis() {
        return suspendCurrentQueueTimeMillis;
    }

    public int getConsumeFromWhere() {
        return consumeFromWhere;
    }

    public String getConsumeTimestamp() {
        return consumeTimestamp;
    }

    public DapperAnnotation getDapperPolicy() {
        return dapperPolicy;
    }
}
