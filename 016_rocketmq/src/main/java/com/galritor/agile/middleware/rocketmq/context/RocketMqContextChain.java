/*
 * Provides one process-wide context chain keyed on received RocketMQ messages, created lazily by
 * the nested holder class on the first getInstance call.
 */
package com.galritor.agile.middleware.rocketmq.context;

import com.galritor.agile.framework.core.context.chain.MapTargetContextChain;

import org.apache.rocketmq.common.message.MessageExt;

public class RocketMqContextChain extends MapTargetContextChain<MessageExt, RocketMqContextLink> {

    public static RocketMqContextChain getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        private static final RocketMqContextChain instance = new RocketMqContextChain();
    }

    private RocketMqContextChain() {
    }
}
