/*
 * Lets tracing treat calls on MyBatis mapper proxies as database spans, and supplies the pointcut
 * expression that picks out mapper methods. getNodeSpan is asked per intercepted invocation and
 * returns the Db span only when the proxy looks like a MyBatis mapper proxy, otherwise null.
 * getExpression uses a configured expression if one is set. Otherwise it reads the mapper-scan
 * annotations on the main application class through the three addBasePackages overloads. It turns
 * those packages into execution clauses, and the @within(Mapper) clause is always added.
 */
package com.galritor.agile.middleware.db.dapper;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.aspect.JaDapperAspectPointcut;
import com.galritor.agile.framework.core.dapper.aspect.JaNodeSpanResolver;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.spring.util.JaSpringContextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.aopalliance.intercept.MethodInvocation;
import org.mybatis.spring.annotation.MapperScan;
import org.mybatis.spring.annotation.MapperScans;
import org.springframework.aop.framework.ReflectiveMethodInvocation;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

@Component
@ConditionalOnClass(name = {
        "org.mybatis.spring.annotation.MapperScan",
        "org.apache.ibatis.binding.MapperProxy"
})
public class JaNodeSpanMybatis implements JaNodeSpanResolver, JaDapperAspectPointcut {
    public static final String ProxyClassName = "org.apache.ibatis.binding.MapperProxy";


    @Override
    public NodeSpan getNodeSpan(MethodInvocation invocation) {
        // Only Spring's reflective invocations expose the proxy; any other invocation kind gets no
        // span.
        if (invocation instanceof ReflectiveMethodInvocation) {
            Object proxy = ((ReflectiveMethodInvocation) invocation).getProxy();
            // Relies on the proxy's toString beginning with the MapperProxy class name, which is
            // how a MyBatis mapper proxy is told apart from other proxied beans.
            if (proxy.toString().startsWith(ProxyClassName)) {
                return get(NodeKind.Constant.Db);
            }
        }
        return null;
    }

    @Override
    public String getExpression() {

        // A configured expression replaces package scanning entirely, but is still OR-ed with the
        // @Mapper clause so annotated mappers stay covered.
        String expression = JaProperty.get("ja.dapper.aspect.pointcut.mybatis");
        if (JaStringUtil.isNotEmpty(expression)) {
            return expression + " || @within(org.apache.ibatis.annotations.Mapper)";
        }

        List<String> basePackages = new ArrayList<>(addBasePackages(JaSpringContextUtil.getMainApplicationClass()));

        Set<String> basePackageSet = new HashSet<>();

        // Each entry may hold comma-separated packages; the set also drops duplicates, so its
        // iteration order, and so the clause order, is not fixed.
        basePackages.forEach(basePackage -> basePackageSet.addAll(Arrays.asList(basePackage.split(","))));

        if (basePackageSet.size() > 1) {
            JaLog.get().warn("multiple mybatis mapper scan package");
        }

        StringBuilder expressionBuilder = new StringBuilder();

        for (String s : basePackageSet) {
            // For packages {"a.b", "c.d"} this yields "execution(* a.b..*.*(..)) || execution(*
            // c.d..*.*(..)) || " before the final clause.
            expressionBuilder.append(String.format("execution(* %s..*.*(..)) || ", s));
        }

        // With no packages found, the result is just the @within(Mapper) clause.
        return expressionBuilder + "@within(org.apache.ibatis.annotations.Mapper)";
    }

    // A MapperScans container wins over a single MapperScan; with neither annotation present the
    // list is empty.
    private List<String> addBasePackages(Class<?> importingClass) {

        List<String> basePackages = new ArrayList<>();

        MapperScans mapperScans = importingClass.getAnnotation(MapperScans.class);
        if (null != mapperScans) {
            basePackages.addAll(addBasePackages(mapperScans, importingClass));
        } else {
            MapperScan mapperScan = importingClass.getAnnotation(MapperScan.class);
            if (null != mapperScan) {
                basePackages.addAll(addBasePackages(mapperScan, importingClass));
            }
        }

        return basePackages;
    }

    private List<String> addBasePackages(MapperScans mapperScans, Class<?> importingClass) {

        List<String> basePackages = new ArrayList<>();

        // An empty container falls back to the importing class's own package.
        if (JaCollectionUtil.isEmpty(mapperScans.value())) {
            basePackages.add(ClassUtils.getPackageName(importingClass.getName()));
        } else {
            for (MapperScan mapperScan : mapperScans.value()) {
                basePackages.addAll(addBasePackages(mapperScan, importingClass));
            }
        }

        return basePackages;
    }

    // Merges value, basePackages and the packages of basePackageClasses, skipping blank strings;
    // if all three give nothing, the importing class's package is used, e.g. com.x.App gives
    // com.x.
    private List<String> addBasePackages(MapperScan annotation, Class<?> importingClass) {
        List<String> basePackages = new ArrayList<>();

        basePackages.addAll(Arrays.stream(annotation.value()).filter(StringUtils::hasText).collect(Collectors.toList()));
        basePackages.addAll(Arrays.stream(annotation.basePackages()).filter(StringUtils::hasText).collect(Collectors.toList()));
        basePackages.addAll(Arrays.stream(annotation.basePackageClasses()).map(ClassUtils::getPackageName).collect(Collectors.toList()));

        if (JaCollectionUtil.isEmpty(basePackages)) {
            basePackages.add(ClassUtils.getPackageName(importingClass));
        }

        return basePackages;
    }
}
