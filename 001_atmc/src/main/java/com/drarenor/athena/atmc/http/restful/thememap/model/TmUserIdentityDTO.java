/*
 * One identity: a performer type and value, plus an untyped performer action.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

@Data
public class TmUserIdentityDTO {
    private Object performerAction;
    private String performerType;
    private String performerValue;
}
