/*
 * Response item with id, code, name, type, engine type and a sub-report flag, with Lombok
 * accessors.
 */
package com.drarenor.athena.atmc.search.resp;

import lombok.Data;

@Data
public class SearchResp {
    private String code;
    private String engineType;
    private Long id;
    private String name;
    private Boolean subReport;
    private String type;
}
