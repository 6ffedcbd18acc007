/*
 * Looks up a message by key through MessageUtils. If that throws, it logs the current locale from
 * LocaleContextHolder along with the error and retries by the zh_CN language name; an exception
 * from the retry reaches the caller.
 */
package com.drarenor.athena.atmc.util;

import com.drarenor.athena.appcore.util.MessageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class ExceptionMessageUtils {
    private static final Logger log = LoggerFactory.getLogger(ExceptionMessageUtils.class);

    @Autowired
    private MessageUtils messageUtils;

    public String getMessageWithDefaultLocale(String langKey){
        String message = "";
        try{
            message = messageUtils.getMessage(langKey);
        }catch(Exception e){
            log.warn("【当前语言别未取到提示内容】语言别：{}，报错详细信息：{}", LocaleContextHolder.getLocale(), e.getMessage());
            message = messageUtils.getMessageByLangName(langKey,"zh_CN");
        }
        return message;
    }
}
