/*
 * Supplies the search queries over IndexSearchData: four lookups, one for each pairing of flow or
 * task engine with project or task level, each take a SearchDto bound as cm, and two more resolve
 * parent flows from work item IDs and project IDs from task IDs.
 */
package com.drarenor.athena.atmc.dao.search;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.http.domain.search.SearchDto;
import com.drarenor.athena.atmc.search.data.IndexSearchData;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface IndexSearchMapper extends BaseMapper<IndexSearchData> {
    /**
     * 查询流程引擎专案
     * @return
     */
    List<IndexSearchData> queryFlowEngineProject(@Param("cm")SearchDto searchDto);

    /**
     * 查询流程引擎任务
     * @return
     */
    List<IndexSearchData> queryFlowEngineTask(@Param("cm")SearchDto searchDto);

    /**
     * 查询任务引擎专案
     * @return
     */
    List<IndexSearchData> queryTaskEngineProject(@Param("cm")SearchDto searchDto);

    /**
     * 查询任务引擎任务
     * @return
     */
    List<IndexSearchData> queryTaskEngineTask(@Param("cm")SearchDto searchDto);

    /**
     * 根据子流程ID，查询父流程
     * @param workItemIds
     * @return
     */
    List<IndexSearchData> queryFlowEngineTaskByWorkItemIds(@Param("workItemIds")List<Long> workItemIds);

    /**
     * 根据流程id，查询流程下所有专案ID
     * @param taskIds
     * @return
     */
    List<IndexSearchData> queryFlowEngineProjectByTaskIds(@Param("taskIds")List<Long> taskIds);
}
