package com.drarenor.athena.atmc.constant;

import com.baomidou.mybatisplus.core.enums.IEnum;

/**
 * 该字段必须与知会模板的 静默类型的值一致<br>
 *     事件对应值如下: <br>
 *         flowProject: 项目<br>
 *         flowProjectCard: 项目卡片  <br>
 *         flowWorkItem: 待办 <br>
 *         flowBacklog: 项目待办事项 <br>
 **/
public enum EventFlowMqTypeEnum implements IEnum<String> {

    /**
     * 类型既是对于用户领域是有区分，也是对于程序执行而言 是有区分，
     * 这个类型也对应具体执行MQ的下面配置的内容
     */
    flowProjectCard("flowProjectCard"),
    flowProject("flowProject"),
    flowBacklog("flowBacklog"),
    flowWorkItem("flowWorkItem");

    private String _value;
    EventFlowMqTypeEnum(String v){
        this._value = v;
    }

    /**
     * MyBatis-Plus stores this value for IEnum fields; it equals the constant name, so keep the
     * two matching.
     */
    @Override
    public String getValue() {
        return this._value;
    }
}
