package com.galritor.agile.framework.meta.function;

/**
 * 自定义双入参函数
 * 支持抛出异常，携带返回值
 *
 * @param <P1> 入参1
 * @param <P2> 入参2
 * @param <R> 返回值
 */
@FunctionalInterface
public interface JaFunctionTRP2<P1, P2, R> {

    /**
     * 函数执行
     *
     * @param p1 入参1
     * @param p2 入参2
     * @return 返回结果
     * @throws Throwable 可抛出异常
     */
    R apply(P1 p1, P2 p2) throws Throwable;

}
