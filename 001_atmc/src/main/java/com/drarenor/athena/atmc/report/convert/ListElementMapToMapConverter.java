/*
 * Turns a list or array of maps into a new list of maps, renaming fields in each element by the
 * configured mappings. convert screens out the cases it leaves untouched, convertList walks the
 * elements in order, and putToTargetDataList builds the matching result map. For example,
 * [{a:1,b:2}] with mapping a→x gives [{x:1}], and b is dropped.
 */
package com.drarenor.athena.atmc.report.convert;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("listElementMapToMap")
public class ListElementMapToMapConverter implements Converter {
    @Override
    public String supportKey() {
        return "listElementMapToMap";
    }

    @Override
    public Object convert(Object sourceData, TmReportParamsMappingDTO.ConvertConfig convertConfig) {
        if (null == convertConfig || CollectionUtils.isEmpty(convertConfig.getFieldMappings())) {
            return sourceData;
        }
        if (null == sourceData) {
            return sourceData;
        }
        if (sourceData instanceof List) {
            return convertList((List) sourceData, convertConfig);
        } else if (sourceData.getClass().isArray()) {
            // Arrays are wrapped as a list so they take the same path. An element that is not a
            // Map fails with a ClassCastException.
            return convertList((List) CollectionUtils.arrayToList(sourceData), convertConfig);
        }
        return sourceData;
    }

    private Object convertList(final List<Map> sourceDataList, final TmReportParamsMappingDTO.ConvertConfig convertConfig) {
        // An empty list comes back as the same instance, not a copy.
        if (CollectionUtils.isEmpty(sourceDataList)) {
            return sourceDataList;
        }
        final List<Map> resultDataList = new ArrayList<>(sourceDataList.size());
        for (int idx = 0; idx < sourceDataList.size(); idx ++) {
            Map sourceData = sourceDataList.get(idx);
            putToTargetDataList(idx, sourceData, convertConfig.getFieldMappings(), resultDataList);
        }
        return resultDataList;
    }

    private void putToTargetDataList(int idx, Map sourceData, List<TmReportParamsMappingDTO.ConvertFieldMapping> convertFieldMappingList, List<Map> resultDataList) {
        Map targetDataMap = null;
        // Reuses the map already at idx, putting a fresh one into a null slot, or else appends a
        // new map, so result positions follow source positions.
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
        for (TmReportParamsMappingDTO.ConvertFieldMapping convertFieldMapping : convertFieldMappingList) {
            // A missing source field yields a null value, and when two mappings share a target the
            // later one wins.
            targetDataMap.put(convertFieldMapping.getTargetField(), sourceData.get(convertFieldMapping.getSourceField()));
        }
    }


}
