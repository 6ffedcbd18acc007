/*
 * Serializable payload for the hover list, with Lombok generating accessors. It carries the
 * projects, the cards due today or overdue, the count of cards ending on a future day, and how
 * many of those are new since the previous call.
 */
package com.drarenor.athena.atmc.index.data.resp;

import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class IndexDealResp implements Serializable {
    /**
     * 我的项目列表
     */
    private List<ProjectCardDTO> projectList;
    /**
     * 我的任务列表
     */
    private List<TaskCardDTO> taskList;
    /**
     * 我的任务进度提前数目
     */
    private Integer advancedCount;

    /**
     * 新增任务进度提前数量
     */
    private Integer advancedCountNew;
}
