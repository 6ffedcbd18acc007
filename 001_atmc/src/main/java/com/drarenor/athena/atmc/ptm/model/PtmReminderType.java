/*
 * Reminder channels that MyBatis-Plus stores and reads back as their lowercase string values.
 */
package com.drarenor.athena.atmc.ptm.model;

import com.baomidou.mybatisplus.core.enums.IEnum;

public enum PtmReminderType implements IEnum<String> {
    EMAIN("email"),//邮箱
    IM("im");//im

    private String _value;

    PtmReminderType(String v) {
        _value = v;
    }

    @Override
    public String getValue() {
        return _value;
    }
}
