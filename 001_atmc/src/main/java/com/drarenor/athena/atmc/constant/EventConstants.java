package com.drarenor.athena.atmc.constant;

/**
 * The queue name and the routing key hold the same string.
 */
public class EventConstants {

    /**
     * athena 微服务的 消息事件MQ的路由交换机名
     */
    public static final String EVENT_MQ_EXCHANGE_NAME = "athena.event.message";

    /**
     * athena 微服务的 消息事件MQ的 路由队列名
     */
    public static final String EVENT_MQ_QUEUE_NAME = "athena.event.message.abt";

    /**
     * athena 微服务的 消息事件MQ的路由 名称
     */
    public static final String EVENT_MQ_ROUTING_NAME = "athena.event.message.abt";

}
