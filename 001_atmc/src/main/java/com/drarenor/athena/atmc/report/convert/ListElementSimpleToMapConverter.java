/*
 * Wraps each scalar element of a list or array in a one-entry map keyed by the target field of the
 * first mapping. convert screens out unsupported input, convertList walks the elements in order,
 * and putToTargetDataList places each map at the matching result index. For example, ["a","b"]
 * with target name gives [{name:"a"},{name:"b"}].
 */
package com.drarenor.athena.atmc.report.convert;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("listElementSimpleToMap")
public class ListElementSimpleToMapConverter implements Converter {
    @Override
    public String supportKey() {
        return "listElementSimpleToMap";
    }

    @Override
    public Object convert(Object sourceData, TmReportParamsMappingDTO.ConvertConfig convertConfig) {
        // Without mappings there is no target key, so the input is returned untouched.
        if (null == convertConfig || CollectionUtils.isEmpty(convertConfig.getFieldMappings())) {
            return sourceData;
        }
        if (null == sourceData) {
            return sourceData;
        }
        if (sourceData instanceof List) {
            return convertList((List) sourceData, convertConfig);
        } else if (sourceData.getClass().isArray()) {
            // arrayToList boxes primitive arrays, so int[]{1,2} becomes the elements 1 and 2.
            return convertList(CollectionUtils.arrayToList(sourceData), convertConfig);
        }
        // A value that is neither a list nor an array, such as a single string, passes through
        // unchanged.
        return sourceData;
    }

    private Object convertList(final List sourceDataList, final TmReportParamsMappingDTO.ConvertConfig convertConfig) {
        if (CollectionUtils.isEmpty(sourceDataList)) {
            // An empty list is returned as the same instance.
            return sourceDataList;
        }
        final List<Map> resultDataList = new ArrayList<>(sourceDataList.size());
        for (int idx = 0; idx < sourceDataList.size(); idx ++) {
            Object sourceData = sourceDataList.get(idx);
            // only the first field mapping is used for simple elements
            putToTargetDataList(idx, sourceData, convertConfig.getFieldMappings().get(0), resultDataList);
        }
        return resultDataList;
    }

    private void putToTargetDataList(int idx, Object sourceData, TmReportParamsMappingDTO.ConvertFieldMapping convertFieldMapping, List<Map> resultDataList) {
        Map targetDataMap = null;
        if (idx <= resultDataList.size() - 1) {
            targetDataMap = resultDataList.get(idx);
            if (null == targetDataMap) {
                targetDataMap = new HashMap<>();
                resultDataList.set(idx, targetDataMap);
            }
        } else {
            targetDataMap = new HashMap<>();
            resultDataList.add(targetDataMap);
        }
        // A null element is kept as a null value, since HashMap accepts it.
        targetDataMap.put(convertFieldMapping.getTargetField(), sourceData);
    }


}
