/*
 * Lists the task types a sharing code may be issued for, each with its lower-case wire value.
 */
package com.drarenor.athena.atmc.share.constant;

import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;

public enum SharingTaskTypeEnum {

    TASK("task"),
    PROJECT("project");

    SharingTaskTypeEnum(String taskType) {
        this.taskType = taskType;
    }

    private String taskType;

    /**
     * 檢查 taskType 值 (大小寫不分)
     */
    public static void checkTaskTypeWithException(String taskType) {
        for (SharingTaskTypeEnum sharingTaskTypeEnum : SharingTaskTypeEnum.values()) {
            // Matching ignores case, so TASK and Task both pass. A null taskType matches nothing
            // and ends in the exception.
            if (sharingTaskTypeEnum.getTaskType().equalsIgnoreCase(taskType)) {
                return;
            }
        }
        throw ErrorCodeEnum.INVALID_SHARING_TASK_TYPE.getBusinessException();
    }


    public String getTaskType() {
        return taskType;
    }
}
