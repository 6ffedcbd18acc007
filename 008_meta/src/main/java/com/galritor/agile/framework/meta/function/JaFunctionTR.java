/*
 * Supplier-style lambda target whose apply may throw any Throwable, checked ones included.
 */
package com.galritor.agile.framework.meta.function;

/**
 * 自定义无入参函数, 携带返回值, 支持抛出异常
 */
@FunctionalInterface
public interface JaFunctionTR<R> {

    R apply() throws Throwable;
}
