/*
 * Describes how one report parameter is filled: a named value, read from a source of the given
 * type or given as a constant, with untyped source and target schemas and a converter of
 * source-to-target field pairs.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class TmReportParamsMappingDTO {
    private ConvertConfig converter;
    private String name;
    private Object sourceSchema;
    private Object targetSchema;
    /** TASK_INFO, PROJECT_INFO, PROCESS_VARIABLE, ACTIVE_ROW or CONSTANT (see ReportUtils) */
    private String type;
    /** the source path (dot separated), or the constant */
    private Object value;

    /**
     * Converter settings: a conversion kind plus its list of source-to-target field pairs,
     * buildable with Lombok's builder.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ConvertConfig {
        private List<TmReportParamsMappingDTO.ConvertFieldMapping> fieldMappings;
        private String type;
    }

    @Data
    public static class ConvertFieldMapping {
        private Object sourceField;
        private Object targetField;
    }
}
