package com.drarenor.athena.appcore.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * Texts per language: message keys are resolved in the bundles i18n/messages*.properties (a key
 * missing in a language falls back to the base bundle, zh_CN), and names kept per language as JSON
 * such as {"zh_CN":"..","zh_TW":"..","en_US":".."} give the text of a language (or zh_CN's).
 */
@Component
public class MessageUtils {

    public static final String DEFAULT_LANGUAGE = "zh_CN";

    @Autowired
    private MessageSource messageSource;

    /**
     * The text of the key in the current request's language; a key no bundle holds throws NoSuchMessageException.
     */
    public String getMessage(String key) {
        return messageSource.getMessage(key, null, LocaleContextHolder.getLocale());
    }

    /**
     * The text of the key in a language named like "zh_TW".
     */
    public String getMessageByLangName(String key, String langName) {
        return messageSource.getMessage(key, null, toLocale(langName));
    }

    /**
     * The text of the key in a language, with {0}, {1}... filled from args.
     */
    public String getMessageByLangNameWithFormat(String key, String langName, Object... args) {
        return messageSource.getMessage(key, args, toLocale(langName));
    }

    /**
     * The text of a JSON-by-language name in the current request's language.
     */
    public static String getMessageByCurrentLanguage(Object text) {
        return text == null ? null : getMessageByLanguage(text.toString(), LocaleContextHolder.getLocale().toString());
    }

    /**
     * The text of a JSON-by-language name in the language, else in zh_CN; text that is no such JSON comes back as it is.
     */
    public static String getMessageByLanguage(String text, String langName) {
        if (StringUtils.isBlank(text) || !text.trim().startsWith("{")) {
            return text;
        }
        JSONObject texts;
        try {
            texts = JSON.parseObject(text);
        } catch (RuntimeException e) {
            return text;
        }
        String language = StringUtils.replace(StringUtils.defaultString(langName), "-", "_");
        if (texts.containsKey(language)) {
            return texts.getString(language);
        }
        return texts.containsKey(DEFAULT_LANGUAGE) ? texts.getString(DEFAULT_LANGUAGE) : text;
    }

    private static Locale toLocale(String langName) {
        Locale locale = org.springframework.util.StringUtils.parseLocale(langName);
        return locale == null ? LocaleContextHolder.getLocale() : locale;
    }
}
