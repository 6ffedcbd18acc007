/*
 * Registers MyBatis-Plus pagination and a SQL injector that adds a one-statement batch insert to
 * each mapper's default methods. The whole configuration applies only when PaginationInterceptor
 * is on the classpath.
 */
package com.drarenor.athena.atmc.config;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.injector.DefaultSqlInjector;
import com.baomidou.mybatisplus.core.injector.ISqlInjector;
import com.baomidou.mybatisplus.extension.injector.methods.InsertBatchSomeColumn;
import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;

import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(PaginationInterceptor.class)
public class MyBatisPlusConfig
{
    /**
     * Backs off when the application already defines its own PaginationInterceptor.
     */
    @Bean
    @ConditionalOnMissingBean(PaginationInterceptor.class)
    public PaginationInterceptor paginationInterceptor()
    {
        PaginationInterceptor paginationInterceptor = new PaginationInterceptor();
        return paginationInterceptor;
    }

    /**
     * The default methods plus insertBatchSomeColumn, the one-statement batch insert the mappers declare.
     */
    @Bean
    public ISqlInjector sqlInjector()
    {
        return new DefaultSqlInjector() {
            @Override
            public List<AbstractMethod> getMethodList(Class<?> mapperClass) {
                // Starting from the parent list keeps every default mapper method, and
                // InsertBatchSomeColumn is appended for each mapper class.
                List<AbstractMethod> methods = super.getMethodList(mapperClass);
                methods.add(new InsertBatchSomeColumn());
                return methods;
            }
        };
    }
}
