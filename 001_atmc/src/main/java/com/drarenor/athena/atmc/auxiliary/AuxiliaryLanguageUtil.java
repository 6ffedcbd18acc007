/*
 * Looks up localized prompt texts for file-import messages by joining a message key with the
 * current Spring request locale, for example "LINE_NO_DATA" plus "_" plus "en_US". A single static
 * map, filled once when the class loads, holds every key-locale pair. One overload returns the raw
 * template. The other fills the "{0}" slot through MessageFormat. Both fall back to the zh_CN
 * entry when the locale has no entry of its own.
 */
package com.drarenor.athena.atmc.auxiliary;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 辅助多语言处理.
 */
public class AuxiliaryLanguageUtil {

    /**
     * Keys have the form KEY_locale, matching Locale.toString(). Only zh_CN, en_US and zh_TW
     * entries exist, so a locale such as "en" or "fr_FR" gets the zh_CN text.
     */
    private static Map<String, String> initMap = new HashMap<>();

    static {
        // 初始文件没有数据
        initMap.put("FILE_NO_DATA_zh_CN", "文件无数据");
        // X行没有数据
        initMap.put("LINE_NO_DATA_zh_CN", "行{0},无数据");
        // X行该数据在系统中已经存在
        initMap.put("LINE_DATA_EXIST_zh_CN", "行{0},数据已存在");
        // X行在系统中没有此自定义类型
        initMap.put("LINE_TYPE_ERROR_zh_CN", "行{0},企业类型错误");
        // X行自定义ID不能为空
        initMap.put("LINE_ID_ERROR_zh_CN", "行{0},企业ID不能为空");
        // X行自定义名称不能为空
        initMap.put("LINE_NAME_ERROR_zh_CN", "行{0},企业名称不能为空");

        // 初始文件没有数据
        initMap.put("FILE_NO_DATA_en_US", "No Data In File");
        // X行没有数据
        initMap.put("LINE_NO_DATA_en_US", "LINE{0},NO Data");
        // X行该数据在系统中已经存在
        initMap.put("LINE_DATA_EXIST_en_US", "Line{0},Data Already Exist");
        // X行在系统中没有此自定义类型
        initMap.put("LINE_TYPE_ERROR_en_US", "Line{0},Custom Type Error");
        // X行自定义ID不能为空
        initMap.put("LINE_ID_ERROR_en_US", "Line{0},Custom ID Empty");
        // X行自定义名称不能为空
        initMap.put("LINE_NAME_ERROR_en_US", "Line{0},Custom Name Empty");

        // 初始文件没有数据
        initMap.put("FILE_NO_DATA_zh_TW", "文件無數據");
        // X行没有数据
        initMap.put("LINE_NO_DATA_zh_TW", "行{0},無數據");
        // X行该数据在系统中已经存在
        initMap.put("LINE_DATA_EXIST_zh_TW", "行{0},數據已存在");
        // X行在系统中没有此自定义类型
        initMap.put("LINE_TYPE_ERROR_zh_TW", "行{0},企業類型錯誤");
        // X行自定义ID不能为空
        initMap.put("LINE_ID_ERROR_zh_TW", "行{0},企業ID不能為空");
        // X行自定义名称不能为空
        initMap.put("LINE_NAME_ERROR_zh_TW", "行{0},企業名稱不能為空");
    }

    /**
     * 返回相应语言提示
     */
    public static String retMessage(String Key) {
        // Locale.toString() gives language_COUNTRY, so a request locale of en-US becomes "en_US"
        // and matches the map keys directly.
        String locale = LocaleContextHolder.getLocale().toString();
        if(StringUtils.isEmpty(locale)) {
            locale = "zh_CN";
        }
        // Returns the template with "{0}" left unformatted. It is null only when the key has no
        // zh_CN entry.
        return initMap.getOrDefault(Key + "_" + locale, initMap.get(Key + "_zh_CN"));
    }

    /**
     * With an argument of 5 under en_US, "LINE_NO_DATA" becomes "LINE5,NO Data". MessageFormat
     * groups larger numbers, so 1234 renders as "1,234".
     */
    public static String retMessage(String Key,Object... value) {
        String locale = LocaleContextHolder.getLocale().toString();
        if(StringUtils.isEmpty(locale)) {
            locale = "zh_CN";
        }
        String result = initMap.get(Key + "_" + locale);
        if(result == null) {
            result = initMap.get(Key + "_zh_CN");
        }
        return MessageFormat.format(result,value);
    }
}
