/*
 * Codes for the app-permission checks, each exposed through MyBatis-Plus IEnum as its integer
 * value.
 */
package com.drarenor.athena.atmc.enums;

import com.baomidou.mybatisplus.core.enums.IEnum;

/**
 * @description: ⽤户权限验证枚举
 **/
public enum VerifyAppPermissionEnum implements IEnum<Integer> {

    PROJECT(1), //项目管理专案列表 todo
    TASK(2), //任务被点击进入子任务页面 todo
    STATR_PROJECT(3), //通过启动专案的服务
    BASE_DATA(4), //通过基础资料⻚的所有接⼝
    REPORT_FORM(5); //通过报表的所有接⼝
    /**
     * Values run from 1 to 5 in declaration order.
     */
    private Integer value;
    VerifyAppPermissionEnum(Integer value) {
        this.value=value;
    }
    @Override
    public Integer getValue() {
        return this.value;
    }
}
