package com.drarenor.athena.atmc.toolbar.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 工具栏动态图标信息DTO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ToolbarDynamicIconInfoDTO {

    /**
     * 报告信息
     */
    private ToolbarReportIconInfoDTO reportInfo;
}
