/*
 * Declares the devops service contract: publishing exception, process and task-submit messages,
 * handling exception reports that arrive from BPM, answering summary and application-list queries
 * for an authenticated user, and sending API error information.
 */
package com.drarenor.athena.atmc.devops.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.devops.model.DevopsAppItemResponseDTO;
import com.drarenor.athena.atmc.devops.model.DevopsAppListReuqestDTO;
import com.drarenor.athena.atmc.devops.model.DevopsExceptionMqDTO;
import com.drarenor.athena.atmc.devops.model.DevopsSummaryResponseDTO;
import com.drarenor.athena.atmc.devops.model.DevopsTaskOperationMqDTO;
import com.drarenor.athena.atmc.devops.model.ErrorInfoWorkItemApiDTO;

import java.util.List;

public interface DevopsService {
    /**
     * 发送异常消息
     */
    public void sendExceptionMessage(DevopsExceptionMqDTO message);
    /**
     * Unlike the typed send methods around it, this one accepts a payload of any type.
     */
    public void sendProcessMessage(Object message);

    /**
     * 发送任务提交操作消息
     */
    public void sendTaskSubmitOperationMessage(DevopsTaskOperationMqDTO message);

    /**
     * 处理BPM发来的异常消息
     * @param message BPM的报文
     */
    void processBpmExceptionMessage(DevopsExceptionMqDTO message);

    DevopsSummaryResponseDTO querySummary(AuthoredUser user);

    List<DevopsAppItemResponseDTO> queryAppList(AuthoredUser user, DevopsAppListReuqestDTO requestDTO);


    void sendApiErrorInfoMq(ErrorInfoWorkItemApiDTO errorDTO);
}
