/*
 * Marks method calls on classes annotated with DWRestfulService as "web" dapper spans.
 * getExpression gives an AspectJ pointcut that selects those classes. getNodeSpan checks the same
 * annotation by its type name, so the annotation class is not needed at compile time. The web node
 * kind filters servlet request, response and multipart arguments out of the recorded request args.
 */
package com.galritor.agile.biz.drarenor.dapper;

import com.galritor.agile.framework.core.dapper.aspect.JaDapperAspectPointcut;
import com.galritor.agile.framework.core.dapper.aspect.JaNodeSpanResolver;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.web.multipart.MultipartRequest;

public class DapNodeSpanWeb implements JaNodeSpanResolver, JaDapperAspectPointcut {

    /**
     * Compared with annotationType().getName(), this name must match the type in getExpression, or
     * the pointcut and the resolver would select different classes.
     */
    private static final String DWRestfulServiceAnnotation = "com.drarenor.app.service.restful.DWRestfulService";

    // Drops servlet request/response and multipart arguments from the recorded request args
    private static final NodeKind webNodeKind = new NodeKind("web", true).buildReqArgsHandler(box -> {
        Object[] args = (Object[]) box;
        // Null or empty arrays come back unchanged. Otherwise a new array keeps the other
        // arguments in their original order, so (request, dto, response) becomes (dto).
        if (JaCollectionUtil.isEmpty(args)) {
            return args;
        }
        ArrayList<Object> objects = new ArrayList<>(args.length);
        for (Object arg : args) {
            if (arg instanceof ServletRequest) {
                continue;
            }
            if (arg instanceof ServletResponse) {
                continue;
            }
            if (arg instanceof MultipartRequest) {
                continue;
            }
            objects.add(arg);
        }
        return objects.toArray();
    });

    @Override
    public NodeSpan getNodeSpan(MethodInvocation methodInvocation) {
        Method method = methodInvocation.getMethod();
        // Only annotations on the declaring class are checked, not those on the method, and
        // getAnnotations includes inherited ones.
        Class<?> declaringClass = method.getDeclaringClass();
        Annotation[] annotations = declaringClass.getAnnotations();
        if (JaCollectionUtil.isNotEmpty(annotations)) {
            for (Annotation annotation : annotations) {
                if (DWRestfulServiceAnnotation.equals(annotation.annotationType().getName())) {
                    return get(webNodeKind);
                }
            }
        }
        // When no class annotation matches, the result is null instead of a span.
        return null;
    }

    /**
     * Prints each annotation on this class with its type name, which is the form getNodeSpan
     * compares.
     */
    public static void main(String[] args) {
        Annotation[] annotations = DapNodeSpanWeb.class.getAnnotations();
        for (Annotation annotation : annotations) {
            System.out.println(annotation.toString());
            System.out.println(annotation.annotationType().getName());
        }
        System.out.println();
    }

    @Override
    public String getExpression() {
        // Matches join points within types annotated with DWRestfulService, the annotation
        // getNodeSpan looks for by name.
        return "@within(com.drarenor.app.service.restful.DWRestfulService)";
    }
}
