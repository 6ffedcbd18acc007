/*
 * After each Spring context refresh, swaps the message listener of every simple listener container
 * in the RabbitMQ endpoint registry for an AOP proxy that logs a separator line before onMessage.
 * The registry's container map and the container's listener field are both reached by reflection,
 * and the field is written directly rather than through a setter. A shared identity set of
 * installed proxies lets later refreshes skip containers that are already wrapped.
 */
package com.galritor.agile.middleware.rabbitmq.spring;

import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.framework.core.util.reflect.JaReflectUtil;
import com.galritor.agile.framework.core.util.unsafe.JaUnsafe;
import com.galritor.agile.spring.util.JaSpringAopUtil;
import com.galritor.agile.spring.util.JaSpringBeanUtil;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.amqp.rabbit.listener.AbstractMessageListenerContainer;
import org.springframework.amqp.rabbit.listener.MessageListenerContainer;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistry;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.annotation.Order;
import org.springframework.lang.Nullable;

/**
 * Order 10 places this among ordered refresh listeners. The configuration only applies when the
 * RabbitListener annotation class is on the classpath.
 */
@Order(value = 10)
@Configuration
@ConditionalOnClass(name = "org.springframework.amqp.rabbit.annotation.RabbitListener")
public class JaRabbitMQFinishRefresh implements ApplicationListener<ContextRefreshedEvent> {

    /**
     * Holds every proxy installed so far, compared by reference rather than equals. It is static,
     * so it spans all refreshes and all instances of this class.
     */
    private static final Set<Object> wrappedListeners = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    /**
     * Runs on every refresh event. A listener that an earlier run already wrapped is left as it is.
     */
    @Override
    public void onApplicationEvent(@Nullable ContextRefreshedEvent event) {
        RabbitListenerEndpointRegistry bean = JaSpringBeanUtil.getBean(RabbitListenerEndpointRegistry.class);
        if (null != bean) {
            // Reads the registry's private listenerContainers map by field name. When the registry
            // bean is absent, or the map is null or empty, nothing is changed.
            Map<String, MessageListenerContainer> listenerContainers = JaReflectUtil.getFieldValue(bean, "listenerContainers");
            if (JaCollectionUtil.isNotEmpty(listenerContainers)) {
                // A single stateless interceptor is shared by all proxies created in this run.
                JaMessagingMessageListenerAdapterInterceptor methodInterceptor = new JaMessagingMessageListenerAdapterInterceptor();
                listenerContainers.forEach((key, container) -> {
                    // Containers of any other type keep their original listener.
                    if (container instanceof SimpleMessageListenerContainer) {
                        //获取 @RabbitListener 标注的方法。 spring 装配会将该方法的包装为 org.springframework.amqp.rabbit.listener.adapter.MessagingMessageListenerAdapter 类
                        //org.springframework.amqp.rabbit.listener.adapter.MessagingMessageListenerAdapter 为 MessageListener 的实现类。
                        Object messageListener = ((SimpleMessageListenerContainer) container).getMessageListener();
                        // On a later refresh the container already returns the proxy installed
                        // below, which is in the set, so the container is skipped and no proxy is
                        // wrapped around a proxy.
                        if (wrappedListeners.contains(messageListener)) {
                            return;
                        }
                        //使用代理手段。增强 MessagingMessageListenerAdapter 类的功能。
                        Object messageListenerProxy = JaSpringAopUtil.getProxy(messageListener, methodInterceptor);
                        // The proxy is recorded instead of the original listener, because the
                        // proxy is what getMessageListener returns once the field write below
                        // takes effect.
                        wrappedListeners.add(messageListenerProxy);

                        //利用 AbstractMessageListenerContainer 的 messageListener 变量是 volatile 类型。
                        //对 messageListener 的修改其他线程可以立即知道
                        Field messageListenerField = JaReflectUtil.getField(AbstractMessageListenerContainer.class, "messageListener");
                        //通过 Unsafe 类直接设值
                        JaUnsafe.setObjectFieldValue(container, messageListenerProxy, messageListenerField);
                    }
                });
            }
        }
    }

    /**
     * spring 装配 @RabbitListener 标注的方法时。将其包装为 org.springframework.amqp.rabbit.listener.adapter.MessagingMessageListenerAdapter
     * 也是指 org.springframework.amqp.rabbit.listener.adapter.MessagingMessageListenerAdapter 的 onMessage 方法是标注 @RabbitListener 的方法实际执行的方法。
     */
    static class JaMessagingMessageListenerAdapterInterceptor implements MethodInterceptor {

        private static final String onMessageMethodName = "onMessage";

        @Override
        public Object invoke(MethodInvocation invocation) throws Throwable {
            // Both branches proceed and return the invocation's result unchanged. Only methods
            // named onMessage, matched by name whatever their parameters, log a separator line
            // first.
            if (invocation.getMethod().getName().equals(onMessageMethodName)) {
                JaLog.info("--------------------");
                return invocation.proceed();
            }
            return invocation.proceed();
        }
    }
}
