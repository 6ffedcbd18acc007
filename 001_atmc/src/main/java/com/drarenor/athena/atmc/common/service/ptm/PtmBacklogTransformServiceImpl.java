package com.drarenor.athena.atmc.common.service.ptm;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.ptm.model.ApprovalWorkItemByDataDTO;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class PtmBacklogTransformServiceImpl implements PtmBacklogTransformService {

    @Override
    public void addEmailBacklog(AuthoredUser arg0, long arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Integer closeBacklog(CloseBacklogActionDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<ApprovalStepDTO> getTaskApprovalList(ApprovalWorkItemByDataDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<ApprovalStepDTO> getTaskApprovalList(Long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<ApprovalActivityDTO> programProgress(Map<String,Object> arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<Map> queryApprovalTask(Map arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Task translateProjectCardByBacklogId(Long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
