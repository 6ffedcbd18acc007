/*
 * Collects every Converter bean into a static registry keyed by upper-cased supportKey, and routes
 * values to them through the static convert method. Spring sets the application context first,
 * then afterPropertiesSet fills the map once. Until that has run the map is empty, so convert
 * passes every value through unchanged.
 */
package com.drarenor.athena.atmc.report.convert;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

@Service
public class ConverterInstanceHolder implements InitializingBean, ApplicationContextAware {
    /**
     * Static so that convert can be called without a reference to the bean; it is filled only in
     * afterPropertiesSet.
     */
    private static Map<String, Converter> converterMap = new HashMap<>();
    private ApplicationContext applicationContext;

    @Override
    public void afterPropertiesSet() throws Exception {
        final Map<String, Converter> beanMap = applicationContext.getBeansOfType(Converter.class);
        if (MapUtils.isNotEmpty(beanMap)) {
            for (Converter converter : beanMap.values()) {
                // keys are stored upper-cased so lookups by type are case-insensitive
                String supportKey = converter.supportKey().toUpperCase();
                // Two converters whose keys differ only in case, such as abc and ABC, collide here
                // and stop context startup.
                if (converterMap.containsKey(supportKey)) {
                    throw new IllegalStateException("repeat converter support key: " + converter.supportKey() + ", register key: " + supportKey);
                }
                converterMap.put(supportKey, converter);
            }
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public static Object convert(Object sourceData, TmReportParamsMappingDTO.ConvertConfig convertConfig) {
        // A null config, a blank type or an unregistered type returns the input as is. The types
        // mapToMapConverter and MAPTOMAPCONVERTER both find the same entry.
        if (null == convertConfig || StringUtils.isBlank(convertConfig.getType()) || !converterMap.containsKey(StringUtils.upperCase(convertConfig.getType()))) {
            return sourceData;
        }
        return converterMap.get(StringUtils.upperCase(convertConfig.getType())).convert(sourceData, convertConfig);
    }
}
