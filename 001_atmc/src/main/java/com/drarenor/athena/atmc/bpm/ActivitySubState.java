/*
 * Lists the ways a task can end, each tied to a fixed integer code: NORMAL is 0 and the others run
 * from 10 to 120 with gaps. The code, not the name or ordinal, is what MyBatis-Plus stores and
 * what Jackson writes to JSON, and getValue returns that same code.
 */
package com.drarenor.athena.atmc.bpm;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.core.enums.IEnum;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * 任务子状态
 */
public enum  ActivitySubState implements IEnum<Integer> {
    NORMAL(0),
    /**
     * 已完成
     */
    COMPLETED(10),
    /**
     * 由ATMC终止任务而结束
     */
    END_TERMINATION_TASK(20),
    /**
     * 前向加签
     */
    END_FORWARD_COUNTERSIGN(50),
    /**
     * 退回再签呈
     */
    END_RETURN_RE_SIGN(60),
    /**
     * 召回重做
     */
    END_RETRIEVE_REDO(70),
    /**
     * 手动关闭任务
     */
    END_TERMINATION(80),
    /**
     * 退回撤办 传入到BPM后则撤办
     */
    END_TASK_UNDO(90),
    /**
     * 其他任务关闭
     */
    END_OTHER_ACTIVITY_CLOSED(100),
    /**
     * 退回重做
     */
    END_RETURN_REDO(120);

    /**
     * Changing a number here means rows and JSON already holding the old code no longer match this
     * constant.
     */
    @EnumValue
    @JsonValue
    private int code;
    public int getCode() {
        return code;
    }

    ActivitySubState(int code) {
        this.code = code;
    }

    @Override
    public Integer getValue() {
        return this.code;
    }
}
