/*
 * Pairs a field name in the request data with the business-key field name it is looked up under.
 */
package com.drarenor.athena.atmc.task.service.domain.search.searcher;

import lombok.Data;

@Data
public class DomainSearchBkFieldMapping {
    /**
     * 入参 字段名
     */
    private String fieldName;
    /**
     * 业务主键字段名
     */
    private String bkFieldName;
}
