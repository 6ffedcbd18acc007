package com.drarenor.athena.atmc.datasource.dto;

import lombok.Data;

@Data
public class DataSourceExecuteReqDTO {
}
