/*
 * Builds a cglib subclass of the type and routes each intercepted call to the handler, together
 * with an Invoker that runs the superclass's own method on the same arguments; the handler decides
 * whether and when to call it.
 */
package com.galritor.agile.framework.core.util.bytecode.proxy;

import java.lang.reflect.Method;

import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.MethodInterceptor;
import org.springframework.cglib.proxy.MethodProxy;

/**
 * Subclass proxies whose every call goes through a handler; the handler calls invokeHandler to run
 * the proxied method.
 */
public class JaProxyCglib {

    private JaProxyCglib() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Class<T> type, Handler handler) {
        Enhancer enhancer = new Enhancer();
        enhancer.setSuperclass(type);
        enhancer.setCallback((MethodInterceptor) (proxy, method, args, methodProxy) ->
                handler.intercept(proxy, method, args, methodProxy, () -> methodProxy.invokeSuper(proxy, args)));
        // create uses the type's no-arg constructor, so the type needs one and must not be final.
        return (T) enhancer.create();
    }

    @FunctionalInterface
    public interface Handler {
        Object intercept(Object proxy, Method method, Object[] args, MethodProxy methodProxy, Invoker invokeHandler) throws Throwable;
    }

    @FunctionalInterface
    public interface Invoker {
        /**
         * Runs methodProxy.invokeSuper on the proxy, so the superclass body runs without going
         * through the handler again.
         */
        Object invoke() throws Throwable;
    }
}
