/*
 * Fixes the context link types to a RocketMQ MessageExt carrier and a string-to-string map,
 * leaving only the context type open.
 */
package com.galritor.agile.middleware.rocketmq.context;

import com.galritor.agile.framework.core.context.JaContextLink;

import java.util.Map;

import org.apache.rocketmq.common.message.MessageExt;

public interface RocketMqContextLink<C> extends JaContextLink<MessageExt, Map<String, String>, C> {
}
