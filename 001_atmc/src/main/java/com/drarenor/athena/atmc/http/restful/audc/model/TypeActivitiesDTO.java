/*
 * Activities sent to AUDC for an access check, grouped by a category (one of the two constants)
 * and a type.
 */
package com.drarenor.athena.atmc.http.restful.audc.model;

import java.util.List;
import lombok.Data;

@Data
public class TypeActivitiesDTO {

    public static final int CATEGORY_TASK = 1;
    public static final int CATEGORY_PROJECT = 2;

    private Integer category;
    private List<Object> tmActivityIdList;
    private String type;
}
