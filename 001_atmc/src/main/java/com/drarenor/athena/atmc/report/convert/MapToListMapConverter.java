/*
 * Projects one map through the field mappings into a new map and wraps it in a single-element
 * list. For example, {a:1} with a→x gives [{x:1}].
 */
package com.drarenor.athena.atmc.report.convert;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("mapToListMapConverter")
public class MapToListMapConverter implements Converter {
    @Override
    public String supportKey() {
        return "mapToListMapConverter";
    }

    @Override
    public Object convert(Object sourceData, TmReportParamsMappingDTO.ConvertConfig convertConfig) {
        // A null input, a null config or an empty mapping list returns the input unchanged.
        if (null == sourceData || null == convertConfig || CollectionUtils.isEmpty(convertConfig.getFieldMappings())) {
            return sourceData;
        }
        if (sourceData instanceof Map) {
            Map map = new HashMap();
            for (TmReportParamsMappingDTO.ConvertFieldMapping fieldMapping : convertConfig.getFieldMappings()) {
                // Absent source keys become null values, and a repeated target keeps the last
                // mapping.
                map.put(fieldMapping.getTargetField(), ((Map) sourceData).get(fieldMapping.getSourceField()));
            }
            List<Map> resultList = new ArrayList<>();
            resultList.add(map);
            return resultList;
        } else {
            // Input that is not a map, such as a list, is returned as is.
            return sourceData;
        }
    }
}
