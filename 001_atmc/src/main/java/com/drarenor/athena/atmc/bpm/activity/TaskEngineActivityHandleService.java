/*
 * Feeds task-engine step messages to ActivityHandleService.applyStepChange under the TaskEngine
 * category. For each step, the user is read from the auth context or, failing that, from the
 * step's token. closeActivity only delegates, and hasSourceTaskUid checks for the stored task.
 */
package com.drarenor.athena.atmc.bpm.activity;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.atmc.bpm.domain.BpmActivityClosedDTO;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import com.drarenor.athena.atmc.common.enums.BpmEngineCategory;
import java.util.List;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Task messages of the task engine: kept like the flow engine's, the activities marked
 * TaskEngine. A step can only be kept once the task (project) of its process is stored.
 */
@Service
public class TaskEngineActivityHandleService implements ITaskEngineActivityHandleService {

    @Autowired
    private ActivityHandleService activityHandleService;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private TokenVerifyService tokenVerifyService;

    @Override
    public void changed(List<BpmActivityStepDTO> bpmActivityStepDTOList) {
        // A null list is ignored.
        if (bpmActivityStepDTOList == null) {
            return;
        }
        for (BpmActivityStepDTO dto : bpmActivityStepDTOList) {
            // The user is read again for each step, because a token user set for one step is
            // cleared before the next.
            AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
            boolean fromToken = false;
            // The token is used only when the context has no user; with neither, applyStepChange
            // receives null.
            if (user == null && StringUtils.isNotBlank(dto.getToken())) {
                user = tokenVerifyService.getUserInfo(dto.getToken());
                // The token user stays in the context only while this step is applied; the finally
                // block clears it even if applyStepChange throws, so it never carries over to the
                // next step.
                AppAuthContextHolder.getContext().setAuthoredUser(user);
                fromToken = true;
            }
            try {
                activityHandleService.applyStepChange(dto, user, BpmEngineCategory.TaskEngine);
            } finally {
                if (fromToken) {
                    AppAuthContextHolder.getContext().setAuthoredUser(null);
                }
            }
        }
    }

    @Override
    public String closeActivity(BpmActivityClosedDTO bpmActivityClosedDTO, AuthoredUser currentUser) {
        return activityHandleService.closeActivity(bpmActivityClosedDTO, currentUser);
    }

    /**
     * Whether the task the step comes from (the task of its process) is stored.
     */
    public boolean hasSourceTaskUid(BpmActivityStepDTO bpmActivityStepDTO) {
        String tenantId = bpmActivityStepDTO.getTenantId();
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        // A blank step tenant falls back to the context user's tenant; with no user either, the
        // blank tenant is passed through unchanged.
        if (StringUtils.isBlank(tenantId) && user != null) {
            tenantId = user.getTenantId();
        }
        return taskMapper.selectByProcessSerialNumber(tenantId, bpmActivityStepDTO.getProcessSerialNumber()) != null;
    }
}
