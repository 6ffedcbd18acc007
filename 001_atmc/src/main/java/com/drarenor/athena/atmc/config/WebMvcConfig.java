/*
 * Plugs the service's two request interceptors into Spring MVC and replaces the locale resolver.
 * The request-scope interceptor comes from the context. The Ptxid interceptor is created directly
 * with new, so Spring does not inject anything into it.
 */
package com.drarenor.athena.atmc.config;

import com.drarenor.athena.atmc.config.cache.RequestScopeHandlerInterceptor;

import java.util.Locale;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

/**
 * Registers the request interceptors: the request-scoped cache switch and the Ptxid response header; the
 * request's locale is the platform's {@code locale} header, else Accept-Language.
 */
@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    @Autowired
    private RequestScopeHandlerInterceptor requestScopeHandlerInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Interceptors run preHandle in registration order, so the request-scope switch is set
        // before the Ptxid interceptor runs.
        registry.addInterceptor(requestScopeHandlerInterceptor);
        registry.addInterceptor(new AddPtxidToRespHeaderInterceptor());
    }

    @Bean
    public LocaleResolver localeResolver() {
        // Subclassing AcceptHeaderLocaleResolver keeps its Accept-Language and default-locale
        // handling as the fallback.
        return new AcceptHeaderLocaleResolver() {
            @Override
            public Locale resolveLocale(HttpServletRequest request) {
                String locale = request.getHeader("locale");
                // A value such as zh_CN is parsed into a Locale. A missing or blank header defers
                // to the Accept-Language logic of the parent class.
                return StringUtils.hasText(locale) ? StringUtils.parseLocale(locale) : super.resolveLocale(request);
            }
        };
    }
}
