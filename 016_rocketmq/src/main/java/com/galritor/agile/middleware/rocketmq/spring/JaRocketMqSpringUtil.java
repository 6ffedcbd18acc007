/*
 * Builds push-consumer listener metadata by pairing each listener with the message body type taken
 * from the first generic argument its class supplies to JaRocketMqPushListener. The list overload
 * maps every listener through the single-listener overload, keeping the input order.
 */
package com.galritor.agile.middleware.rocketmq.spring;

import com.galritor.agile.framework.core.util.reflect.clazz.JaClassUtil;
import com.galritor.agile.middleware.rocketmq.consumer.push.JaRocketMqPushListener;
import com.galritor.agile.middleware.rocketmq.consumer.push.JaRocketMqPushListenerInfo;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.aop.framework.AopProxyUtils;

public class JaRocketMqSpringUtil {

    public static List<JaRocketMqPushListenerInfo> getPushListenerInfo(List<JaRocketMqPushListener> jaRocketMqPushListenerList) {
        // An empty input list yields an empty result list.
        return jaRocketMqPushListenerList.stream().map(JaRocketMqSpringUtil::getPushListenerInfo).collect(Collectors.toList());
    }

    public static JaRocketMqPushListenerInfo getPushListenerInfo(JaRocketMqPushListener jaRocketMqPushListener) {
        JaRocketMqPushListenerInfo jaRocketMqPushListenerInfo = new JaRocketMqPushListenerInfo();

        jaRocketMqPushListenerInfo.setListener(jaRocketMqPushListener);
        // Resolve the message body type from the generic argument of the listener's (unproxied) class
        Class<?> targetClass = AopProxyUtils.ultimateTargetClass(jaRocketMqPushListener);
        Type genericInterface = JaClassUtil.getGenericInterface(targetClass, JaRocketMqPushListener.class);
        // The cast only succeeds when the returned Type is a ParameterizedType; any other Type
        // raises ClassCastException here.
        ParameterizedType parameterizedType = (ParameterizedType) genericInterface;
        Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
        // For a listener implementing JaRocketMqPushListener<OrderEvent>, the first type argument
        // is OrderEvent, which is stored as the body type.
        jaRocketMqPushListenerInfo.setMessageBodyType(actualTypeArguments[0]);
        return jaRocketMqPushListenerInfo;
    }
}
