package com.drarenor.athena.atmc.datasource.dto;

import com.drarenor.athena.atmc.http.domain.ExecuteContext;
import java.util.Map;
import lombok.Data;

/**
 * A published data-source query: the action (its actionId picks the data source), the context
 * it runs in and the parameter values.
 */
@Data
public class DataSourceExecuteReqDTO {
    private ExecuteContext executeContext;
    private Action action;
    private Map<String, Object> parameter;
}
