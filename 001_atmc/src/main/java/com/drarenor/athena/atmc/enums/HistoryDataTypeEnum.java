/*
 * Names the kinds of history data, each mapped through MyBatis-Plus IEnum to the string stored for
 * it.
 */
package com.drarenor.athena.atmc.enums;

import com.baomidou.mybatisplus.core.enums.IEnum;

public enum HistoryDataTypeEnum implements IEnum<String> {
    PTM_PROJECT_CARD("ptmProjectCard"), // 整个项目卡片影像资料
    PTM_BACKLOG("ptmBacklog"), // 项目专案事项资料
    TASK_PINNING_USER("taskPinningUser"), // 置顶专案任务资料
    TASK_WORKITEM_MESSAGE("taskWorkitemMessage"), // 行程紀錄／會議紀錄
    ATMC_BK("atmcBk"); // 任务流程历程
    private String datatype;

    HistoryDataTypeEnum(String datatype) {
        this.datatype = datatype;
    }

    /**
     * Returns the same string as getValue by delegating to it.
     */
    public String getDatatype() {
        return this.getValue();
    }

    @Override
    public String getValue() {
        return this.datatype;
    }
}
