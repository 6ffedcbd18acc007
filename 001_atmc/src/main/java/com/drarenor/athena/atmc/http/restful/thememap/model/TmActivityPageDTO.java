/*
 * An activity's page part: a sub-project with its code, source id field and untyped query action.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

@Data
public class TmActivityPageDTO {
    private SubProject subProject;


    @Data
    public static class SubProject {
        private Object queryAction;
        private String sourceIdField;
        private String subProjectCode;
    }
}
