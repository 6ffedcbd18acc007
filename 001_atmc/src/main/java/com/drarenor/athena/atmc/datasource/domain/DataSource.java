package com.drarenor.athena.atmc.datasource.domain;

import com.drarenor.athena.atmc.datasource.dto.Action;
import com.drarenor.athena.atmc.http.domain.ExecuteContext;

import java.util.List;
import java.util.Map;

/**
 * 数据源接口，统一入口以及统一对接的处理
 */
public interface DataSource {

    /**
     * 支持的actionid，这里做统一约定
     */
    String supportActionId();

    /**
     * 具体的查询方法
     */
    List queryCore(ExecuteContext context, Action action, Map<String,Object> paramValues);

}
