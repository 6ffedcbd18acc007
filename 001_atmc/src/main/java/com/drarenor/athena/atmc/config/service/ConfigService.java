/*
 * Contract for reading and changing named configuration rows: an exclusion list checked by member
 * name, and single stored values, with an operation code choosing the action.
 */
package com.drarenor.athena.atmc.config.service;

public interface ConfigService {

    String CARD_BUSINESS_MESSAGE = "cardBusinessMessage" ;

    /**
     * 操作配置表
     */
    Boolean operationConfig(String name, Integer operation, String configName);

    /**
     * 是否存在该配置
     *
     * @param name 任务来源
     */
    boolean existConfig(String name);

    /**
     * 操作配置表
     */
    String operationValueConfig(String value, Integer operation, String configName);

    String getConfigByName(String name, Boolean hardQuery);
}
