/*
 * Caches the results of UserServiceImpl.getUserMetadataInAllTenant with around advice. The key is
 * built from the userId argument, the request locale and, when a user is authenticated, the tenant
 * id. On a hit, the cached JSON is deserialized and returned without calling the method. On a
 * miss, the method runs and a non-null result is stored as JSON for CACHE_TTL minutes. Cache read
 * and write failures are only logged, so they never stop the real call.
 */
package com.drarenor.athena.atmc.cache.iam;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.cache.CacheService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserMetadataDTO;
import com.fasterxml.jackson.core.type.TypeReference;

import java.time.Duration;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.CodeSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class UserMetaCache {

    private static final Logger log = LoggerFactory.getLogger(UserMetaCache.class);

    /**
     * Applied through Duration.ofMinutes, so entries expire one minute after being written.
     */
    private static final long CACHE_TTL = 1L;

    private static final String PREFIX = "atmc:";

    @Autowired
    private CacheService cacheService;

    @Pointcut(value = "execution(* com.drarenor.athena.atmc.http.restful.iam.impl.UserServiceImpl.getUserMetadataInAllTenant(..))")
    public void getUserMetadataInAllTenant() {

    }

    @Around("getUserMetadataInAllTenant()")
    public Object aroundGetUserMetadataInAllTenant(ProceedingJoinPoint joinPoint) throws Throwable {
        try {
            // Parameter names come from the method signature. If no parameter is named userId, or
            // its value is null or empty, the advice returns null without invoking the target
            // method.
            Object[] values = joinPoint.getArgs();
            String[] names = ((CodeSignature)joinPoint.getSignature()).getParameterNames();
            String userId = "";
            for(int i =0 ; i<names.length; i++) {
                if("userId".equals(names[i])) {
                    userId =(String) values[i];
                }
            }
            if(StringUtils.isEmpty(userId)) {
                return null;
            }
            // The locale tag is part of the key, so each language gets its own entry; zh-CN is
            // used when the tag is empty.
            String local = LocaleContextHolder.getLocale().toLanguageTag();
            if(StringUtils.isEmpty(local)) {
                local="zh-CN";
            }
            // Example: user u1, locale en-US and tenant t1 give the key atmc:t1:u1:en-US; with no
            // authenticated user the key is atmc:u1:en-US.
            String paraStr = userId+":"+local;
            if (AppAuthContextHolder.getContext().getAuthoredUser() != null) {
                String tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
                paraStr = tenantId + ":" + paraStr;
            }
            UserMetadataDTO userMetadataDTO = null;
            try{
                String retStr = cacheService.get(PREFIX+paraStr);
                if (retStr != null) {
                    TypeReference<UserMetadataDTO> type = new TypeReference<UserMetadataDTO>() {};
                    userMetadataDTO = JsonUtils.jsonToObject(retStr, type);
                    return userMetadataDTO;
                }
            }catch(Throwable t) {
                // A failed read, such as JSON that no longer maps onto UserMetadataDTO, falls
                // through to the real call below.
                log.warn("aroundGetUserMetadataInAllTenant-get：{}", paraStr);
                log.warn(t.getMessage(), t);
            }
            // Reached on a miss or after a failed read. A null result is returned but not cached,
            // so it is fetched again on the next call.
            Object ret = joinPoint.proceed();
            if(ret!=null) {
                try{
                    String val= JsonUtils.objectToString(ret);
                    cacheService.cache(PREFIX+paraStr, val, Duration.ofMinutes(CACHE_TTL));
                }catch(Throwable t) {
                    log.info("aroundGetUserMetadataInAllTenant-add：{}", paraStr);
                    log.warn(t.getMessage(), t);
                }
            }
            return ret;
        } catch (Throwable e) {
            // Exceptions from the target method are logged and rethrown unchanged.
            log.error(e.getMessage(), e);
            throw e;
        }
    }
}
