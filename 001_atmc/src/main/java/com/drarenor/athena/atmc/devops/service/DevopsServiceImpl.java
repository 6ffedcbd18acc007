/*
 * Records and publishes devops events for app process runs. Exception and process messages each
 * insert one devops_log row, then publish the message as JSON. Blocked rows carry the error code,
 * the exception text and isError true; normal rows carry isError false. BPM exceptions take the
 * same path as exceptions. Task submit operations and work-item API errors are only published and
 * leave no row. querySummary and queryAppList read those rows back for the caller's tenant.
 */
package com.drarenor.athena.atmc.devops.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.config.RabbitConfig;
import com.drarenor.athena.atmc.dao.DevopsLogMapper;
import com.drarenor.athena.atmc.devops.DevopsConstant;
import com.drarenor.athena.atmc.devops.model.DevopsAppItemResponseDTO;
import com.drarenor.athena.atmc.devops.model.DevopsAppListReuqestDTO;
import com.drarenor.athena.atmc.devops.model.DevopsExceptionMqDTO;
import com.drarenor.athena.atmc.devops.model.DevopsExtendDTO;
import com.drarenor.athena.atmc.devops.model.DevopsProcessMqDTO;
import com.drarenor.athena.atmc.devops.model.DevopsSummaryResponseDTO;
import com.drarenor.athena.atmc.devops.model.DevopsTaskOperationMqDTO;
import com.drarenor.athena.atmc.devops.model.ErrorInfoWorkItemApiDTO;
import com.drarenor.athena.atmc.domain.DevopsLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Process runs of apps: each run sent to the devops platform (RabbitMQ exchange "atmc", routing keys devops.*) is
 * also recorded in devops_log, errors as blocked and the others as normal.
 */
@Service
public class DevopsServiceImpl implements DevopsService {

    /**
     * One routing key per kind of message on RabbitConfig.atmcExchangeName; consumers bind by
     * these exact strings.
     */
    public static final String ROUTING_EXCEPTION = "devops.exception";
    public static final String ROUTING_PROCESS = "devops.process";
    public static final String ROUTING_TASK_OPERATION = "devops.task.operation";
    public static final String ROUTING_API_ERROR = "devops.api.error";

    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private DevopsLogMapper devopsLogMapper;

    @Override
    public void sendExceptionMessage(DevopsExceptionMqDTO message) {
        // The row is inserted before publishing, so if the insert throws no message goes out, and
        // a later publish failure leaves the row in place.
        DevopsLog log = log(message.getTenantId(), message.getAppCode(), message.getProcessSerialNumber(), message.getTraceId(), DevopsConstant.Type.BLOCKED);
        log.setErrorCode(message.getErrorCode());
        log.setException(message.getException());
        log.setIsError(true);
        devopsLogMapper.insert(log);
        send(ROUTING_EXCEPTION, message);
    }

    @Override
    public void sendProcessMessage(Object message) {
        // Callers may pass any object. One that is not a DevopsProcessMqDTO is copied through a
        // JSON round trip to read tenant, app, serial number and trace id. The original object,
        // not the copy, is what gets published, so any extra fields it carries still reach the
        // exchange.
        DevopsProcessMqDTO process = message instanceof DevopsProcessMqDTO ? (DevopsProcessMqDTO) message
                : JsonUtils.jsonToObject(JsonUtils.objectToString(message), DevopsProcessMqDTO.class);
        DevopsLog log = log(process.getTenantId(), process.getAppCode(), process.getProcessSerialNumber(), process.getTraceId(), DevopsConstant.Type.NORMAL);
        log.setIsError(false);
        devopsLogMapper.insert(log);
        send(ROUTING_PROCESS, message);
    }

