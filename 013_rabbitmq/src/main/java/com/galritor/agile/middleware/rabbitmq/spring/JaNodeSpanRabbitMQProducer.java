/*
 * Traces outgoing RabbitTemplate sends as node spans and carries the trace context to consumers in
 * message headers. An aspect on every RabbitTemplate method calls getNodeSpan, which keeps only
 * the send-style methods and stores a fresh request id both on the span and in a thread-local.
 * When the template later runs postProcessMessage on the same thread, the shared context and that
 * request id are copied into the message headers and the thread-local is cleared. The two calls
 * must happen in that order on one thread, or the header gets the value left by another send or
 * null.
 */
package com.galritor.agile.middleware.rabbitmq.spring;

import com.galritor.agile.framework.core.context.JaMapContextChain;
import com.galritor.agile.framework.core.dapper.aspect.JaDapperAspectPointcut;
import com.galritor.agile.framework.core.dapper.aspect.JaNodeSpanResolver;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.rabbitmq.client.Channel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessagePostProcessor;
import org.springframework.amqp.rabbit.connection.CorrelationData;
import org.springframework.aop.framework.ReflectiveMethodInvocation;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Component;

/**
 * 支持 rabbit
 */
@Component
@ConditionalOnClass(name = JaNodeSpanRabbitMQProducer.ProxyClassName)
public class JaNodeSpanRabbitMQProducer implements JaNodeSpanResolver, JaDapperAspectPointcut, MessagePostProcessor {

    public static final String ProxyClassName = "org.springframework.amqp.rabbit.core.RabbitTemplate";
    /**
     * Method names treated as sends; any other RabbitTemplate method gets no span from
     * getNodeSpan.
     */
    private static final Set<String> sendMethodNameSet = new HashSet<String>() {{
        add("sendAndReceive");
        add("convertSendAndReceive");
        add("doSend");
        add("correlationConvertAndSend");
        add("send");
        add("convertAndSend");
        add("convertSendAndReceiveAsType");
    }};

    /**
     * Holds the request id from getNodeSpan until postProcessMessage moves it into the headers on
     * the same thread.
     */
    private static final ThreadLocal<String> requestIdThreadLocal = new ThreadLocal<>();
    private static final NodeKind rabbitTemplateNodeKind = new NodeKind("http")
        .buildResponseHandler(o -> {
            // A returned Message is logged as null, so reply objects are not recorded, while
            // converted replies pass through unchanged.
            if (o instanceof Message) {
                return null;
            }
            return o;
        })
        .buildReqArgsHandler(o -> {
            // Null or empty argument arrays are returned as they are.
            Object[] args = (Object[]) o;
            if (JaCollectionUtil.isEmpty(args)) {
                return args;
            } else {
                ArrayList<Object> objects = new ArrayList<>(args.length);
                for (Object arg : args) {
                    // Channels, correlation data and type hints are dropped, so [exchange,
                    // routingKey, Message, CorrelationData] is recorded as [exchange, routingKey,
                    // body].
                    if (arg instanceof Channel || arg instanceof CorrelationData ||
                        arg instanceof Type || arg instanceof ParameterizedTypeReference) {
                        continue;
                    }
                    if (arg instanceof Message) {
                        objects.add(((Message) arg).getBody());
                    } else {
                        objects.add(arg);
                    }
                }
                return objects.toArray();
            }
        });

    @Override
    public NodeSpan getNodeSpan(MethodInvocation invocation) {
        if (invocation instanceof ReflectiveMethodInvocation) {
            Object proxy = ((ReflectiveMethodInvocation) invocation).getProxy();
            // The pointcut matches all template methods, so the proxy's string form and the method
            // name narrow spans to send calls on a RabbitTemplate.
            if (proxy.toString().startsWith(ProxyClassName) &&
                sendMethodNameSet.contains(invocation.getMethod().getName())) {
                NodeSpan nodeSpan = get(rabbitTemplateNodeKind);
                String requestId = JaMDC.createRequestId();
                nodeSpan.setRequestId(requestId);
                // Kept until postProcessMessage reads and removes it.
                requestIdThreadLocal.set(requestId);
                return nodeSpan;
            }
        }
        return null;
    }

    @Override
    public String getExpression() {
        // Deliberately broad; getNodeSpan filters out the non-send methods.
        return "execution(* org.springframework.amqp.rabbit.core.RabbitTemplate.*(..))";
    }

    @Override
    public Message postProcessMessage(Message message) throws AmqpException {
        try {
            Map<String, Object> headers = message.getMessageProperties().getHeaders();
            // Context entries are written first, so the request id put next wins over any context
            // key with the same name.
            JaMapContextChain.getInstance().transmit().forEach(headers::put);
            headers.put(JaMDC.RequestId, requestIdThreadLocal.get());
            return message;
        } finally {
            // Cleared even if copying headers throws, so a later send on this thread cannot reuse
            // this id.
            requestIdThreadLocal.remove();
        }
    }

}
