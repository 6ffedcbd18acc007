/*
 * Contract for the task engine's backlog work: inviting a performer by e-mail, closing a backlog
 * locally, building approval steps and progress from a backlog's project, listing approval rows
 * for work items, and finding a backlog's project card as a Task.
 */
package com.drarenor.athena.atmc.common.service.ptm;

import java.util.List;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.ptm.model.ApprovalWorkItemByDataDTO;
import java.util.Map;

public interface PtmBacklogTransformService {

    void addEmailBacklog(AuthoredUser user, long backlogId, String email);

    Integer closeBacklog(CloseBacklogActionDTO action);

    /**
     * This overload narrows the work item's steps to the given task codes.
     */
    List<ApprovalStepDTO> getTaskApprovalList(ApprovalWorkItemByDataDTO dataDTO);

    List<ApprovalStepDTO> getTaskApprovalList(Long workitemId);

    List<ApprovalActivityDTO> programProgress(Map<String,Object> approvalStateMap, AuthoredUser user);

    List<Map> queryApprovalTask(Map map);

    Task translateProjectCardByBacklogId(Long backlogId);
}
