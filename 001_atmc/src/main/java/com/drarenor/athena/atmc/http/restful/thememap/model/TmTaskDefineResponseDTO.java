package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

@Data
public class TmTaskDefineResponseDTO {
    private String taskName;
}
