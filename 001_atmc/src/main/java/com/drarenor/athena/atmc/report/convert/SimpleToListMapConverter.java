/*
 * Wraps any value, null included, as [{target: value}], using only the target field of the first
 * mapping. For example, 5 with target qty gives [{qty:5}].
 */
package com.drarenor.athena.atmc.report.convert;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("simpleToListMapConverter")
public class SimpleToListMapConverter implements Converter {
    @Override
    public String supportKey() {
        return "simpleToListMapConverter";
    }

    @Override
    public Object convert(Object sourceData, TmReportParamsMappingDTO.ConvertConfig convertConfig) {
        // Only a missing config or an empty mapping list skips wrapping. The value gets no null or
        // type check, so a list or a map is wrapped whole.
        if (null == convertConfig || CollectionUtils.isEmpty(convertConfig.getFieldMappings())) {
            return sourceData;
        }
        Map map = new HashMap();
        map.put(convertConfig.getFieldMappings().get(0).getTargetField(), sourceData);
        List<Map> resultList = new ArrayList<>();
        resultList.add(map);
        return resultList;
    }
}
