/*
 * Wraps a single value, null included, in a one-entry map keyed by the target field of the first
 * mapping. For example, "x" with target code gives {code:"x"}.
 */
package com.drarenor.athena.atmc.report.convert;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("simpleToMapConverter")
public class SimpleToMapConverter implements Converter {
    @Override
    public String supportKey() {
        return "simpleToMapConverter";
    }

    @Override
    public Object convert(Object sourceData, TmReportParamsMappingDTO.ConvertConfig convertConfig) {
        if (null == convertConfig || CollectionUtils.isEmpty(convertConfig.getFieldMappings())) {
            return sourceData;
        }
        Map resultMap = new HashMap();
        // Later mappings are ignored, and a list or map value is stored whole rather than
        // unpacked.
        resultMap.put(convertConfig.getFieldMappings().get(0).getTargetField(), sourceData);
        return resultMap;
    }
}
