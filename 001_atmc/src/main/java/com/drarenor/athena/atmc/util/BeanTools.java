/*
 * Keeps the Spring ApplicationContext in a static field so code without injection, such as
 * AthenaMockConfig, can look up beans; Spring fills it when it creates this component, and
 * getContext returns null before that.
 */
package com.drarenor.athena.atmc.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class BeanTools implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    public static void setContext(ApplicationContext applicationContext) {

        BeanTools.applicationContext = applicationContext;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        setContext(applicationContext);
    }

    public static ApplicationContext getContext() {
        return applicationContext;
    }
}
