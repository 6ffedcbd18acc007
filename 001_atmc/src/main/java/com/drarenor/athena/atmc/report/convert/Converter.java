/*
 * Contract for value converters: supportKey gives the registry name and convert reshapes a value
 * by mapping config. All implementations share one static DefaultConversionService.
 */
package com.drarenor.athena.atmc.report.convert;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;

import org.springframework.core.convert.support.DefaultConversionService;

public interface Converter {
    DefaultConversionService defaultConversionService = new DefaultConversionService();
    String supportKey();
    Object convert(Object sourceData, TmReportParamsMappingDTO.ConvertConfig convertConfig);
}
