/*
 * Lists push and pull consumer kinds, each with an integer code; the push consumer puts that code
 * into its generated consumer group name.
 */
package com.galritor.agile.middleware.rocketmq.consumer;

public enum JaRocketMqConsumerType {

    PushClusteringConcurrently(0),

    PushClusteringOrderly(1),

    PushBroadcasting(3),

    PullDefault(4),

    PullSubscribe(5),

    PullAssign(6),

    ;

    private final int type;

    JaRocketMqConsumerType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
