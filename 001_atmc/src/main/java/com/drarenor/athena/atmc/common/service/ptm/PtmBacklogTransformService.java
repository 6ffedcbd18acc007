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

    void addEmailBacklog(AuthoredUser arg0, long arg1, String arg2);

    Integer closeBacklog(CloseBacklogActionDTO arg0);

    List<ApprovalStepDTO> getTaskApprovalList(ApprovalWorkItemByDataDTO arg0);

    List<ApprovalStepDTO> getTaskApprovalList(Long arg0);

    List<ApprovalActivityDTO> programProgress(Map<String,Object> arg0, AuthoredUser arg1);

    List<Map> queryApprovalTask(Map arg0);

    Task translateProjectCardByBacklogId(Long arg0);
}
