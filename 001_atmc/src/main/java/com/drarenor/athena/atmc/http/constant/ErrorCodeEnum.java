/*
 * Error codes of the module, each a code and a message. The factory methods turn a value into a
 * BusinessException or PermissionException that carries both. Most codes follow the
 * P.ATMC.<status>.<sequence> form; AUXILIARY_KEY_DUPLICATE uses the plain "400". Only
 * getBusinessExceptionWithArgs fills the {0} and {1} placeholders; the others pass the description
 * unchanged.
 */
package com.drarenor.athena.atmc.http.constant;

import com.drarenor.athena.appcore.constant.ErrorTypeEnum;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atmc.http.domain.calendar.model.PermissionException;

import java.text.MessageFormat;

/**
 * 错误码：每个值有错误码和说明，说明中的 {0}、{1} 由参数填入
 */
public enum ErrorCodeEnum {
    ACTIVITYID_EMPTY("P.ATMC.500.0001", "activityId is empty"),
    API_TYPE_ERROR("P.ATMC.500.0002", "unsupported api type: {0}"),
    ATMC_BACKLOG_NO_PERMISSION("P.ATMC.500.0003", "no permission on this backlog"),
    ATMC_CLOSE_EXCEL_SHEET("P.ATMC.500.0004", "failed to close the excel sheet"),
    ATMC_CREATE_EXCEL_SHEET("P.ATMC.500.0005", "failed to create the excel sheet"),
    ATMC_CROSS_TENANT_ERROR_MSG("P.ATMC.500.0006", "the data belongs to another tenant"),
    ATMC_DOMAIN_NO_OPEN_PERMISSION("P.ATMC.500.0007", "no permission to open this project"),
    ATMC_DOMAIN_NO_OPEN_TASK_PERMISSION("P.ATMC.500.0008", "no permission to open this task"),
    ATMC_DOMAIN_UNSUPPORTED_ERR_KEY("P.ATMC.500.0009", "unsupported search domain"),
    ATMC_SUBMIT_HANDOVER_LOCK_ERROR("P.ATMC.500.0010", "a hand-over of this data is in progress"),
    ATMC_SUBMIT_REASSIGN_LOCK_ERROR("P.ATMC.500.0011", "a reassignment of this data is in progress"),
    ATMC_SUBMIT_TASK_LOCK_ERROR("P.ATMC.500.0012", "this task is being submitted"),
    ATMC_UPLOAD_EXCEL("P.ATMC.500.0013", "the uploaded excel can not be read"),
    AUXILIARY_CHECK_ENTERPRISE_NOT_EMPTY("P.ATMC.500.0014", "the enterprise must not be empty"),
    AUXILIARY_KEY_DUPLICATE("400", "the key exists already"),
    BACKLOG_NOT_EXIST_OR_CLOSED("P.ATMC.550.0003", "the backlog does not exist or is closed"),
    CALENDAR_NOT_TEAM_MEMBER("P.ATMC.500.0016", "you are not a member of this team"),
    CALENDAR_TEAM_NOT_EXIST("P.ATMC.500.0017", "the team does not exist"),
    CAN_NOT_FIND_APPCODE("P.ATMC.500.0018", "app code not found"),
    CAN_NOT_FIND_TASK_CODE("P.ATMC.500.0019", "task code not found"),
    CONFIG_MISS("P.ATMC.500.0020", "missing config: {0}"),
    EMAIL_EMPTY("P.ATMC.500.0021", "the e-mail address is empty"),
    EMC_GET_NOTICE_SETTINGS_FAIL("P.ATMC.500.0022", "failed to get the notice settings {0}"),
    EXPERIENCE_GUIDE_SCRIPT_EMPTY("P.ATMC.500.0023", "the guide script is empty"),
    /**
     * Two placeholders: getBusinessExceptionWithArgs("u1", "u2") gives "no data to hand over for
     * u1 to u2".
     */
    FIND_HANDOVER_PARAMS("P.ATMC.500.0024", "no data to hand over for {0} to {1}"),
    INVALID_PROXY_TOKEN("P.ATMC.500.0025", "invalid proxy token"),
    INVALID_SHARING_CODE("P.ATMC.500.0026", "invalid sharing code"),
    INVALID_SHARING_TASK_TYPE("P.ATMC.500.0027", "invalid sharing task type"),
    KM_GET_TASK_ACTIVITY_NAME_FAIL("P.ATMC.500.0028", "failed to get the name of task {0} activity {1}"),
    MULTI_USER_CONCURRENT_OPERATE("P.ATMC.500.0029", "another user is working on this data"),
    NOTICE_EOC_INFO_MESSAGE_IS_EMPTY("P.ATMC.500.0030", "the notice message is empty"),
    NOTICE_EOC_INFO_SENDER_IS_EMPTY("P.ATMC.500.0042", "the notice has no signed-in sender"),
    NOTICE_EOC_INFO_USER_IS_EMPTY("P.ATMC.500.0031", "the notice users are empty"),
    NOT_FOUND("P.ATMC.500.0032", "not found"),
    NO_FIND_DATA_PROVIDER_APP_ID("P.ATMC.500.0033", "no data provider app id"),
    TASK_ABNORMAL_DATA_EMPTY("P.ATMC.500.0034", "the abnormal data of the task is empty"),
    TASK_PLAN_CAN_NOT_BE_EMPTY("P.ATMC.500.0035", "the plan must not be empty"),
    TASK_PRE_NOT_YET_IN_STORAGE("P.ATMC.500.0036", "the previous task is not stored yet"),
    TASK_TE_SKIP("P.ATMC.500.0037", "the task engine skipped this task"),
    TASK_UNSUPPORTED_OVERDUE_PLAN("P.ATMC.500.0038", "unsupported overdue plan: {0}"),
    TE_PLAN_END_TIME("P.ATMC.500.0039", "the plan end time is invalid"),
    UNSUPPORTED("P.ATMC.500.0040", "unsupported"),
    WORKITEMID_EMPTY("P.ATMC.500.0041", "workItemId is empty");

    /**
     * Passed unchanged to every exception built here; only the message varies between factory
     * methods.
     */
    private final String errCode;
    private final String description;

    ErrorCodeEnum(String errCode, String description) {
        this.errCode = errCode;
        this.description = description;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Uses the description as it stands, so a value with placeholders keeps them: CONFIG_MISS
     * gives "missing config: {0}".
     */
    public BusinessException getBusinessException() {
        return new BusinessException(errCode, description);
    }

    /**
     * Keeps the code but replaces the whole description with the given message.
     */
    public BusinessException getBusinessException(String message) {
        return new BusinessException(errCode, message);
    }

    /**
     * Builds the plain exception, then sets the error type from errorType.getValue(); a null
     * errorType throws NullPointerException.
     */
    public BusinessException getBusinessException(ErrorTypeEnum errorType) {
        BusinessException exception = getBusinessException();
        exception.setErrorType(errorType.getValue());
        return exception;
    }

    /**
     * MessageFormat fills {n} with args[n], and a missing argument leaves its placeholder as it
     * is. Numbers follow the default locale, so 12345 may read 12,345. A single quote in a
     * description would start a quoted section.
     */
    public BusinessException getBusinessExceptionWithArgs(Object... args) {
        return new BusinessException(errCode, MessageFormat.format(description, args));
    }

    /**
     * Same code and description as getBusinessException(), but as a PermissionException. That is a
     * RuntimeException, not a BusinessException, so handlers for BusinessException do not catch
     * it.
     */
    public PermissionException getPermissionException() {
        return new PermissionException(errCode, description);
    }
}
