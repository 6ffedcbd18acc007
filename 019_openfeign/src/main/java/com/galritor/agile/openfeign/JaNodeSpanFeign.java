package com.galritor.agile.openfeign;

import com.galritor.agile.framework.core.context.JaMapContextChain;
import com.galritor.agile.framework.core.dapper.aspect.JaDapperAspectPointcut;
import com.galritor.agile.framework.core.dapper.aspect.JaNodeSpanResolver;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.dapper.servicemesh.JaServiceDependencyRegistry;
import com.galritor.agile.framework.core.util.bytecode.aop.JaAopUtil;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Map;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.stereotype.Component;

@Component
public class JaNodeSpanFeign implements JaNodeSpanResolver, JaDapperAspectPointcut, RequestInterceptor {

    /**
     * Shared by getNodeSpan and apply, so the parent span id sent in headers comes from this same
     * "rpc" kind.
     */
    private static final NodeKind feignNodeKind = new NodeKind("rpc").buildSpanIdThreadLocal();

    @Override
    public NodeSpan getNodeSpan(MethodInvocation invocation) {
        // Matches the class-level annotation, consistent with the @within pointcut.
        Object target = JaAopUtil.getClassAnnotation(invocation, FeignClient.class);
        if (null != target) {
            FeignClient feignClient = (FeignClient) target;
            // Report the dependency of the Feign client
            JaServiceDependencyRegistry.reportDependency(feignClient.name());
            return get(feignNodeKind);
        }
        // Null when the invoked class carries no FeignClient annotation, so no rpc span is built
        // for it.
        return null;
    }

    @Override
    public String getExpression() {
        // Return the expression for the pointcut
        return "@within(org.springframework.cloud.openfeign.FeignClient)";
    }

    /**
     * Copies the transmitted context and the parent span id into the outgoing request headers.
     */
    @Override
    public void apply(RequestTemplate template) {
        // Every transmitted entry becomes a header; an empty map still leaves the parent span id
        // header added below.
        Map<String, String> contextValue = JaMapContextChain.getInstance().transmit();
        // Copy each transmitted context entry into a header
        contextValue.forEach(template::header);
        // Add Parent's spanId to the header
        template.header(JaMDC.KeyParentSpanId, feignNodeKind.transmitSpanId());
    }

}
