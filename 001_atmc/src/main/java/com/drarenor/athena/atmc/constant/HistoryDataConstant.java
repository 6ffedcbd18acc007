/*
 * Key names for the fields of a history data record: tenant, operator, operation time, target
 * table, operation type, update condition and content.
 */
package com.drarenor.athena.atmc.constant;

public class HistoryDataConstant {

    public static final String TENANT_ID = "tenantId";// 租户编号

    public static final String OPERATE_ID = "operateId";// 操作人

    public static final String OPERATE_TIME = "operateTime";// 操作时间（插入时间、更新时间）

    public static final String DIMENSION = "dimension";// 映射对应表（table）

    public static final String DATA_TYPE = "dataType";// 数据类型（操作类型（insert,update,delete,selectByPage））

    public static final String CONDITION = "condition";// 数据更新条件（selectByPage，表名作为 key）

    public static final String DATA = "data";// 数据更新内容（java对象映射为{key:value}的json结构）

}
