package com.galritor.agile.framework.core.dapper.meta;

import lombok.Getter;

/**
 * The kind of a traced node, such as redis or rocketmq-produce.
 */
@Getter
public class NodeKind {

    private final String name;

    public NodeKind(String name) {
        this.name = name;
    }

    public interface Constant {
        NodeKind Redis = new NodeKind("redis");
        NodeKind RocketMQProduce = new NodeKind("rocketmq-produce");
        NodeKind RocketMQConsume = new NodeKind("rocketmq-consume");
    }
}
