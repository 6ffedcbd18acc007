/*
 * Carries one batch request that hands many tasks or projects to a new performer and department
 * with one shared comment. Each entry in idList pairs a record id with its submitId.
 */
package com.drarenor.athena.atmc.reassign.model;

import lombok.Data;

import java.util.List;

/**
 * @Description: 批量转办/退回请求DTO
 */
@Data
public class BatchReassignRequestDTO {
    /**0任务 1项目**/
    private ReassignCategory category;
    /**代理人**/
    private String newPerformerId;
    /**代理人部门**/
    private String newDeptId;
    /**说明**/
    private String comment;
    /**数据列表**/
    private List<BatchReassignRequestDataDTO> idList;

    @Data
    public static class BatchReassignRequestDataDTO {
        /**id**/
        private Long id;
        /**submitId**/
        private Integer submitId;
    }
}
