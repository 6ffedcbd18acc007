package com.galritor.agile.middleware.seata.utils;

import java.util.Objects;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

/**
 * 属性环境工具类
 */
public class JaEnvironmentUtil implements EnvironmentAware {
    /** 自定义配置的app属性 */
    private static final String APPLICATION_NAME_KEY = "app.name";
    /** 默认的app属性 **/
    private static final String DEFAULT_APPLICATION_NAME = "spring.application.name";

    private static Environment environment;

    public static Environment obtainEnvironment() {
        // Every getter throws RuntimeException until Spring has called setEnvironment on an
        // instance of this class.
        if (Objects.isNull(environment)) {
            throw new RuntimeException("获取环境对象失败");
        }
        return environment;
    }

    @Override
    public void setEnvironment(Environment environment) {
        // This instance setter writes the shared static field, so the last call wins.
        JaEnvironmentUtil.environment = environment;
    }


    /**
     * 获取属性值
     *
     * @param key 属性名
     * @return 属性值
     */
    public static String getProperty(String key) {
        return getProperty(key, String.class);
    }

    /**
     * 获取属性值
     *
     * @param key          属性名
     * @param defaultValue 默认值
     * @return 属性值
     */
    public static String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        // The default applies only when the property is absent; an empty string is returned as is.
        return Objects.nonNull(value) ? value : defaultValue;
    }

    /**
     * 获取属性值
     *
     * @param key             属性名
     * @param targetValueType 目标类型
     * @return 属性值 using {@code targetValueType}
     */
    public static <T> T getProperty(String key, Class<T> targetValueType) {
        return obtainEnvironment().getProperty(key, targetValueType);
    }

    /**
     * 获取属性值
     *
     * @param key             属性名
     * @param targetValueType 目标类型
     * @param defaultValue    默认值
     * @return 属性值 using {@code targetValueType}
     */
    public static <T> T getProperty(String key, Class<T> targetValueType, T defaultValue) {
        T value = getProperty(key, targetValueType);
        return Objects.nonNull(value) ? value : defaultValue;
    }


    /**
     * 获取应用唯一名
     *
     * @return 应用唯一名
     */
    public static String getAppName() {
        String appId = obtainEnvironment().getProperty(APPLICATION_NAME_KEY);
        // app.name wins only if it has non-blank text; an empty or whitespace value falls back to
        // spring.application.name, which may itself be null.
        return StringUtils.hasText(appId) ? appId : obtainEnvironment().getProperty(DEFAULT_APPLICATION_NAME);
    }

}
