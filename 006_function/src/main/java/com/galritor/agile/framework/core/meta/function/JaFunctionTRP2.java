/*
 * Two-argument function type whose apply may throw any Throwable, including checked exceptions.
 */
package com.galritor.agile.framework.core.meta.function;

@FunctionalInterface
public interface JaFunctionTRP2<P1, P2, R> {

    R apply(P1 p1, P2 p2) throws Throwable;

}
