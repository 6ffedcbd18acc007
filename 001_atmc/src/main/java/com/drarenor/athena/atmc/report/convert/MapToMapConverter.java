/*
 * Builds a new map holding only the mapped fields of a source map, renamed to their targets. For
 * example, {a:1,b:2} with a→x gives {x:1}.
 */
package com.drarenor.athena.atmc.report.convert;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("mapToMapConverter")
public class MapToMapConverter implements Converter {
    @Override
    public String supportKey() {
        return "mapToMapConverter";
    }

    @Override
    public Object convert(Object sourceData, TmReportParamsMappingDTO.ConvertConfig convertConfig) {
        if (null == sourceData || null == convertConfig || CollectionUtils.isEmpty(convertConfig.getFieldMappings())) {
            return sourceData;
        }
        // Anything that is not a Map skips conversion and is returned unchanged.
        if (sourceData instanceof Map) {
            Map map = new HashMap();
            for (TmReportParamsMappingDTO.ConvertFieldMapping fieldMapping : convertConfig.getFieldMappings()) {
                // Absent source keys give null values, and the source map itself is never
                // modified.
                map.put(fieldMapping.getTargetField(), ((Map) sourceData).get(fieldMapping.getSourceField()));
            }
            return map;
        } else {
            return sourceData;
        }
    }
}
