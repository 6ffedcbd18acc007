package com.drarenor.athena.atmc.http.restful.thememap.model;

import com.fasterxml.jackson.annotation.JsonAlias;
import lombok.Data;

/**
 * An app and the project (or task) definition code it serves.
 */
@Data
public class TmAppDTO {
    private String appCode;
    @JsonAlias("name")
    private String appName;
    private String code;
}
