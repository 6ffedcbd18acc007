/*
 * Sets up an asynchronous Guava event bus whose subscribers run on a Spring-managed thread pool,
 * and registers those subscribers without explicit calls. The executor bean is passed to the bus
 * bean. A post-processor checks every bean once it is initialized and registers it on the bus when
 * it has a Subscribe method.
 */
package com.drarenor.athena.atmc.config;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * The program's EventBus: events are handed to every bean that has a {@link Subscribe} method, on a pool of threads.
 */
@Configuration
public class EventBusConfig {

    @Bean
    public ThreadPoolTaskExecutor eventBusExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Four core threads take events until 1000 are queued; only then does the pool grow toward
        // 16 threads, and past that the executor rejects new posts.
        executor.setCorePoolSize(4);
        executor.setMaxPoolSize(16);
        executor.setQueueCapacity(1000);
        executor.setThreadNamePrefix("event-bus-");
        // the event-bus monitor (PressureTestController.monitorEventBus) prints every field of the executor: none may be null
        executor.setTaskDecorator(task -> task);
        return executor;
    }

    @Bean
    public AsyncEventBus asyncEventBus(ThreadPoolTaskExecutor eventBusExecutor) {
        return new AsyncEventBus("atmc", eventBusExecutor);
    }

    @Bean
    public static BeanPostProcessor eventBusSubscriberRegistrar(ObjectProvider<AsyncEventBus> eventBus) {
        return new BeanPostProcessor() {
            @Override
            public Object postProcessAfterInitialization(Object bean, String beanName) {
                // getUserClass looks past CGLIB subclasses to the declared class, and
                // getAllDeclaredMethods includes inherited methods.
                Class<?> type = ClassUtils.getUserClass(bean);
                Method[] methods = ReflectionUtils.getAllDeclaredMethods(type);
                if (Arrays.stream(methods).anyMatch(m -> m.isAnnotationPresent(Subscribe.class))) {
                    eventBus.getObject().register(bean);
                }
                return bean;
            }
        };
    }
}
