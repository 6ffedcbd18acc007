/*
 * Declares an empty public class in the aspect package with no fields or methods.
 */
package com.galritor.agile.middleware.rocketmq.aspect;

public class RocketMQListenerAspect {
}
