package com.drarenor.athena.atmc.datasource.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 外部系统传递过来的参数
 */
@Data
public class Action implements Serializable {
    /**
     * action的名称
     */
    private String title;
    /**
     * actionId的标识
     */
    private String actionId;
    /**
     * actionId的action的方式
     */
    private String invokeType;
    /**
     * actionId的action分类
     */
    private String category;
    /**
     * actionId对应的服务信息
     */
    private ActionServiceId serviceId;
    /**
     * 入参信息，有些服务可能有信息塞到这里面来
     */
    private Map<String, Object> paras;
    /**
     * 业务数据所在的数据源
     */
    private Map<String, String> businessUnit;
    /**
     * 数据源需要传递的入参信息和参数类型
     */
    private List<ActionParameterMapping> actionParams;
    /**
     * 扩展的信息，外部也会传递一些额外的信息进来过来
     */
    private Map<String, Object> extendedFields;


}
