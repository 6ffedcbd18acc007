package com.drarenor.athena.atmc.config;

import com.drarenor.athena.atmc.config.cache.RequestScopeHandlerInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Registers the request interceptors: the request-scoped cache switch and the Ptxid response header.
 */
@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    @Autowired
    private RequestScopeHandlerInterceptor requestScopeHandlerInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(requestScopeHandlerInterceptor);
        registry.addInterceptor(new AddPtxidToRespHeaderInterceptor());
    }
}
