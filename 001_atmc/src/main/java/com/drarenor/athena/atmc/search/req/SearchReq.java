/*
 * Request body holding a name and a numeric type; Lombok generates its accessors.
 */
package com.drarenor.athena.atmc.search.req;

import lombok.Data;

@Data
public class SearchReq {
    private String name;
    private Integer type;
}
