package com.galritor.agile.framework.meta.adapter;

import com.galritor.agile.spring.util.JaSpringBeanUtil;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Resolves a message code through the application's MessageSource; an unknown code, or no Spring
 * context, gives the code itself.
 */
public class JaI18nAdapter {

    private JaI18nAdapter() {
    }

    public static String getMessage(String code) {
        MessageSource messageSource = JaSpringBeanUtil.getBean(MessageSource.class);
        return null == messageSource ? code : messageSource.getMessage(code, null, code, LocaleContextHolder.getLocale());
    }
}
