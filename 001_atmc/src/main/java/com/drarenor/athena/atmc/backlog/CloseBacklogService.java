package com.drarenor.athena.atmc.backlog;

import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;

import java.util.List;

/**
 * @ClassName CloseBacklogService
 * @Description 关闭待办任务
 */
public interface CloseBacklogService {

    /**
     * 关闭待办, 针对data和ptm场景 Set_ACTION 更新actionId 关闭待办
     *
     * @param closeBacklogActionDTOBacklogId
     * @return
     */
    int closeAndSetActionId(CloseBacklogActionDTO closeBacklogActionDTOBacklogId);

    /**
     * 根据bpm步骤id关闭签核或工作项
     *
     * @return
     */
    List<BpmActivityWorkitem> closeSingOrWorkitemByBpmStepId(long stepId);

    /**
     * 关闭资料统一待办
     *
     * @return
     */
    int closeDataUniformityBacklog(CloseBacklogActionDTO closeBacklogActionDTOBacklogId);

}
