/*
 * Same shape as JaFunctionP, but apply may throw any Throwable, checked ones included.
 */
package com.galritor.agile.framework.meta.function;

/**
 * 自定义单入参函数, 无返回值, 支持抛出异常
 */
@FunctionalInterface
public interface JaFunctionTP<P> {

    void apply(P p) throws Throwable;
}
