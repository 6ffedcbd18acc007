/*
 * Caches the results of ThemeMapService.getTask with around advice, keeping entries for 30
 * minutes. The key parts are the taskId argument, the request locale and, for an authenticated
 * user, the tenant id, joined with commas. CacheService receives them together with the names
 * ThemeMapService and getTask. A hit is returned as a deserialized TmTaskDefineResponseDTO; on a
 * miss the method runs and a non-null result is stored as JSON. Cache errors are logged and never
 * block the real call.
 */
package com.drarenor.athena.atmc.cache.thememap;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.cache.CacheService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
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
public class ThemeMapCache {

    private static final Logger log = LoggerFactory.getLogger(ThemeMapCache.class);

    /**
     * In minutes, through Duration.ofMinutes: entries expire 30 minutes after being written.
     */
    private static final long CACHE_TTL = 30L;

    private static final String PREFIX = "atmc:";

    @Autowired
    private CacheService cacheService;

    @Pointcut(value = "execution(* com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService.getTask(..))")
    public void getTask() {

    }

    @Around("getTask()")
    public Object aroundGetTask(ProceedingJoinPoint joinPoint) throws Throwable {
        try {
            Object[] values = joinPoint.getArgs();
            String[] names = ((CodeSignature)joinPoint.getSignature()).getParameterNames();
            String taskId = "";
            for(int i =0 ; i<names.length; i++) {
                if("taskId".equals(names[i])) {
                    taskId =(String) values[i];
                }
            }
            if(StringUtils.isEmpty(taskId)) {
                return null;
            }
            // Separate languages get separate entries; zh-CN replaces an empty locale tag.
            String local = LocaleContextHolder.getLocale().toLanguageTag();
            if(StringUtils.isEmpty(local)) {
                local="zh-CN";
            }
            // Example: task 42, locale en-US and tenant t1 give t1,42,en-US, which is looked up
            // with atmc:ThemeMapService and getTask; how the three parts are combined is left to
            // CacheService.
            String paraStr = taskId+","+local;
            if (AppAuthContextHolder.getContext().getAuthoredUser() != null) {
                String tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
                paraStr = tenantId + "," + paraStr;
            }
            TmTaskDefineResponseDTO tmTaskDefineResponseDTO = null;
            try{
                String retStr = cacheService.get(PREFIX+"ThemeMapService",
                        "getTask", paraStr);
                if (retStr != null) {
                    TypeReference<TmTaskDefineResponseDTO> type = new TypeReference<TmTaskDefineResponseDTO>() {};
                    tmTaskDefineResponseDTO = JsonUtils.jsonToObject(retStr, type);
                    return tmTaskDefineResponseDTO;
                }
            }catch(Throwable t) {
                // Read failures, including JSON that no longer fits the DTO, fall through to the
                // real call.
                log.info("aroundGetTask-get：{}", paraStr);
                log.warn(t.getMessage(), t);
            }
            // Null results are not cached, so a missing task is looked up again on every call.
            Object ret = joinPoint.proceed();
            if(ret!=null) {
                try{
                    String val= JsonUtils.objectToString(ret);

                    cacheService.cache(PREFIX+"ThemeMapService",
                            "getTask", paraStr, val, Duration.ofMinutes(CACHE_TTL));

                }catch(Throwable t) {
                    log.info("aroundGetTask-add：{}", paraStr);
                    log.warn(t.getMessage(), t);
                }
            }
            return ret;
        } catch (Throwable e) {
            // Errors from the target method are logged and rethrown as they are.
            log.error(e.getMessage(), e);
            throw e;
        }
    }
}
