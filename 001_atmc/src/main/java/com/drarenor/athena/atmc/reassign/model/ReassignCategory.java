/*
 * Lists the batch reassign categories, each with an integer code: TASK is 0 and PROJECT is 1.
 */
package com.drarenor.athena.atmc.reassign.model;

import com.baomidou.mybatisplus.core.enums.IEnum;

/**
 * 批量转办分类
 */
public enum ReassignCategory implements IEnum<Integer> {
    TASK(0),PROJECT(1),
    ;

    private Integer category;

    ReassignCategory(Integer category) {
        this.category = category;
    }

    /**
     * MyBatis-Plus reads this code through IEnum, so the enum is stored as 0 or 1.
     */
    @Override
    public Integer getValue() {
        return this.category;
    }

    public Integer getCategory() {
        return category;
    }
}
