/*
 * At startup, reads a class file bundled as a system classpath resource and defines it under the
 * Spring AMQP MessagingMessageListenerAdapter name through JaAppClassLoader, logging any failure
 * so startup carries on.
 */
package com.galritor.agile.middleware.rabbitmq.spring;

import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.util.io.JaInputStreamUtil;
import com.galritor.agile.framework.core.util.reflect.clazz.loader.JaAppClassLoader;
import com.galritor.agile.framework.meta.handler.JaStartupHookHandler;

import java.io.InputStream;

public class JaRabbitMQStartupHookHandler implements JaStartupHookHandler {

    @Override
    public void start() {
        try {
            // Defines the bundled MessagingMessageListenerAdapter bytecode in place of Spring AMQP's own class
                    try (InputStream inputStream = ClassLoader.getSystemResourceAsStream("sourceCode/MessagingMessageListenerAdapter.class")){
                        // Assertions run only under -ea; otherwise a missing resource passes null
                        // on to read3, and anything thrown is caught below.
                        assert inputStream != null;
                        JaAppClassLoader.defineClass("org.springframework.amqp.rabbit.listener.adapter.MessagingMessageListenerAdapter",
                                JaInputStreamUtil.read3(inputStream));
                } catch (Throwable e) {
                    // The stream is already closed here; only the message is logged, not the stack
                    // trace.
                    JaLog.error("sourceCode/MessagingMessageListenerAdapter.class defineClass error:{}", e.getMessage());
                }
            } catch (Throwable e) {
                // Reached only if logging in the inner catch throws, since that catch takes every
                // Throwable.
                JaLog.error("MessagingMessageListenerAdapter compile error", e);
        }
    }

}
