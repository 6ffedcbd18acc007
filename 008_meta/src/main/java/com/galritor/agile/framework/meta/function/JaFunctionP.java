/*
 * Lambda target whose apply, unlike JaFunctionTP, may not throw checked exceptions.
 */
package com.galritor.agile.framework.meta.function;

/**
 * 自定义单入参函数, 无返回值
 */
@FunctionalInterface
public interface JaFunctionP<P> {

    void apply(P p);
}
