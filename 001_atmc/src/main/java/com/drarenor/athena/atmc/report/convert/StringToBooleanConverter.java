/*
 * Turns a non-null value into a boolean by converting its string form with the shared conversion
 * service, and leaves null as null.
 */
package com.drarenor.athena.atmc.report.convert;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;

import org.springframework.stereotype.Component;

@Component("stringToBooleanConverter")
public class StringToBooleanConverter implements Converter {
    @Override
    public String supportKey() {
        return "stringToBooleanConverter";
    }

    @Override
    public Object convert(Object sourceData, TmReportParamsMappingDTO.ConvertConfig convertConfig) {
        // Spring accepts true, on, yes and 1, and false, off, no and 0; other non-empty text makes
        // it throw.
        return null != sourceData ? defaultConversionService.convert(sourceData.toString(), boolean.class) : null;
    }
}
