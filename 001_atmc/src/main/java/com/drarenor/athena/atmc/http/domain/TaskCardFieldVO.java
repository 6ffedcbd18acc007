package com.drarenor.athena.atmc.http.domain;

import lombok.Data;

/**
 * A column (field) shown on the cards of a page, in the user's order.
 */
@Data
public class TaskCardFieldVO {
    private String fieldName;
    private Boolean show;
    private Integer sort;
}
