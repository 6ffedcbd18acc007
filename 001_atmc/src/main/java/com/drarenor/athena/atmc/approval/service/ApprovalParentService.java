package com.drarenor.athena.atmc.approval.service;

import com.drarenor.athena.atmc.approval.model.TaskAndSignResponseDTO;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import org.springframework.beans.factory.annotation.Autowired;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.approval.model.SignOffProgressDataDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignRequestDTO;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.sf.json.JSONObject;
import org.springframework.stereotype.Service;

public abstract class ApprovalParentService {

    @Autowired
    protected BkTaskActivityService bkTaskActivityService;

    @Autowired
    protected BpmActivityMapper bpmActivityMapper;

    @Autowired
    protected BpmActivityStepMapper bpmActivityStepMapper;

    @Autowired
    protected BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    protected PtmBacklogTransformService ptmBacklogTransformService;

    @Autowired
    protected TaskMapper taskMapper;

    @Autowired
    protected ThemeMapService themeMapService;

    public abstract List<TaskAndSignResponseDTO> getTaskApprovalAndSignList(TaskAndSignRequestDTO taskAndSignRequestDTO, AuthoredUser user, List<String> tmProjectCodeList, Set<Long> bkList);

    public abstract List<ApprovalStepDTO> getTaskApprovalList(SignOffProgressDataDTO signOffProgressDataDTO, AuthoredUser user);

    public List<ApprovalStepDTO> getTaskApprovalAndSignList(SignOffProgressDataDTO signOffProgressDataDTO, AuthoredUser user) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }


    public void addStartPerfomrmer(List<BpmActivityStep> arg0, List<BpmActivityWorkitem> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void appendSignAfterApprovalStep(List<ApprovalStepDTO> arg0, BpmActivityStep arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void appendSignBeforeApprovalStep(List<ApprovalStepDTO> arg0, BpmActivityStep arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<String> checkTaskAndSign(TaskAndSignRequestDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public ApprovalStepDTO createStepDTO(BpmActivityStep arg0, List<BpmActivityWorkitem> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Set<Long> getBkList(TaskAndSignRequestDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getTaskApprovalByTaskIds(List<Long> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public boolean hasData(String arg0, String[] arg1, Map<String,Object> arg2, JSONObject arg3) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public boolean isPtm(SignOffProgressDataDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public boolean isPtm(Map<String,Object> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void processActivityState(List<ApprovalActivityDTO> arg0, ApprovalActivityDTO arg1, BpmActivity arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void processStepState(List<ApprovalStepDTO> arg0, ApprovalStepDTO arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
