package com.galritor.agile.spring.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Static bean lookup in the running application context; registered through spring.factories.
 */
public class JaSpringBeanUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        JaSpringBeanUtil.applicationContext = context;
    }

    /**
     * The single bean of the type, or null when there is no context, no such bean or more than one.
     */
    public static <T> T getBean(Class<T> type) {
        return null == applicationContext ? null : applicationContext.getBeanProvider(type).getIfUnique();
    }
}
