/*
 * Clears caches in parallel by submitting three tasks to JaThreadPool, all with the same batch
 * size. One task deletes keys under atmc:cache: matching *, and the other two ask aglieService and
 * atdmService to clear their caches. The caller blocks until every task finishes and throws a
 * BusinessException if any of them failed.
 */
package com.drarenor.athena.atmc.cache.impl;

import com.drarenor.athena.appcore.cache.CacheManager;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atmc.cache.CacheServiceWrapper;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.galritor.agile.framework.core.util.concurrent.JaThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CacheServiceWrapperImpl implements CacheServiceWrapper {

    private static final Logger log = LoggerFactory.getLogger(CacheServiceWrapperImpl.class);

    @Autowired
    private CacheManager cacheService;
    @Autowired
    private AglieService aglieService;

    @Autowired
    private AtdmService atdmService;

    @Override
    public void clearAllCache(Integer size) {
        // A null size defaults to 1000. finalSize is an effectively final copy, which the lambdas
        // require.
        if (null == size) {
            size = 1000;
        }
        Integer finalSize = size;
        List<Future<?>> futures = new ArrayList<>();
        futures.add(JaThreadPool.submit(() ->
                cacheService.batchDelete("atmc:cache:","*", finalSize)
        ));
        futures.add(JaThreadPool.submit(() ->
                aglieService.clearCache(finalSize)
        ));
        futures.add(JaThreadPool.submit(() ->
                atdmService.clearCache(finalSize)
        ));
        BusinessException businessException = null ;
        // Every future is awaited even after an earlier one fails. Only the message of the last
        // failure is kept for the thrown exception.
        for(Future<?> future : futures ){
            try {
                future.get();
            } catch (Exception e){
                log.error("[clearAllCache]", e);
                businessException = BusinessException.create(e.getMessage());
            }
        }
        if(businessException!=null){
            throw businessException;
        }
    }
}
