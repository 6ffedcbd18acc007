/*
 * Marks calls on Feign client beans as "rpc" spans for the dapper tracing aspect. The pointcut
 * expression picks beans whose class carries @FeignClient. getNodeSpan checks that annotation
 * again and returns null when it is absent. FeignNodeKind is public so the request interceptor can
 * read the span id it transmits.
 */
package com.galritor.agile.openfeign;

import com.galritor.agile.framework.core.dapper.aspect.JaDapperAspectPointcut;
import com.galritor.agile.framework.core.dapper.aspect.JaNodeSpanResolver;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.util.bytecode.aop.JaAopUtil;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.stereotype.Component;

/**
 * FeignDapper日志
 */
@Component
public class JaNodeSpanFeign implements JaNodeSpanResolver, JaDapperAspectPointcut {

    /**
     * This is the instance whose transmitSpanId() JaFeignConfiguration's interceptor sends as the
     * parent span id header.
     */
    public static final NodeKind FeignNodeKind = new NodeKind("rpc").buildSpanIdThreadLocal();

    @Override
    public NodeSpan getNodeSpan(MethodInvocation methodInvocation) {
        // Returning null for classes without @FeignClient leaves those invocations to other
        // resolvers or untraced.
        if (null != JaAopUtil.getClassAnnotation(methodInvocation, FeignClient.class)) {
            return get(FeignNodeKind);
        }
        return null;
    }

    @Override
    public String getExpression() {
        return "@within(org.springframework.cloud.openfeign.FeignClient)";
    }

}
