package com.drarenor.athena.atmc.apiExecuteError.handler;

import com.drarenor.athena.atmc.domain.apiExecuteError.ApiExecuteErrorInfo;

import java.util.List;

/**
 * api执行异常后对应处理的策略
 *
 */
public interface ApiExecuteErrorHandler {

    /**
     * 该执行策略对应哪些处理类型
     */
    List<String> getSupportKeyList();

    /**
     * 处理异常
     */
    void handle(ApiExecuteErrorInfo apiExecuteErrorInfo);

}
