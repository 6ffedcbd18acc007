package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.constant.GlobalConstant;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDirectEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.ptm.service.PtmOverdueBacklogService;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The PTM side of the overdue plans: the overdue backlog of an overdue PTM backlog, and assistants
 * on the original work item.
 */
@Service
public class PtmOverdueBacklogServiceImpl implements PtmOverdueBacklogService {

    @Autowired
    private PtmService ptmService;

    @Autowired
    private EocService eocService;

    @Autowired
    private UserService userService;

    /**
     * Adds an overdue backlog (type GlobalConstant.OVERDUE_BACKLOG_TYPE) on the open backlog's work
     * item for the project's person in charge, or for their direct supervisor when they perform
     * the backlog themselves; nothing when the backlog is closed, of another tenant, or the
     * supervisor is unknown.
     */
    @Override
    public void addWorkItem(Long backlogId, String tenantId, AuthoredUser authoredUser) {
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(backlogId);
        if (backlog == null || Boolean.TRUE.equals(backlog.getClosed()) || !Objects.equals(tenantId, backlog.getTenantId())) {
            return;
        }
        PtmProjectCardRecordDTO card = ptmService.getProjectCardRecord(backlog.getProjectCardId());
        if (card == null) {
            return;
        }
        String performerId = card.getPersonInCharge();
        String performerName = card.getPersonInChargeName();
        if (Objects.equals(backlog.getPerformerId(), performerId)) {
            EocDirectEmployeeDTO director = eocService.getDirectorEmployeeByUserId(performerId);
            if (director == null) {
                return;
            }
            performerId = director.getUserId();
            performerName = director.getUserName();
        }
        PtmBacklogRecordDTO overdue = ptmService.copyBacklog(backlogId, performerId, performerName);
        if (overdue != null) {
            ptmService.updateBacklog(overdue.getId(), Collections.singletonMap("type", GlobalConstant.OVERDUE_BACKLOG_TYPE));
        }
    }

    /**
     * Gives each assistant a backlog on the original work item; userId is one user id, or the JSON
     * list of the assistants (userId, userName) the overdue plan carries.
     */
    @Override
    public void addAssistant(Long originalWorkItemId,String userId,AuthoredUser authoredUser) {
        PtmWorkItemRecordDTO workItem = ptmService.getWorkItemRecord(originalWorkItemId);
        if (workItem == null || workItem.getBacklogId() == null || StringUtils.isBlank(userId)) {
            return;
        }
        if (!userId.trim().startsWith("[")) {
            UserDTO user = userService.query(userId);
            ptmService.copyBacklog(workItem.getBacklogId(), userId, user == null ? null : user.getName());
            return;
        }
        List<TmUserResponseDto> assistants = JsonUtils.jsonToListObject(userId, TmUserResponseDto.class);
        for (TmUserResponseDto assistant : assistants) {
            ptmService.copyBacklog(workItem.getBacklogId(), assistant.getUserId(), assistant.getUserName());
        }
    }
}
