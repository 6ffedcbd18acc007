/*
 * Spring MVC interceptor that brackets each request with RequestScopedCacheManager's thread-local
 * state. It enables caching before a controller method annotated with RequestScopeCacheEnt runs.
 * Once the request completes, it clears every cache on that same request thread.
 */
package com.drarenor.athena.atmc.config.cache;

import com.drarenor.athena.atmc.aspect.RequestScopeCacheEnt;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

@Slf4j
@Component
public class RequestScopeHandlerInterceptor implements HandlerInterceptor {


    @Autowired
    private RequestScopedCacheManager requestScopedCacheManager;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // Handlers that are not controller methods carry no annotation to inspect, so they pass
        // through untouched.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        RequestScopeCacheEnt requestCacheScopeEntrance = null;
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        requestCacheScopeEntrance = handlerMethod.getMethodAnnotation(RequestScopeCacheEnt.class);
        if (Objects.nonNull(requestCacheScopeEntrance)) {
            requestScopedCacheManager.supportCache();
        }
        return true; // 继续执行后续的拦截器或Handler
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, @Nullable Exception ex) {
        // Runs whether or not caching was enabled and even when the handler threw, so nothing
        // carries over to the thread's next request.
        requestScopedCacheManager.clearCaches();
    }
}
