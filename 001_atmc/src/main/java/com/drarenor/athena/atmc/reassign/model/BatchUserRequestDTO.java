/*
 * Holds a batch user request: the category, an app code, and entries as raw maps with no fixed
 * keys. Lombok adds a builder and both constructors.
 */
package com.drarenor.athena.atmc.reassign.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/**
 * @Description: 批量转办/退回请求DTO
 */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class BatchUserRequestDTO {
    /**0任务 1项目**/
    private ReassignCategory category;
    /**数据列表**/
    private List<Map> list;
    private String appCode;
}
