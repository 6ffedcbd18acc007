/*
 * Looks up a Redis template from the Spring context, preferring a RedisTemplate bean and falling
 * back to a StringRedisTemplate bean.
 */
package com.galritor.agile.middleware.redis.adapter.spring;

import com.galritor.agile.spring.util.JaSpringBeanUtil;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;

public class JaRedisTemplateProcessor {
    public static RedisTemplate getRedisTemplate() {

        RedisTemplate bean = JaSpringBeanUtil.getBean(RedisTemplate.class);
        // A null first lookup triggers the fallback; if that also returns null, null is returned.
        if ( null == bean) {
            bean = JaSpringBeanUtil.getBean(StringRedisTemplate.class);
        }
        return bean;
    }
}
