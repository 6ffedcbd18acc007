/*
 * Adds tracing to RabbitMQ listeners once the Spring context has been refreshed. On each refresh
 * it finds the listener endpoint registry and reads its private container map by reflection. For
 * every SimpleMessageListenerContainer, it wraps the current listener in an AOP proxy and writes
 * that proxy back into the container's messageListener field. The proxy's interceptor turns each
 * onMessage call into a consumer node span. Before the span runs, it restores the sender's context
 * from the message headers, and afterwards it clears that context.
 */
package com.galritor.agile.middleware.rabbitmq.spring;

import com.galritor.agile.framework.core.context.JaMapContextChain;
import com.galritor.agile.framework.core.context.biz.JaCoreContext;
import com.galritor.agile.framework.core.dapper.JaDapper;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.util.bytecode.aop.JaAopUtil;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.framework.core.util.datastructure.JaMapUtil;
import com.galritor.agile.framework.core.util.io.serialize.json.JaJson;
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
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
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

@Order(10)
@Configuration
@ConditionalOnClass(name = "org.springframework.amqp.rabbit.annotation.EnableRabbit")
public class JaRabbitMQConsumerAspect implements ApplicationListener<ContextRefreshedEvent> {

    /**
     * Identity-based set of proxies already installed, so repeated refresh events see the proxy
     * and do not wrap it again; synchronized in case events arrive concurrently.
     */
    private static final Set<Object> wrappedListeners = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    @Override
    public void onApplicationEvent(@Nullable ContextRefreshedEvent event) {
        // No registry bean means no listeners to wrap, so nothing happens.
        RabbitListenerEndpointRegistry bean = JaSpringBeanUtil.getBean(RabbitListenerEndpointRegistry.class);
        if (null != bean) {
            Map<String, MessageListenerContainer> listenerContainers = (Map<String, MessageListenerContainer>) JaReflectUtil.getFieldValue(bean, "listenerContainers");
            if (JaCollectionUtil.isNotEmpty(listenerContainers)) {
                JaMessagingMessageListenerAdapterInterceptor methodInterceptor = new JaMessagingMessageListenerAdapterInterceptor();
                listenerContainers.forEach((k, v) -> {
                    // Only simple containers are wrapped; other container types keep their
                    // original listener.
                    if (v instanceof SimpleMessageListenerContainer) {
                        Object messageListener = ((SimpleMessageListenerContainer) v).getMessageListener();
                        // The container now holds the proxy after the first pass, so this check
                        // stops a proxy from being wrapped in another proxy.
                        if (wrappedListeners.contains(messageListener)) {
                            return;
                        }
                        Object messageListenerProxy = JaSpringAopUtil.getProxy(messageListener, methodInterceptor);
                        wrappedListeners.add(messageListenerProxy);
                        Field messageListenerField = JaReflectUtil.getField(AbstractMessageListenerContainer.class, "messageListener");
                        // Set through the field on AbstractMessageListenerContainer, where it is
                        // declared, bypassing the setter.
                        JaUnsafe.setObjectFieldValue(v, messageListenerProxy, messageListenerField);
                    }

                });
            }
        }
    }

    /**
     * Traces listener calls named onMessage and passes every other method straight to the target.
     */
    static class JaMessagingMessageListenerAdapterInterceptor implements MethodInterceptor {

        private static final String onMessageMethodName = "onMessage";
        private static final NodeKind rabbitMQConsume = new NodeKind("rabbitmq-consume", true);
        private static final String logFormatEntry = "queue:{},context:{}";


        @Override
        public Object invoke(MethodInvocation invocation) throws Throwable {
            if (invocation.getMethod().getName().equals(onMessageMethodName)) {
                try {
                    // Assumes the first argument of onMessage is a Message.
                    Message message = (Message) invocation.getArguments()[0];
                    MessageProperties messageProperties = message.getMessageProperties();
                    // Header values are converted to strings and become this thread's context, so
                    // the publisher's context keys are visible during handling.
                    JaMapContextChain.getInstance().inherit(JaMapUtil.convertToString(messageProperties.getHeaders()));
                    // Spans are identified by the simple name of the target listener method and
                    // marked with the consume node kind.
                    NodeSpan nodeSpan = NodeSpan.builder()
                            .id(JaAopUtil.getSimpleName(messageProperties.getTargetMethod())).nodeKind(rabbitMQConsume)
                            .build();
                    JaLog.info(logFormatEntry, messageProperties.getConsumerQueue(), JaJson.toString(JaCoreContext.getInstance().get()));
                    // The message body, not the Message, is passed as the span's recorded
                    // arguments.
                    return JaDapper.dapperAop(nodeSpan, new Object[]{message.getBody()}, invocation);
                } finally {
                    // Runs even if the listener throws, so context from one message does not leak
                    // into the next message handled on this thread.
                    JaMapContextChain.getInstance().remove();
                }
            }
            return invocation.proceed();
        }
    }

}
