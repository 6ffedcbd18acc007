/*
 * Declares around advice on MessagingMessageListenerAdapter.onMessage. The advice reads the call's
 * arguments, prints an empty line, then proceeds and returns the original result. Order -10 runs
 * it ahead of advice with higher order values on the same join point.
 */
package com.galritor.agile.middleware.rabbitmq.spring;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.core.annotation.Order;

@Aspect
@Order(value = -10)
public class JaRabbitMQListenerAdapterAspect {

    //切点
    @Pointcut(value = "execution(* org.springframework.amqp.rabbit.listener.adapter.MessagingMessageListenerAdapter.onMessage(..))")
    public void pointcut() {

    }

    //环绕通知
    @RabbitListener
    @Around("pointcut()")
    public Object aroundAdvice(ProceedingJoinPoint pjp) throws Throwable {
        pjp.getArgs();
        System.out.println();
        return pjp.proceed();
    }
}
