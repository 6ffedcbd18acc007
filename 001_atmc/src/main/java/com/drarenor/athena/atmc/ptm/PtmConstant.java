/*
 * Names the PTM message exchange, the atmc and abt queues, and a routing key equal to the atmc
 * queue name.
 */
package com.drarenor.athena.atmc.ptm;

/**
 * PTM Adapter Constant
 *
 */
public class PtmConstant {
    public static final String PTM_MQ_EXCHANGE_NAME = "athena.ptm.message";
    public static final String PTM_MQ_QUENE_NAME = "athena.ptm.message.atmc";
    public static final String PTM_MQ_ROUTING_NAME = "athena.ptm.message.atmc";
    public static final String PTM_MQ_QUEUE_ABT_NAME = "athena.ptm.message.abt";
}