    /**
     * Fills the fields shared by blocked and normal rows and gives the row a new snowflake id. The
     * error fields and isError are set by the caller, and the dates come from the insert fills
     * declared on DevopsLog.
     */
    private static DevopsLog log(String tenantId, String appCode, String processSerialNumber, String traceId, String type) {
        DevopsLog log = new DevopsLog();
        log.setId(SnowflakeIdWorker.getInstance().newId());
        log.setTenantId(tenantId);
        log.setAppCode(appCode);
        log.setProcessSerialNumber(processSerialNumber);
        log.setTraceId(traceId);
        log.setType(type);
        return log;
    }

    @Override
    public void sendTaskSubmitOperationMessage(DevopsTaskOperationMqDTO message) {
        // Published only; with no devops_log row, these never appear in the summary or the app
        // counts.
        send(ROUTING_TASK_OPERATION, message);
    }

    @Override
    public void processBpmExceptionMessage(DevopsExceptionMqDTO message) {
        // BPM errors go through sendExceptionMessage, so each is logged as blocked and republished
        // on devops.exception.
        sendExceptionMessage(message);
    }

    @Override
    public DevopsSummaryResponseDTO querySummary(AuthoredUser user) {
        List<DevopsSummaryResponseDTO.DevopsSummaryItem> items = devopsLogMapper.querySummary(tenantOf(user));
        DevopsSummaryResponseDTO summary = new DevopsSummaryResponseDTO();
        summary.setItems(items);
        // Null counts add 0. For items (A, blocked, 2), (A, normal, 5) and (B, normal, null) the
        // totals are all 7, blocked 2 and normal 5. A type other than blocked or normal adds only
        // to all.
        for (DevopsSummaryResponseDTO.DevopsSummaryItem item : items) {
            long count = item.getCount() == null ? 0 : item.getCount();
            summary.setAll(summary.getAll() + count);
            if (DevopsConstant.Type.BLOCKED.equals(item.getType())) {
                summary.setBlocked(summary.getBlocked() + count);
            } else if (DevopsConstant.Type.NORMAL.equals(item.getType())) {
                summary.setNormal(summary.getNormal() + count);
            }
        }
        return summary;
    }

    @Override
    public List<DevopsAppItemResponseDTO> queryAppList(AuthoredUser user, DevopsAppListReuqestDTO requestDTO) {
        Map<String, Object> cm = new HashMap<>();
        cm.put("tenantId", tenantOf(user));
        // type all (or none) lists every app
        String type = requestDTO.getType();
        cm.put("type", StringUtils.isBlank(type) || DevopsConstant.Type.ALL.equals(type) ? null : type);
        cm.put("appCode", StringUtils.isBlank(requestDTO.getAppCode()) ? null : requestDTO.getAppCode());
        List<DevopsAppItemResponseDTO> apps = devopsLogMapper.queryAppList(cm);
        // Uses the same criteria map as the app list, so both queries share the tenant, type and
        // app filter.
        List<DevopsExtendDTO> errors = devopsLogMapper.queryIsErrorForAppList(cm);
        for (DevopsAppItemResponseDTO app : apps) {
            // An app is flagged when any error row has its appCode and isError exactly TRUE; a
            // null or false flag, or no row, gives false.
            app.setIsError(errors.stream().anyMatch(error -> Objects.equals(error.getAppCode(), app.getAppCode()) && Boolean.TRUE.equals(error.getIsError())));
        }
        return apps;
    }

    /** The user's tenant; without a user (the controllers' user is optional) none, so nothing is found. */
    private static String tenantOf(AuthoredUser user) {
        return user == null ? null : user.getTenantId();
    }

    @Override
    public void sendApiErrorInfoMq(ErrorInfoWorkItemApiDTO errorDTO) {
        send(ROUTING_API_ERROR, errorDTO);
    }

    private void send(String routingKey, Object message) {
        // Converted to a JSON string here, so consumers receive JSON text whatever Java type was
        // passed in.
        rabbitTemplate.convertAndSend(RabbitConfig.atmcExchangeName, routingKey, JsonUtils.objectToString(message));
    }
}
