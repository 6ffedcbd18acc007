/*
 * Converts a non-null value to an int through its string form, so "42" or 42L yields Integer 42,
 * and leaves null as null.
 */
package com.drarenor.athena.atmc.report.convert;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;

import org.springframework.stereotype.Component;

@Component("stringToNumberConverter")
public class StringToNumberConverter implements Converter {
    @Override
    public String supportKey() {
        return "stringToNumberConverter";
    }

    @Override
    public Object convert(Object sourceData, TmReportParamsMappingDTO.ConvertConfig convertConfig) {
        // Text that is not a whole number, such as 12.5, makes the conversion throw.
        return null != sourceData ? defaultConversionService.convert(sourceData.toString(), int.class) : null;
    }
}
