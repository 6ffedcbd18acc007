/*
 * Traces RabbitMQ consumption for @RabbitListener methods in two cooperating steps. After a
 * context refresh, the listener of each SimpleMessageListenerContainer in the listener registry is
 * replaced by an AOP proxy whose interceptor keeps the incoming Message in a thread-local while
 * onMessage runs. An aspect around each @RabbitListener method reads that thread-local, loads the
 * message headers into the context chain, and runs the method through JaDapper as a
 * rabbitmq-consume span. The aspect finds a message only when the listener method runs on the
 * thread that entered onMessage.
 */
package com.galritor.agile.middleware.rabbitmq.spring;

import com.galritor.agile.framework.core.context.JaMapContextChain;
import com.galritor.agile.framework.core.context.biz.JaCoreContext;
import com.galritor.agile.framework.core.dapper.JaDapper;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.util.bytecode.aop.JaAspectUtil;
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
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.listener.AbstractMessageListenerContainer;
import org.springframework.amqp.rabbit.listener.MessageListenerContainer;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistry;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.annotation.Order;
import org.springframework.lang.Nullable;

/**
 * 基于rabbitmq消费链路追踪
 * PS:仅基于@RabbitListener方式,未基于RabbitTemplate.setBeforePublishPostProcessors方式
 */
@Order(10)
@Configuration
@ConditionalOnClass(name = "org.springframework.amqp.rabbit.annotation.EnableRabbit")
public class JaNodeSpanRabbitTemplateConsumer implements ApplicationListener<ContextRefreshedEvent> {
    /**
     * Holds the message of the onMessage call running on this thread; the interceptor sets and
     * clears it, and the aspect reads it.
     */
    private static final ThreadLocal<Message> messageThreadLocal = new ThreadLocal<>();
    /**
     * Matches by identity and stores the proxies rather than the originals, so a listener replaced
     * on an earlier refresh is recognised and not wrapped again.
     */
    private static final Set<Object> wrappedListeners = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    /**
     * May run on more than one refresh event; the wrappedListeners check stops repeated runs from
     * stacking proxies.
     */
    @Override
    public void onApplicationEvent(
            @Nullable ContextRefreshedEvent event) {
        // Without a registry bean there are no @RabbitListener containers to wrap.
        RabbitListenerEndpointRegistry bean = JaSpringBeanUtil.getBean(RabbitListenerEndpointRegistry.class);
        if (null == bean) {
            return;
        }

        // Reads the registry's private listenerContainers map by reflection.
        @SuppressWarnings("UnnecessaryLocalVariable")
        Map<String, MessageListenerContainer> listenerContainers = JaReflectUtil.getFieldValue(bean, "listenerContainers");
        if (JaCollectionUtil.isNotEmpty(listenerContainers)) {
            // One interceptor is shared by every proxy; its only state is the static thread-local.
            JaMessagingMessageListenerAdapterInterceptor methodInterceptor = new JaMessagingMessageListenerAdapterInterceptor();
            listenerContainers.forEach((k, v) -> {
                // Listeners of other container types stay unwrapped, so their @RabbitListener
                // methods run untraced.
                if (v instanceof SimpleMessageListenerContainer) {
                    Object messageListener = ((SimpleMessageListenerContainer) v).getMessageListener();
                    if (wrappedListeners.contains(messageListener)) {
                        return;
                    }
                    Object messageListenerProxy = JaSpringAopUtil.getProxy(messageListener, methodInterceptor);
                    wrappedListeners.add(messageListenerProxy);

                    // The field is declared on AbstractMessageListenerContainer, so it is looked
                    // up there and written directly, bypassing the container's setter.
                    Field messageListenerField = JaReflectUtil.getField(AbstractMessageListenerContainer.class,"messageListener");
                    JaUnsafe.setObjectFieldValue(v,messageListenerProxy,messageListenerField);
                }
            });
        }
    }

    @Bean
    public JaRabbitListenerAspect jaRabbitListenerAspect() {
        return new JaRabbitListenerAspect();
    }

    static class JaMessagingMessageListenerAdapterInterceptor implements MethodInterceptor{
        private static final String onMessageMethodName = "onMessage";

        public Object invoke(MethodInvocation invocation) throws Throwable {
            if(invocation.getMethod().getName().equals(onMessageMethodName)){
                try {
                    // The first argument is taken as the Message; the finally clears it even when
                    // the listener throws, so a reused consumer thread carries no stale message
                    // into the next delivery.
                    messageThreadLocal.set((Message)invocation.getArguments()[0]);
                    return invocation.proceed();
                }finally {
                    messageThreadLocal.remove();
                }
            }

            // Methods other than onMessage pass straight through without touching the
            // thread-local.
            return invocation.proceed();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Aspect
    static class JaRabbitListenerAspect {
        private static final NodeKind rabbitMQConsume = new NodeKind("rabbitmq-consume", true);
        private static final String logFormatEntry = "queue:{},context:{}";

        @Pointcut("@annotation(org.springframework.amqp.rabbit.annotation.RabbitListener)")
        public void pointcut() {
        }

        @Around("pointcut()")
        public Object aroundAdvice(ProceedingJoinPoint pjp) throws Throwable {
            // Null when the method is called outside a wrapped onMessage, such as a direct call;
            // the method still runs, only without context or span.
            Message message = messageThreadLocal.get();
            if(null == message){
                JaLog.warn("rabbitmq consumer not fount dapper node:{}", JaAspectUtil.getFullName(pjp));
                return pjp.proceed();
            }

            // Header values are converted to strings and inherited into the context chain, so what
            // the producer put in the headers is in this thread's context before the span is built
            // and the entry log is written.
            try {
                MessageProperties messageProperties = message.getMessageProperties();

                // 入压栈上下文
                JaMapContextChain.getInstance().inherit(
                        JaMapUtil.convertToString(messageProperties.getHeaders())
                );

                // 封装Span和参数
                NodeSpan nodeSpan = NodeSpan.builder()
                        .id(JaAspectUtil.getSimpleName(pjp))
                        .nodeKind(rabbitMQConsume)
                        .build();

                JaLog.info(logFormatEntry, messageProperties.getConsumerQueue(), JaJson.toString(JaCoreContext.getInstance().get()));
                // The span id is the advised method's simple name; JaDapper is given only the raw
                // body bytes as arguments, not the listener's parameters, together with the join
                // point.
                return JaDapper.dapperAspect(nodeSpan, new Object[]{message.getBody()}, pjp);
            }finally {
                // Runs whether the listener returns or throws, pairing with the inherit above.
                JaMapContextChain.getInstance().remove();
            }

        }
    }
}
