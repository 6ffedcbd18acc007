package com.drarenor.athena.atmc.toolbar.entity;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 报告图标信息DTO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ToolbarReportIconInfoDTO {

    /**
     * 报告数量
     */
    private Integer reportSize;
    /**
     * 报告列表
     */
    private List<TmReportDTO> reportList;

}
