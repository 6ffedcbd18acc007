package com.drarenor.athena.atmc.http.restful.asa.model;

import lombok.Data;

@Data
public class AsaBacklogDTO {
    private Object ptmMqOperation;
}
